/*
 * Represents the reply tagged 0x3723: a status code plus plain data, carried only under status
 * 0x0000. In this message plain data may be null even on success, because validate() and encode()
 * both check for null and leave it out. The byte constructor reads a second nested TLV whenever
 * the status is 0x0000. Instances come from newBuilder(status), an optional setTlvPlainData(...)
 * and build(), which validates, or from the byte constructor, which does not.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvUnwrapResponse implements Tlv
{
    private static final short sTag = (short) 0x3723;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the decoding constructor assigns it only inside the success branch, and
     * Java requires a final field to be assigned on every path.
     */
    private TlvPlainData tlvPlainData;

    @SuppressWarnings("WeakerAccess")
    public TlvUnwrapResponse(byte[] enc)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, enc);

        byte[] tlvEnc = decoder.getTlv();
        tlvStatusCode = new TlvStatusCode(tlvEnc);

        // For example, status 0x0000 makes the constructor read status plus plain data; status
        // 0x0001 leaves tlvPlainData null after reading only the status.
        if (tlvStatusCode.getStatusCode() == (short) 0x0000) {
            tlvEnc = decoder.getTlv();
            tlvPlainData = new TlvPlainData(tlvEnc);
        }
    }

    private TlvUnwrapResponse(Builder builder)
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

        /**
         * Optional for every status; build() succeeds without it.
         */
        public Builder setTlvPlainData(TlvPlainData tlvPlainData)
        {
            this.tlvPlainData = tlvPlainData;
            return this;
        }

        public TlvUnwrapResponse build()
        {
            TlvUnwrapResponse tlvUnwrapResponse = new TlvUnwrapResponse(this);
            tlvUnwrapResponse.validate();
            return tlvUnwrapResponse;
        }
    }

    @Override
    public void validate()
    {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        // Plain data is checked only in the case where encode() will write it, that is status
        // 0x0000 and non-null; otherwise it is ignored.
        if (tlvStatusCode.getStatusCode() == (short) 0x0000 && tlvPlainData != null) {
            tlvPlainData.validate();
        }
    }

    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        byte[] tlvEnc = tlvStatusCode.encode();
        encoder.putValue(tlvEnc);

        // Plain data is written only for status 0x0000 and only when it is present.
        if (tlvStatusCode.getStatusCode() == (short) 0x0000 && tlvPlainData != null) {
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
