/*
 * Holds a client access-control-list key handle as one TLV element with tag 0x2948. Instances come
 * from newBuilder(...).build(), which rejects null or empty bytes, or from the byte[] constructor,
 * which parses an encoded element and skips validation. encode() emits the handle under the same
 * tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvClientAccessControlListKeyHandle implements Tlv{
    /**
     * 0x2948 is 10568 in decimal, the literal that the command and response classes pass to isTag
     * when they look for this optional element.
     */
    private static final short sTag = 0x2948;

    private final byte[] clientAccessControlListKeyHandle;

    private TlvClientAccessControlListKeyHandle(Builder builder) {
        this.clientAccessControlListKeyHandle = builder.clientAccessControlListKeyHandle;
    }

    public TlvClientAccessControlListKeyHandle(byte[] tlv) {
        this.clientAccessControlListKeyHandle = TlvDecoder.newDecoder(sTag, tlv).getValue();
    }

    public static final class Builder {
        private final byte[] clientAccessControlListKeyHandle;
        private Builder(byte[] clientAccessControlListKeyHandle) {
            this.clientAccessControlListKeyHandle = clientAccessControlListKeyHandle;
        }

        public TlvClientAccessControlListKeyHandle build() {
            TlvClientAccessControlListKeyHandle entity = new TlvClientAccessControlListKeyHandle(this);
            entity.validate();
            return entity;
        }
    }

    public static Builder newBuilder(byte[] clientAccessControlListKeyHandle) {
        return new Builder(clientAccessControlListKeyHandle);
    }

    public byte[] encode() {
        TlvEncoder builder = TlvEncoder.newEncoder(sTag);
        builder.putValue(clientAccessControlListKeyHandle);
        return builder.encode();
    }

    public byte[] getClientAccessControlListKeyHandle() {
        return clientAccessControlListKeyHandle;
    }

    /**
     * Called from build(), and also from the validate() of the generate-challenge command and
     * response whenever they hold this handle.
     */
    public void validate() {
        if((null == clientAccessControlListKeyHandle) || (0 == clientAccessControlListKeyHandle.length)){
            throw new IllegalArgumentException("clientAccessControlListKeyHandle is invalid");
        }
    }

    public String toString(){
        return "hidden field";
    }
}
