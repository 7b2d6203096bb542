/*
 * Holds the four parts of the command tagged 0x351A (wrapped data, key type, nonce and auth verify
 * token) and converts them to and from TLV bytes. Instances come either from
 * newBuilder(...).build(), which runs validate() before returning, or from the byte constructor,
 * which reads the four nested TLVs in sequence without validating them. encode() writes the
 * children in the same order the byte constructor reads them. Every field is set once and never
 * changed afterwards.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvUnwrapNwDataCommand implements Tlv
{
    private static final short sTag = (short) 0x351A;

    private final TlvWrappedData tlvWrappedData;
    private final TlvKeyType tlvKeyType;
    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    /**
     * Called only from Builder.build(), which runs validate() right after, so every builder-made
     * instance has passed validate().
     */
    private TlvUnwrapNwDataCommand(Builder builder)
    {
        this.tlvWrappedData  = builder.tlvWrappedData;
        this.tlvKeyType      = builder.tlvKeyType;
        this.tlvNonce        = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    /**
     * Reads children by position: the first nested TLV goes to wrapped data, then key type, then
     * nonce, then auth verify token. Each child constructor receives the full TLV returned by
     * getTlv(), and validate() is not called here.
     */
    @SuppressWarnings("WeakerAccess")
    public TlvUnwrapNwDataCommand(byte[] enc)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, enc);

        byte[] tlvEnc = decoder.getTlv();
        tlvWrappedData = new TlvWrappedData(tlvEnc);

        tlvEnc = decoder.getTlv();
        tlvKeyType = new TlvKeyType(tlvEnc);

        tlvEnc = decoder.getTlv();
        tlvNonce  = new TlvNonce(tlvEnc);

        tlvEnc = decoder.getTlv();
        tlvAuthVerifyToken = new TlvAuthVerifyToken(tlvEnc);
    }

    /**
     * There are no setters because validate() requires all four parts; passing null for any of
     * them makes build() throw IllegalArgumentException.
     */
    public static Builder newBuilder(TlvWrappedData tlvWrappedData, TlvKeyType tlvKeyType, TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken)
    {
        return new Builder(tlvWrappedData, tlvKeyType, tlvNonce, tlvAuthVerifyToken);
    }

    public static final class Builder
    {
        private final TlvWrappedData tlvWrappedData;
        private final TlvKeyType tlvKeyType;
        private final TlvNonce tlvNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(TlvWrappedData tlvWrappedData, TlvKeyType tlvKeyType,
                        TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken)
        {
            this.tlvWrappedData = tlvWrappedData;
            this.tlvKeyType = tlvKeyType;
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        public TlvUnwrapNwDataCommand build()
        {
            TlvUnwrapNwDataCommand tlvUnwrapNwDataCommand = new TlvUnwrapNwDataCommand(this);
            tlvUnwrapNwDataCommand.validate();
            return tlvUnwrapNwDataCommand;
        }
    }

    /**
     * Checks the parts in wire order and stops at the first null with an IllegalArgumentException
     * that names it. Any non-null part is passed on to its own validate() before the next part is
     * looked at.
     */
    @Override
    public void validate()
    {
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

    /**
     * Assumes all four parts are non-null, as validate() requires. The order of the putValue calls
     * must match the order of the getTlv() calls in the byte constructor, or the child
     * constructors there would be handed the wrong TLVs.
     */
    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        byte[] tlvEnc = tlvWrappedData.encode();
        encoder.putValue(tlvEnc);

        tlvEnc = tlvKeyType.encode();
        encoder.putValue(tlvEnc);

        tlvEnc = tlvNonce.encode();
        encoder.putValue(tlvEnc);

        tlvEnc = tlvAuthVerifyToken.encode();
        encoder.putValue(tlvEnc);

        return encoder.encode();
    }

    public TlvWrappedData getTlvWrappedData()
    {
        return tlvWrappedData;
    }

    /**
     * Returns a fixed string, so no field contents appear in string output.
     */
    @Override
    public String toString()
    {
        return "hidden field";
    }
}
