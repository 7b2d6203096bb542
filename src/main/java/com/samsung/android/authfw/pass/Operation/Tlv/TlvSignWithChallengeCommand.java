/*
 * Holds a sign-with-challenge command as a tag 0x351d element and converts it to and from bytes.
 * The element's value nests an access token, plain data and exactly one of two key handles.
 * Instances come either from newBuilder, whose build runs validate before returning, or from the
 * byte-array constructor, which reads the nested elements in the same order encode writes them.
 * The byte constructor does not call validate, so the one-handle rule is checked for decoded
 * instances only when a caller invokes validate.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSignWithChallengeCommand implements Tlv {

    private static final short sTag = (short) 0x351d;

    private final TlvAccessToken tlvAccessToken;
    private final TlvPlainData tlvPlainData;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    private final TlvSignWithChallengeKeyHandle tlvSignWithChallengeKeyHandle;

    /**
     * Access token and plain data are fixed when the builder is made. Both key handles start null,
     * and exactly one of them must be set, because build rejects both or neither.
     */
    public static final class Builder {

        private final TlvAccessToken tlvAccessToken;
        private final TlvPlainData tlvPlainData;
        private TlvDrkKeyHandle tlvDrkKeyHandle;
        private TlvSignWithChallengeKeyHandle tlvSignWithChallengeKeyHandle;

        private Builder(TlvAccessToken tlvAccessToken, TlvPlainData tlvPlainData) {
            this.tlvAccessToken = tlvAccessToken;
            this.tlvPlainData = tlvPlainData;
        }

        /**
         * Validation runs on the finished object, so a broken rule surfaces here as
         * IllegalArgumentException and no invalid instance is returned.
         */
        public TlvSignWithChallengeCommand build() {
            TlvSignWithChallengeCommand that = new TlvSignWithChallengeCommand(this);
            that.validate();
            return that;
        }

        public Builder setTlvDrkKeyHandle(TlvDrkKeyHandle tlvDrkKeyHandle) {
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            return this;
        }

        public Builder settlvSignWithChallengeKeyHandle(
                TlvSignWithChallengeKeyHandle tlvSignWithChallengeKeyHandle) {
            this.tlvSignWithChallengeKeyHandle = tlvSignWithChallengeKeyHandle;
            return this;
        }
    }

    private TlvSignWithChallengeCommand(Builder builder) {
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvPlainData = builder.tlvPlainData;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        this.tlvSignWithChallengeKeyHandle = builder.tlvSignWithChallengeKeyHandle;
    }

    /**
     * Reads the two required elements first, each getTlv call taking the next nested element. Each
     * optional key handle is read only if the next tag matches, and is stored as null when absent.
     * The read order must mirror encode.
     */
    public TlvSignWithChallengeCommand(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvAccessToken = new TlvAccessToken(tlvDecoder.getTlv());
        this.tlvPlainData = new TlvPlainData(tlvDecoder.getTlv());
        if (tlvDecoder.isTag((short) 10498)) {
            this.tlvDrkKeyHandle = new TlvDrkKeyHandle(tlvDecoder.getTlv());
        } else {
            this.tlvDrkKeyHandle = null;
        }
        if (tlvDecoder.isTag((short) 10569)) {
            this.tlvSignWithChallengeKeyHandle = new TlvSignWithChallengeKeyHandle(
                    tlvDecoder.getTlv());
        } else {
            this.tlvSignWithChallengeKeyHandle = null;
        }
    }

    public static Builder newBuilder(TlvAccessToken tlvAccessToken, TlvPlainData tlvPlainData) {
        return new Builder(tlvAccessToken, tlvPlainData);
    }

    @Override
    public byte[] encode() {
        // Optional handles are written only when non-null and only after the required pair, which
        // is the order the byte constructor expects.
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvAccessToken.encode());
        tlvEncoder.putValue(tlvPlainData.encode());
        if (tlvDrkKeyHandle != null) {
            tlvEncoder.putValue(tlvDrkKeyHandle.encode());
        }
        if (tlvSignWithChallengeKeyHandle != null) {
            tlvEncoder.putValue(tlvSignWithChallengeKeyHandle.encode());
        }
        return tlvEncoder.encode();
    }

    public TlvAccessToken getTlvAccessToken() {
        return tlvAccessToken;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    public TlvSignWithChallengeKeyHandle gettlvSignWithChallengeKeyHandle() {
        return tlvSignWithChallengeKeyHandle;
    }

    @Override
    public String toString() {
        // Returns fixed text so that token and data bytes never appear in string form, such as in
        // logs.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvAccessToken == null) {
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        tlvAccessToken.validate();
        if (tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        tlvPlainData.validate();
        // Acts as an exclusive-or check. A DRK handle with no sign-with-challenge handle passes,
        // as does the reverse. Both or neither throws; for example, a command decoded from bytes
        // with no optional element fails here.
        if ((tlvDrkKeyHandle != null && tlvSignWithChallengeKeyHandle != null)
                || (tlvDrkKeyHandle == null && tlvSignWithChallengeKeyHandle == null)) {
            throw new IllegalArgumentException(
                    "Either tlvDrkKeyHandle or tlvSignWithChallengeKeyHandle should be valid");
        }
        if (tlvDrkKeyHandle != null) {
            tlvDrkKeyHandle.validate();
        }
        if (tlvSignWithChallengeKeyHandle != null) {
            tlvSignWithChallengeKeyHandle.validate();
        }
    }
}
