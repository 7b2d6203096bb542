/*
 * Models a command that carries plain data together with a key type, a nonce and an auth verify
 * token, as four required children of a TLV element tagged 13593. encode writes them in the order
 * plain data, key type, nonce, token, and the byte-array constructor reads them back in that same
 * order, so the two must change together. The Builder takes all four at once and validates in
 * build, while decoded instances skip validation.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvWrapNwDataCommand implements Tlv {
    private static final short sTag = (short) 13593;

    private final TlvPlainData tlvPlainData;
    private final TlvKeyType tlvKeyType;
    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    /**
     * Copies references without checking them; build validates immediately afterward.
     */
    private TlvWrapNwDataCommand(Builder builder) {
        this.tlvPlainData = builder.tlvPlainData;
        this.tlvKeyType = builder.tlvKeyType;
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    public TlvWrapNwDataCommand(byte[] rawBytes) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, rawBytes);

        // Each getTlv call consumes the next child, so the order here must mirror encode. No child
        // is optional, so all four are read unconditionally.
        tlvPlainData = new TlvPlainData(decoder.getTlv());
        tlvKeyType = new TlvKeyType(decoder.getTlv());
        tlvNonce = new TlvNonce(decoder.getTlv());
        tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
    }

    /**
     * All four children are required, so there are no setters. Null arguments are accepted here
     * and reported by build.
     */
    public static Builder newBuilder(TlvPlainData tlvPlainData, TlvKeyType tlvKeyType,
            TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
        return new Builder(tlvPlainData, tlvKeyType, tlvNonce, tlvAuthVerifyToken);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvPlainData.encode());
        encoder.putValue(tlvKeyType.encode());
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvAuthVerifyToken.encode());
        return encoder.encode();
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    @Override
    public String toString() {
        // Fixed text keeps the nonce, the token and the data out of string output.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in encode order and stop at the first null or invalid child.
        if (null == tlvPlainData)
            throw new IllegalArgumentException("tlvPlainData is null");
        tlvPlainData.validate();

        if (null == tlvKeyType)
            throw new IllegalArgumentException("tlvKeyType is null");
        tlvKeyType.validate();

        if (null == tlvNonce)
            throw new IllegalArgumentException("tlvNonce is null");
        tlvNonce.validate();

        if (null == tlvAuthVerifyToken)
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        tlvAuthVerifyToken.validate();
    }

    public static final class Builder {
        private final TlvPlainData tlvPlainData;
        private final TlvKeyType tlvKeyType;
        private final TlvNonce tlvNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(TlvPlainData tlvPlainData, TlvKeyType tlvKeyType, TlvNonce tlvNonce,
                TlvAuthVerifyToken tlvAuthVerifyToken) {
            this.tlvPlainData = tlvPlainData;
            this.tlvKeyType = tlvKeyType;
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        public TlvWrapNwDataCommand build() {
            TlvWrapNwDataCommand command = new TlvWrapNwDataCommand(this);
            command.validate();
            return command;
        }
    }
}
