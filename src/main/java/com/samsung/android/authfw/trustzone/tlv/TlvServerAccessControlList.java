/*
 * Wraps an opaque byte array as a single TLV element tagged 10567, with no nested children. The
 * Builder path rejects a null or empty array at build time. The byte constructor takes whatever
 * value the decoder returns without validating. encode writes the array back as the element's
 * value.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvServerAccessControlList implements Tlv {
    private static final short sTag = 10567;

    private final byte[] serverAccessControlList;

    private TlvServerAccessControlList(Builder builder) {
        // Stores the caller's array reference, not a copy, so later changes to that array show up
        // here.
        serverAccessControlList = builder.serverAccessControlList;
    }

    public static Builder newBuilder(byte[] serverAccessControlList) {
        return new Builder(serverAccessControlList);
    }

    public TlvServerAccessControlList(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        serverAccessControlList = tlvDecoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(serverAccessControlList);
        return tlvEncoder.encode();
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getServerAccessControlList() {
        return serverAccessControlList;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (serverAccessControlList == null) {
            throw new IllegalArgumentException("serverAccessControlList is null");
        }
        // A zero-length array is rejected as well, so a built element always has at least one byte
        // of value.
        if (serverAccessControlList.length == 0) {
            throw new IllegalArgumentException("serverAccessControlList is invalid");
        }
    }

    public static final class Builder {
        private final byte[] serverAccessControlList;

        private Builder(byte[] serverAccessControlList) {
            this.serverAccessControlList = serverAccessControlList;
        }

        public TlvServerAccessControlList build() {
            TlvServerAccessControlList tlvServerAccessControlList = new TlvServerAccessControlList(
                    this);
            tlvServerAccessControlList.validate();
            return tlvServerAccessControlList;
        }
    }
}
