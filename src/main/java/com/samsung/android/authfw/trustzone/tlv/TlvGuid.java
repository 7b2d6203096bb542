/*
 * Wraps a GUID as raw bytes in a tag 0x295A element. It is built through a validating Builder or
 * decoded from a byte array, where the decoder's value becomes the GUID without validate() being
 * run.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvGuid implements Tlv {
    static private final short sTag = (short) 0x295A;

    // required item
    private final byte[] guid;

    // constructor
    private TlvGuid(Builder builder) {
        guid = builder.getGuid();
    }

    public TlvGuid(byte[] message) {
        final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, message);
        guid = tlvDecoder.getValue();
    }

    static public Builder newBuilder(byte[] guid) {
        return new Builder(guid);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(guid);
        return tlvEncoder.encode();
    }

    public byte[] getGuid() {
        // Returns the held array itself, the same reference passed to newBuilder, so changes made
        // through it show up in later encode() output.
        return guid;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Both a null and a zero-length GUID are rejected, so an empty value can never pass a
        // build.
        if (guid == null || guid.length == 0) {
            throw new IllegalArgumentException("guid is null");
        }
    }

    static public final class Builder {
        // required item
        private final byte[] guid;

        // constructor
        private Builder(byte[] guid) {
            this.guid = guid;
        }

        public TlvGuid build() {
            TlvGuid tlvGuid = new TlvGuid(this);
            tlvGuid.validate();
            return tlvGuid;
        }

        private byte[] getGuid() {
            return guid;
        }
    }
}
