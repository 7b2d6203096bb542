/*
 * Combines four nested elements into one command element under a fixed tag: wrapped data, key
 * type, nonce and auth verify token. Encoding writes each child's full encoding, in that order, as
 * the outer value. The parsing constructor reads four nested elements back in the same order and
 * hands each to its type's byte-array constructor, so a change of order in one place needs the
 * same change in the other. Built objects are validated by build, parsed ones are not, and only
 * the wrapped data has a getter.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvUnwrapNwDataCommand implements Tlv {
    private static final short sTag = 13594;

    private final TlvWrappedData tlvWrappedData;
    private final TlvKeyType tlvKeyType;
    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    private TlvUnwrapNwDataCommand(Builder builder) {
        this.tlvWrappedData = builder.tlvWrappedData;
        this.tlvKeyType = builder.tlvKeyType;
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    public TlvUnwrapNwDataCommand(byte[] value) {
        // Each getTlv call yields the next nested element. The first becomes the wrapped data, the
        // second the key type, the third the nonce and the fourth the token.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvWrappedData = new TlvWrappedData(decoder.getTlv());
        this.tlvKeyType = new TlvKeyType(decoder.getTlv());
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
    }

    public static Builder newBuilder(TlvWrappedData tlvWrappedData, TlvKeyType tlvKeyType, TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
        return new Builder(tlvWrappedData, tlvKeyType, tlvNonce, tlvAuthVerifyToken);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Every child is re-encoded on each call. A null child would throw NullPointerException
        // here, which build rules out through validate.
        encoder.putValue(tlvWrappedData.encode());
        encoder.putValue(tlvKeyType.encode());
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvAuthVerifyToken.encode());
        return encoder.encode();
    }

    public TlvWrappedData getTlvWrappedData() {
        return tlvWrappedData;
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in field order, and each child's own validate runs right after its null
        // check. The first failing field therefore decides which exception is thrown.
        if (tlvWrappedData == null) {
            throw new IllegalArgumentException("tlvWrappedData is null");
        }
        tlvWrappedData.validate();
        if (tlvKeyType == null) {
            throw new IllegalArgumentException("tlvKeyType is null");
        }
        tlvKeyType.validate();
        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        tlvNonce.validate();
        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        tlvAuthVerifyToken.validate();
    }

    public static final class Builder {
        private final TlvWrappedData tlvWrappedData;
        private final TlvKeyType tlvKeyType;
        private final TlvNonce tlvNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(TlvWrappedData tlvWrappedData, TlvKeyType tlvKeyType, TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
            this.tlvWrappedData = tlvWrappedData;
            this.tlvKeyType = tlvKeyType;
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        public TlvUnwrapNwDataCommand build() {
            // The whole tree is validated before it is returned, so build never hands back an
            // object with a missing or invalid child.
            final TlvUnwrapNwDataCommand object = new TlvUnwrapNwDataCommand(this);
            object.validate();
            return object;
        }
    }
}
