/*
 * Wraps a raw byte array as a single tagged element: the byte constructor takes the value out of
 * an encoded element, and encode() puts it back under the same tag.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvServerAccessControlList implements Tlv {

    private static final short sTag = 10567;
    private final byte[] serverAccessControlList;

    private TlvServerAccessControlList(Builder builder) {
        this.serverAccessControlList = builder.serverAccessControlList;
    }

    public TlvServerAccessControlList(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // The whole value becomes the stored array, and nothing here parses its contents.
        serverAccessControlList = decoder.getValue();
    }

    public static Builder newBuilder(byte[] serverAccessControlList) {
        return new Builder(serverAccessControlList);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(serverAccessControlList).encode();
    }

    public byte[] getServerAccessControlList() {
        return serverAccessControlList;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and zero-length arrays are both rejected, each with its own message, so build()
        // never returns an empty list. The byte constructor does not call this check.
        if (serverAccessControlList == null) {
            throw new IllegalArgumentException("serverAccessControlList is null");
        }
        if (serverAccessControlList.length == 0) {
            throw new IllegalArgumentException("serverAccessControlList is invalid");
        }
    }

    public static final class Builder {
        private final byte[] serverAccessControlList;

        /**
         * The constructor is private, so newBuilder is the only way to obtain a Builder.
         */
        private Builder(byte[] serverAccessControlList) {
            this.serverAccessControlList = serverAccessControlList;
        }

        public TlvServerAccessControlList build() {
            TlvServerAccessControlList tlv = new TlvServerAccessControlList(this);
            tlv.validate();
            return tlv;
        }
    }
}
