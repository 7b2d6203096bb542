/*
 * Models a client generate-challenge command as a TLV container with tag 0x351B that carries an
 * access token and exactly one of two key handles. encode() nests the encoded children in a fixed
 * order: token first, then the DRK handle if set, then the access-control-list handle if set. The
 * byte[] constructor reads them back in that order and uses tag checks to see which optional
 * handle is present. The one-handle rule lives in validate(), which build() runs; the parsing
 * constructor does not call it.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvClientGenerateChallengeCommand implements Tlv{
    private static final short sTag = 0x351B;

    private final TlvAccessToken tlvAccessToken;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    private final TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle;

    private TlvClientGenerateChallengeCommand(Builder builder) {
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        this.tlvClientAccessControlListKeyHandle = builder.tlvClientAccessControlListKeyHandle;
    }

    public TlvClientGenerateChallengeCommand(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        // The access token is read with no tag check, so an encoded command must start with it.
        this.tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        // tag of TlvDrkKeyHandle
        if(decoder.isTag((short) 10498)){
            this.tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        } else {
            this.tlvDrkKeyHandle = null;
        }
        // tag of TlvClientAccessControlListKeyHandle
        if(decoder.isTag((short) 10568)){
            this.tlvClientAccessControlListKeyHandle = new TlvClientAccessControlListKeyHandle(decoder.getTlv());
        } else {
            this.tlvClientAccessControlListKeyHandle = null;
        }
    }

    /**
     * Only the access token is required up front; the two handles are optional setters that chain
     * by returning the Builder.
     */
    public static final class Builder {
        private final TlvAccessToken tlvAccessToken;
        private Builder(TlvAccessToken tlvAccessToken) {
            this.tlvAccessToken = tlvAccessToken;
        }
        private TlvDrkKeyHandle tlvDrkKeyHandle;
        public Builder setTlvDrkKeyHandle(TlvDrkKeyHandle tlvDrkKeyHandle){
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            return this;
        }
        private TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle;
        public Builder setTlvClientAccessControlListKeyHandle(TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle){
            this.tlvClientAccessControlListKeyHandle = tlvClientAccessControlListKeyHandle;
            return this;
        }

        public TlvClientGenerateChallengeCommand build() {
            TlvClientGenerateChallengeCommand entity = new TlvClientGenerateChallengeCommand(this);
            entity.validate();
            return entity;
        }
    }

    public static Builder newBuilder(TlvAccessToken tlvAccessToken) {
        return new Builder(tlvAccessToken);
    }

    public byte[] encode() {
        TlvEncoder builder = TlvEncoder.newEncoder(sTag);
        builder.putValue(tlvAccessToken.encode());
        if(null != tlvDrkKeyHandle) {
            builder.putValue(tlvDrkKeyHandle.encode());
        }
        if(null != tlvClientAccessControlListKeyHandle) {
            builder.putValue(tlvClientAccessControlListKeyHandle.encode());
        }
        return builder.encode();
    }

    public TlvAccessToken getTlvAccessToken() {
        return tlvAccessToken;
    }

    public TlvClientAccessControlListKeyHandle getTlvClientAccessControlListKeyHandle() {
        return tlvClientAccessControlListKeyHandle;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public void validate() {
        if(null == tlvAccessToken){
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        tlvAccessToken.validate();
        // Passes only when exactly one handle is set. With just the DRK handle it goes on, but
        // with both handles set or neither set it throws.
        if(((null != tlvDrkKeyHandle) && (null != tlvClientAccessControlListKeyHandle)) ||
           ((null == tlvDrkKeyHandle) && (null == tlvClientAccessControlListKeyHandle))) {
            throw new IllegalArgumentException("Either tlvDrkKeyHandle or tlvClientAccessControlListKeyHandle should be valid");
        }
        // The non-null handle is then checked in turn, so an empty handle array also fails
        // build().
        if(null != tlvDrkKeyHandle) {
            tlvDrkKeyHandle.validate();
        }
        if(null != tlvClientAccessControlListKeyHandle) {
            tlvClientAccessControlListKeyHandle.validate();
        }
    }

    public String toString(){
        return "hidden field";
    }
}
