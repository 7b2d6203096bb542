/*
 * Models a composite TLV element that carries a version element followed by a server key handle
 * element under one tag. The builder path validates both children on build(), while the byte[]
 * constructor only decodes them. Encoding and decoding share the same child order, version then
 * handle.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvProvisionData implements Tlv {
    private static final short sTag = 14599;

    private final TlvVersion tlvVersion;
    private final TlvServerKeyHandle tlvServerKeyHandle;

    private TlvProvisionData(Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvServerKeyHandle = builder.tlvServerKeyHandle;
    }

    public static Builder newBuilder(TlvVersion version, TlvServerKeyHandle handle) {
        return new Builder(version, handle);
    }

    /**
     * Takes the first nested element as the version and the second as the key handle; nothing here
     * calls validate, so callers that need the checks must run it themselves.
     */
    public TlvProvisionData(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        this.tlvVersion = new TlvVersion(decoder.getTlv());
        this.tlvServerKeyHandle = new TlvServerKeyHandle(decoder.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvVersion.encode());
        encoder.putValue(tlvServerKeyHandle.encode());
        return encoder.encode();
    }

    public TlvServerKeyHandle getTlvServerKeyHandle() {
        return tlvServerKeyHandle;
    }

    public TlvVersion getTlvVersion() {
        return tlvVersion;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Null checks come first so a missing child is reported by name rather than surfacing as a
     * NullPointerException from the nested validate call.
     */
    @Override
    public void validate() {
        if (tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        }
        tlvVersion.validate();
        if (tlvServerKeyHandle == null) {
            throw new IllegalArgumentException("tlvServerKeyHandle is null");
        }
        tlvServerKeyHandle.validate();
    }

    public static final class Builder {
        private final TlvVersion tlvVersion;
        private final TlvServerKeyHandle tlvServerKeyHandle;

        private Builder(TlvVersion tlvVersion, TlvServerKeyHandle tlvServerKeyHandle) {
            this.tlvVersion = tlvVersion;
            this.tlvServerKeyHandle = tlvServerKeyHandle;
        }

        /**
         * Validates before returning, so any instance built this way has both children present and
         * valid; a failure throws IllegalArgumentException and no instance is returned.
         */
        public TlvProvisionData build() {
            TlvProvisionData data = new TlvProvisionData(this);
            data.validate();
            return data;
        }
    }
}
