/*
 * Packs a version and a server key handle into one composite TLV element under its own tag. encode
 * nests the version's encoding before the key handle's. The decoding constructor rebuilds the
 * children from the nested elements in the same order. Builder.build runs validate, which checks
 * each child for null and then lets the child validate itself.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvProvisionData implements Tlv {
    private static final short sTag = 0x3907;
    private final TlvVersion tlvVersion;
    private final TlvServerKeyHandle tlvServerKeyHandle;

    private TlvProvisionData(Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvServerKeyHandle = builder.tlvServerKeyHandle;
    }

    public TlvProvisionData(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        // Order matters: the first nested element is parsed as the version and the second as the
        // key handle, mirroring encode.
        this.tlvVersion = new TlvVersion(tlvDecoder.getTlv());
        this.tlvServerKeyHandle = new TlvServerKeyHandle(tlvDecoder.getTlv());
    }

    public static Builder newBuilder(TlvVersion tlvVersion, TlvServerKeyHandle tlvServerKeyHandle) {
        return new Builder(tlvVersion, tlvServerKeyHandle);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(this.tlvVersion.encode());
        tlvEncoder.putValue(this.tlvServerKeyHandle.encode());

        return tlvEncoder.encode();
    }

    public TlvServerKeyHandle getTlvServerKeyHandle() {
        return this.tlvServerKeyHandle;
    }

    public TlvVersion getTlvVersion() {
        return this.tlvVersion;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        }
        // The version is checked fully before the key handle is looked at. If both are bad, the
        // version's error is the one reported.
        this.tlvVersion.validate();

        if (this.tlvServerKeyHandle == null) {
            throw new IllegalArgumentException("tlvServerKeyHandle is null");
        }
        this.tlvServerKeyHandle.validate();
    }

    public static final class Builder {
        private final TlvVersion tlvVersion;
        private final TlvServerKeyHandle tlvServerKeyHandle;

        private Builder(TlvVersion tlvVersion, TlvServerKeyHandle tlvServerKeyHandle) {
            this.tlvVersion = tlvVersion;
            this.tlvServerKeyHandle = tlvServerKeyHandle;
        }

        public TlvProvisionData build() {
            TlvProvisionData tlvProvisionData = new TlvProvisionData(this);
            tlvProvisionData.validate();
            return tlvProvisionData;
        }
    }
}
