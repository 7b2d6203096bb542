/*
 * Represents a nested TLV under tag 0x2c holding an RSA modulus element followed by an RSA
 * exponent element. The byte[] constructor reads the two children from one decoder in that order,
 * and encode() writes them in the same order. build() validates after construction, while the
 * decoding constructor does not.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvPublicKey extends Tlv
{
    private static final short sTag = 0x2c;

    private final ApTlvRsaModulus mApTlvRsaModulus;
    private final ApTlvRsaExponent mApTlvRsaExponent;

    private ApTlvPublicKey(Builder builder)
    {
        super(sTag);

        this.mApTlvRsaModulus  = builder.mApTlvRsaModulus;
        this.mApTlvRsaExponent = builder.mApTlvRsaExponent;
    }

    public ApTlvPublicKey(byte[] value)
    {
        super(sTag);

        // The modulus must come before the exponent in the input, because the two getTlv() calls
        // on this single decoder are consumed in sequence.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);

        this.mApTlvRsaModulus  = new ApTlvRsaModulus(decoder.getTlv());
        this.mApTlvRsaExponent = new ApTlvRsaExponent(decoder.getTlv());
    }

    public static Builder newBuilder(ApTlvRsaModulus apTlvRsaModulus, ApTlvRsaExponent apTlvRsaExponent)
    {
        return new Builder(apTlvRsaModulus, apTlvRsaExponent);
    }

    /**
     * Each child's encode() runs without a prior null check. An unvalidated object with a missing
     * child therefore throws NullPointerException here.
     */
    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(this.mApTlvRsaModulus.encode());
        encoder.putValue(this.mApTlvRsaExponent.encode());

        return encoder.encode();
    }

    public ApTlvRsaExponent getApTlvRsaExponent()
    {
        return this.mApTlvRsaExponent;
    }

    public ApTlvRsaModulus getApTlvRsaModulus()
    {
        return this.mApTlvRsaModulus;
    }

    @Override
    public String toString()
    {
        return "ApTlvPublicKey { " +
                "sTag = "               + sTag                 + ", " +
                "mApTlvRsaModulus = "   + this.mApTlvRsaModulus  + ", " +
                "mApTlvRsaExponent = "  + this.mApTlvRsaExponent + " }";
    }

    /**
     * Each child is checked for null before its own validate() is called, so that call never runs
     * on a null reference.
     */
    @Override
    public void validate()
    {
        Checks.checkNotNull("mApTlvRsaModulus is NULL", this.mApTlvRsaModulus);
        this.mApTlvRsaModulus.validate();

        Checks.checkNotNull("mApTlvRsaExponent is NULL", this.mApTlvRsaExponent);
        this.mApTlvRsaExponent.validate();
    }

    public static final class Builder extends Tlv.Builder
    {
        private ApTlvRsaModulus mApTlvRsaModulus;
        private ApTlvRsaExponent mApTlvRsaExponent;

        private Builder(ApTlvRsaModulus mApTlvRsaModulus, ApTlvRsaExponent mApTlvRsaExponent)
        {
            this.mApTlvRsaModulus  = mApTlvRsaModulus;
            this.mApTlvRsaExponent = mApTlvRsaExponent;
        }

        @Override
        public ApTlvPublicKey build()
        {
            ApTlvPublicKey apTlvPublicKey;
            // validate() runs before the object is returned, so a builder given a null modulus or
            // exponent fails here instead of later in encode().
            apTlvPublicKey = new ApTlvPublicKey(this);
            apTlvPublicKey.validate();
            return apTlvPublicKey;
        }
    }
}
