/*
 * Represents the reply tagged 0x371A: a status code followed by plain data, where plain data is
 * present only when the status is 0x0000. The byte constructor, validate() and encode() all branch
 * on that same status value. With status 0x0000 the message carries two nested TLVs and plain data
 * is mandatory; with any other status, for example 0x0001, it carries only the status code. Built
 * instances are validated in build(), while decoded ones are not.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvUnwrapNwDataResponse implements Tlv
{
    private static final short sTag = (short) 0x371A;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the decoding constructor assigns it only on the success branch, and a
     * final field must be assigned on every path. It stays null for any nonzero status.
     */
    private TlvPlainData tlvPlainData;

    @SuppressWarnings("WeakerAccess")
    public TlvUnwrapNwDataResponse(byte[] enc)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, enc);

        byte[] tlvEnc = decoder.getTlv();
        tlvStatusCode = new TlvStatusCode(tlvEnc);

        // Plain data is read only after a 0x0000 status; for other statuses this constructor reads
        // nothing beyond the status TLV.
        if (tlvStatusCode.getStatusCode() == (short) 0x0000) {
            tlvEnc = decoder.getTlv();
            tlvPlainData = new TlvPlainData(tlvEnc);
        }
    }

    private TlvUnwrapNwDataResponse(Builder builder)
    {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvPlainData = builder.tlvPlainData;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode)
    {
        return new Builder(tlvStatusCode);
    }

    public static final class Builder
    {
        private final TlvStatusCode tlvStatusCode;
        private TlvPlainData tlvPlainData;

        private Builder(TlvStatusCode tlvStatusCode)
        {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvUnwrapNwDataResponse build()
        {
            TlvUnwrapNwDataResponse tlvUnwrapNwDataResponse = new TlvUnwrapNwDataResponse(this);
            tlvUnwrapNwDataResponse.validate();
            return tlvUnwrapNwDataResponse;
        }

        /**
         * Matters only for status 0x0000. For other statuses the value is still returned by
         * getTlvPlainData() but is neither validated nor encoded.
         */
        public Builder setTlvPlainData(TlvPlainData tlvPlainData)
        {
            this.tlvPlainData = tlvPlainData;
            return this;
        }
    }

    @Override
    public void validate()
    {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        // With status 0x0000 plain data is required; with any other status it is skipped even if
        // it was set.
        if (tlvStatusCode.getStatusCode() == (short) 0x0000) {
            if (tlvPlainData == null) {
                throw new IllegalArgumentException("tlvPlainData is null");
            }
            tlvPlainData.validate();
        }
    }

    /**
     * Relies on validate() to guarantee plain data for status 0x0000. An unvalidated instance with
     * that status and null plain data throws NullPointerException at tlvPlainData.encode().
     */
    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        byte[] tlvEnc = tlvStatusCode.encode();
        encoder.putValue(tlvEnc);

        if (tlvStatusCode.getStatusCode() == (short) 0x0000) {
            tlvEnc = tlvPlainData.encode();
            encoder.putValue(tlvEnc);
        }
        return encoder.encode();
    }

    public TlvPlainData getTlvPlainData()
    {
        return tlvPlainData;
    }

    public TlvStatusCode getTlvStatusCode()
    {
        return tlvStatusCode;
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }
}
