/*
 * Wraps the reply to an encrypted-user-key request: a status code and, on status 0, one encrypted
 * user key. The decoding constructor reads the key only when the status is 0 and the next
 * element's tag is 10597, so a success reply without that element decodes with a null key.
 * encode() and validate() gate on status 0 alone and use the key whenever the status is 0.
 * Instances come from newBuilder(status), the optional key setter and build(), which validates.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvGetEncryptedUserKeysResponse implements Tlv
{
    public static final class Builder
    {
        public TlvGetEncryptedUserKeysResponse build()
        {
            TlvGetEncryptedUserKeysResponse ret = new TlvGetEncryptedUserKeysResponse(this);
            ret.validate();
            return ret;
        }

        /**
         * May be called for any status; on a non-zero status the key is neither validated nor
         * encoded.
         */
        public Builder setTlvEncryptedUserKey(TlvEncryptedUserKey tlvEncryptedUserKey)
        {
            this.tlvEncryptedUserKey = tlvEncryptedUserKey;
            return this;
        }

        /**
         * Private, so newBuilder is the only way to obtain a builder.
         */
        private Builder(TlvStatusCode tlvStatusCode)
        {
            this.tlvStatusCode = tlvStatusCode;
        }

        private final TlvStatusCode tlvStatusCode;
        private TlvEncryptedUserKey tlvEncryptedUserKey;
    }

    public static Builder newBuilder
    (
        TlvStatusCode tlvStatusCode
    )
    {
        return new Builder
        (
            tlvStatusCode
        );
    }

    public TlvEncryptedUserKey getTlvEncryptedUserKey()
    {
        return tlvEncryptedUserKey;
    }

    public TlvStatusCode getTlvStatusCode()
    {
        return tlvStatusCode;
    }

    public TlvGetEncryptedUserKeysResponse(byte[] value)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // Both conditions must hold: a non-zero status skips the key entirely, and on status 0 the
        // tag check decides whether the next element is the key.
        if (tlvStatusCode.getStatusCode() == 0 && decoder.isTag((short) 10597))
        {
            tlvEncryptedUserKey = new TlvEncryptedUserKey(decoder.getTlv());
        }
    }

    @Override
    public byte[] encode()
    {
        // Built with the TlvEncoder from the common tz tlv package, opened with this response's
        // sTag.
        com.samsung.android.authfw.common.tz.tlv.TlvEncoder encoder =
                com.samsung.android.authfw.common.tz.tlv.TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // The key is written only on status 0, after the status code, matching the decoding order.
        if (tlvStatusCode.getStatusCode() == 0)
        {
            encoder.putValue(tlvEncryptedUserKey.encode());
        }
        return encoder.encode();
    }

    @Override
    public void validate()
    {
        if (tlvStatusCode == null)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0)
            tlvEncryptedUserKey.validate();
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }

    private TlvGetEncryptedUserKeysResponse(Builder builder)
    {
        tlvStatusCode = builder.tlvStatusCode;
        tlvEncryptedUserKey = builder.tlvEncryptedUserKey;
    }

    private final TlvStatusCode tlvStatusCode;
    private TlvEncryptedUserKey tlvEncryptedUserKey;

    /**
     * Outer tag of this response, shared by encode() and the decoding constructor.
     */
    private static final short sTag = 14135;
}
