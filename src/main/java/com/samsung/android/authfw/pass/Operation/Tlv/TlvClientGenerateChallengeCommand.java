/*
 * Builds and parses a challenge-generation command: a required access token TLV followed by
 * exactly one key handle, either a DRK handle or an access-control-list handle. newBuilder takes
 * the token, and the setters choose the handle. build then runs validate, which enforces the
 * one-of rule. The byte constructor reads nested TLVs in the same order that encode writes them,
 * and it peeks at the next tag with isTag to decide which optional part is present.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvClientGenerateChallengeCommand implements Tlv {
    private static final short sTag = (short) 13595;
    private final TlvAccessToken tlvAccessToken;
    /**
     * Both handle fields are final and are assigned on every constructor path; a field is null
     * when its handle is absent.
     */
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    private final TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle;

    public static final class Builder {
        private final TlvAccessToken tlvAccessToken;
        private TlvDrkKeyHandle tlvDrkKeyHandle;
        private TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle;

        private Builder(TlvAccessToken tlvAccessToken) {
            this.tlvAccessToken = tlvAccessToken;
        }

        public TlvClientGenerateChallengeCommand build() {
            TlvClientGenerateChallengeCommand instance = new TlvClientGenerateChallengeCommand(this);
            instance.validate();
            return instance;
        }

        public Builder setTlvDrkKeyHandle(TlvDrkKeyHandle tlvDrkKeyHandle) {
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            return this;
        }

        public Builder setTlvClientAccessControlListKeyHandle(TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle) {
            this.tlvClientAccessControlListKeyHandle = tlvClientAccessControlListKeyHandle;
            return this;
        }
    }

    private TlvClientGenerateChallengeCommand(Builder builder) {
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        this.tlvClientAccessControlListKeyHandle = builder.tlvClientAccessControlListKeyHandle;
    }

    public TlvClientGenerateChallengeCommand(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The access token must be the first nested TLV; it is taken here without any tag peek.
        this.tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        // 10498: TlvDrkKeyHandle tag
        if (decoder.isTag((short) 10498)) {
            this.tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        } else {
            this.tlvDrkKeyHandle = null;
        }
        // 10568: TlvClientAccessControlListKeyHandle tag
        if (decoder.isTag((short) 10568)) {
            // The DRK check runs first, so if the ACL handle comes before a DRK handle, only the
            // ACL handle is read here and the DRK bytes after it stay unread.
            this.tlvClientAccessControlListKeyHandle = new TlvClientAccessControlListKeyHandle(decoder.getTlv());
        } else {
            this.tlvClientAccessControlListKeyHandle = null;
        }
    }

    public static Builder newBuilder(TlvAccessToken tlvAccessToken) {
        return new Builder(tlvAccessToken);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvAccessToken.encode());
        // Each optional handle is written only when it is set, DRK before ACL, to match the decode
        // order; for example, a command with only an ACL handle encodes as the token TLV followed
        // by the ACL TLV.
        if (this.tlvDrkKeyHandle != null) {
            encoder.putValue(this.tlvDrkKeyHandle.encode());
        }
        if (this.tlvClientAccessControlListKeyHandle != null) {
            encoder.putValue(this.tlvClientAccessControlListKeyHandle.encode());
        }
        return encoder.encode();
    }

    public TlvAccessToken getTlvAccessToken() {
        return this.tlvAccessToken;
    }

    public TlvClientAccessControlListKeyHandle getTlvClientAccessControlListKeyHandle() {
        return this.tlvClientAccessControlListKeyHandle;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return this.tlvDrkKeyHandle;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.tlvAccessToken == null) {
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        this.tlvAccessToken.validate();
        // Rejects both-set and neither-set alike. With DRK set and ACL null, the test is false and
        // validation goes on; with both null, it throws.
        if ((this.tlvDrkKeyHandle != null && this.tlvClientAccessControlListKeyHandle != null) || (this.tlvDrkKeyHandle == null && this.tlvClientAccessControlListKeyHandle == null)) {
            throw new IllegalArgumentException("Either tlvDrkKeyHandle or tlvClientAccessControlListKeyHandle should be valid");
        }
        if (this.tlvDrkKeyHandle != null) {
            this.tlvDrkKeyHandle.validate();
        }
        if (this.tlvClientAccessControlListKeyHandle != null) {
            this.tlvClientAccessControlListKeyHandle.validate();
        }
    }
}
