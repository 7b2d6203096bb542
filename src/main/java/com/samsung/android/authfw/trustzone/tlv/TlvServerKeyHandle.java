/*
 * Wraps a server key handle byte array as the value of a single TLV element, parsed from bytes or
 * built through a builder whose build method validates it first.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvServerKeyHandle implements Tlv {
    private static final short sTag = 0x2903;

    private final byte[] serverKeyHandle;

    public TlvServerKeyHandle(final byte[] tlv) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        // The element's whole value becomes the handle; this constructor does not call validate,
        // so an empty handle is only rejected if validate is called later.
        this.serverKeyHandle = decoder.getValue();
    }

    private TlvServerKeyHandle(final Builder builder) {
        this.serverKeyHandle = builder.serverKeyHandle;
    }

    public static Builder newBuilder(final byte[] serverKeyHandle) {
        return new Builder(serverKeyHandle);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The same array reference held by this object is written here and returned by the getter.
        encoder.putValue(this.serverKeyHandle);

        return encoder.encode();
    }

    public byte[] getServerKeyHandle() {
        return this.serverKeyHandle;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.serverKeyHandle == null || this.serverKeyHandle.length == 0) {
            throw new IllegalArgumentException("serverKeyHandle is invalid");
        }
    }

    public static final class Builder {
        private final byte[] serverKeyHandle;

        private Builder(final byte[] serverKeyHandle) {
            this.serverKeyHandle = serverKeyHandle;
        }

        public TlvServerKeyHandle build() {
            final TlvServerKeyHandle tlv = new TlvServerKeyHandle(this);

            tlv.validate();

            return tlv;
        }
    }
}
