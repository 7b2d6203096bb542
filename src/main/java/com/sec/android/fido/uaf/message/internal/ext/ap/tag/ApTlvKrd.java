/*
 * Models a composite TLV element under tag 0x3 that bundles thirteen nested elements, from the
 * AAID through the registration info, and converts it between objects and bytes. Objects come from
 * two paths. newBuilder collects already-built children, and build() constructs the object and
 * then validates it. The byte[] constructor decodes the nested elements one after another and does
 * not validate. encode() writes the children in the same sequence the decoding constructor reads
 * them. validate() checks each child for null and then runs that child's own validate(), so checks
 * cascade down the whole tree.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * Every field is final and is assigned only in one of the two constructors, and no method changes
 * a field afterwards.
 */
public final class ApTlvKrd extends Tlv
{
    /**
     * The same tag goes to the Tlv superclass, to the decoder and to the encoder, so all three
     * agree on the outer tag.
     */
    private static final short sTag = 0x3;

    /**
     * Nested elements are listed in wire order. Through the Builder any of them may be null, and
     * that is only caught when validate() runs.
     */
    private final ApTlvAaid                        mApTlvAaid;
    private final ApTlvAuthenticatorVersion        mApTlvAuthenticatorVersion;
    private final ApTlvPublicKeyAlgorithmEncoding  mApTlvPublicKeyAlgorithmEncoding;
    private final ApTlvSignatureAlgorithmEncoding  mApTlvSignatureAlgorithmEncoding;
    private final ApTlvFinalChallenge              mApTlvFinalChallenge;
    private final ApTlvKeyId                       mApTlvKeyId;
    private final ApTlvRegCounter                  mApTlvRegCounter;
    private final ApTlvSignCounter                 mApTlvSignCounter;
    private final ApTlvPublicKey                   mApTlvPublicKey;
    private final ApTlvDeviceId                    mApTlvDeviceId;
    private final ApTlvAuthFactor                  mApTlvAuthFactor;
    private final ApTlvRegType                     mApTlvRegType;
    private final ApTlvRegInfo                     mApTlvRegInfo;

    /**
     * Only Builder.build() calls this constructor. It copies the builder's references without any
     * check, so checking is left to the validate() call that build() makes next.
     */
    private ApTlvKrd(Builder builder)
    {
        super(sTag);

        this.mApTlvAaid                       = builder.mApTlvAaid;
        this.mApTlvAuthenticatorVersion       = builder.mApTlvAuthenticatorVersion;
        this.mApTlvPublicKeyAlgorithmEncoding = builder.mApTlvPublicKeyAlgorithmEncoding;
        this.mApTlvSignatureAlgorithmEncoding = builder.mApTlvSignatureAlgorithmEncoding;
        this.mApTlvFinalChallenge             = builder.mApTlvFinalChallenge;
        this.mApTlvKeyId                      = builder.mApTlvKeyId;
        this.mApTlvRegCounter                 = builder.mApTlvRegCounter;
        this.mApTlvSignCounter                = builder.mApTlvSignCounter;
        this.mApTlvPublicKey                  = builder.mApTlvPublicKey;
        this.mApTlvDeviceId                   = builder.mApTlvDeviceId;
        this.mApTlvAuthFactor                 = builder.mApTlvAuthFactor;
        this.mApTlvRegType                    = builder.mApTlvRegType;
        this.mApTlvRegInfo                    = builder.mApTlvRegInfo;
    }

    /**
     * Creates each nested element from the next TLV the decoder yields. validate() is not called
     * here, so a caller that needs the checks must call validate() on the result, for example to
     * enforce that the registration type equals 1.
     */
    public ApTlvKrd(byte[] value)
    {
        super(sTag);

        // All thirteen reads below share this one decoder, and successive getTlv() calls yield
        // successive nested elements. The statement order therefore must match the order used in
        // encode().
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);

        // The AAID is expected first. Swapping any two of these lines would pass one element's
        // bytes to the wrong type's constructor.
        this.mApTlvAaid                        = new ApTlvAaid(decoder.getTlv());
        this.mApTlvAuthenticatorVersion        = new ApTlvAuthenticatorVersion(decoder.getTlv());
        this.mApTlvPublicKeyAlgorithmEncoding  = new ApTlvPublicKeyAlgorithmEncoding(decoder.getTlv());
        this.mApTlvSignatureAlgorithmEncoding  = new ApTlvSignatureAlgorithmEncoding(decoder.getTlv());
        this.mApTlvFinalChallenge              = new ApTlvFinalChallenge(decoder.getTlv());
        this.mApTlvKeyId                       = new ApTlvKeyId(decoder.getTlv());
        this.mApTlvRegCounter                  = new ApTlvRegCounter(decoder.getTlv());
        this.mApTlvSignCounter                 = new ApTlvSignCounter(decoder.getTlv());
        this.mApTlvPublicKey                   = new ApTlvPublicKey(decoder.getTlv());
        this.mApTlvDeviceId                    = new ApTlvDeviceId(decoder.getTlv());
        this.mApTlvAuthFactor                  = new ApTlvAuthFactor(decoder.getTlv());
        this.mApTlvRegType                     = new ApTlvRegType(decoder.getTlv());
        this.mApTlvRegInfo                     = new ApTlvRegInfo(decoder.getTlv());
    }

    /**
     * All thirteen children are passed by position and none is checked here. Nulls and invalid
     * values only surface when build() runs validate().
     */
    public static Builder newBuilder(
            ApTlvAaid                        apTlvAaid,
            ApTlvAuthenticatorVersion        apTlvAuthenticatorVersion,
            ApTlvPublicKeyAlgorithmEncoding  apTlvPublicKeyAlgorithmEncoding,
            ApTlvSignatureAlgorithmEncoding  apTlvSignatureAlgorithmEncoding,
            ApTlvFinalChallenge              apTlvFinalChallenge,
            ApTlvKeyId                       apTlvKeyId,
            ApTlvRegCounter                  apTlvRegCounter,
            ApTlvSignCounter                 apTlvSignCounter,
            ApTlvPublicKey                   apTlvPublicKey,
            ApTlvDeviceId                    apTlvDeviceId,
            ApTlvAuthFactor                  apTlvAuthFactor,
            ApTlvRegType                     apTlvRegType,
            ApTlvRegInfo                     apTlvRegInfo)
    {
        return new Builder(
                apTlvAaid,
                apTlvAuthenticatorVersion,
                apTlvPublicKeyAlgorithmEncoding,
                apTlvSignatureAlgorithmEncoding,
                apTlvFinalChallenge,
                apTlvKeyId,
                apTlvRegCounter,
                apTlvSignCounter,
                apTlvPublicKey,
                apTlvDeviceId,
                apTlvAuthFactor,
                apTlvRegType,
                apTlvRegInfo);
    }

    /**
     * Feeds each child's own encoding to the encoder under sTag, in the same order the decoding
     * constructor reads them. encode() does not call validate() first, so a null child throws
     * NullPointerException at its .encode() call.
     */
    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(this.mApTlvAaid.encode());
        encoder.putValue(this.mApTlvAuthenticatorVersion.encode());
        encoder.putValue(this.mApTlvPublicKeyAlgorithmEncoding.encode());
        encoder.putValue(this.mApTlvSignatureAlgorithmEncoding.encode());
        encoder.putValue(this.mApTlvFinalChallenge.encode());
        encoder.putValue(this.mApTlvKeyId.encode());
        encoder.putValue(this.mApTlvRegCounter.encode());
        encoder.putValue(this.mApTlvSignCounter.encode());
        encoder.putValue(this.mApTlvPublicKey.encode());
        encoder.putValue(this.mApTlvDeviceId.encode());
        encoder.putValue(this.mApTlvAuthFactor.encode());
        encoder.putValue(this.mApTlvRegType.encode());
        encoder.putValue(this.mApTlvRegInfo.encode());

        return encoder.encode();
    }

    /**
     * The getters return the stored child objects themselves, not copies. A change a caller makes
     * to a child's mutable contents, such as the array from ApTlvRegInfo.getRegInfo(), shows up in
     * this element and in its next encode().
     */
    public ApTlvAaid getApTlvAaid()
    {
        return this.mApTlvAaid;
    }

    public ApTlvAuthFactor getApTlvAuthFactor()
    {
        return this.mApTlvAuthFactor;
    }

    public ApTlvAuthenticatorVersion getApTlvAuthenticatorVersion()
    {
        return this.mApTlvAuthenticatorVersion;
    }

    public ApTlvDeviceId getApTlvDeviceId()
    {
        return this.mApTlvDeviceId;
    }

    public ApTlvFinalChallenge getApTlvFinalChallenge()
    {
        return this.mApTlvFinalChallenge;
    }

    public ApTlvKeyId getApTlvKeyId()
    {
        return this.mApTlvKeyId;
    }

    public ApTlvPublicKey getApTlvPublicKey()
    {
        return this.mApTlvPublicKey;
    }

    public ApTlvPublicKeyAlgorithmEncoding getApTlvPublicKeyAlgorithmEncoding()
    {
        return this.mApTlvPublicKeyAlgorithmEncoding;
    }

    public ApTlvRegCounter getApTlvRegCounter()
    {
        return this.mApTlvRegCounter;
    }

    public ApTlvRegInfo getApTlvRegInfo()
    {
        return this.mApTlvRegInfo;
    }

    public ApTlvRegType getApTlvRegType()
    {
        return this.mApTlvRegType;
    }

    public ApTlvSignCounter getApTlvSignCounter()
    {
        return this.mApTlvSignCounter;
    }

    public ApTlvSignatureAlgorithmEncoding getApTlvSignatureAlgorithmEncoding()
    {
        return this.mApTlvSignatureAlgorithmEncoding;
    }

    /**
     * Each child appears through its own toString(), so the output nests the whole tree. sTag is
     * concatenated as a decimal short, so tag 0x3 prints as 3.
     */
    @Override
    public String toString()
    {
        return "ApTlvKrd { " +
                "sTag = "                                + sTag                                + ", " +
                "mApTlvAaid = "                          + this.mApTlvAaid                     + ", " +
                "mApTlvAuthenticatorVersion = "          + this.mApTlvAuthenticatorVersion     + ", " +
                "mApTlvPublicKeyAlgorithmEncoding = "    + this.mApTlvPublicKeyAlgorithmEncoding + ", " +
                "mApTlvSignatureAlgorithmEncoding = "    + this.mApTlvSignatureAlgorithmEncoding + ", " +
                "mApTlvFinalChallenge = "                + this.mApTlvFinalChallenge           + ", " +
                "mApTlvKeyId = "                         + this.mApTlvKeyId                    + ", " +
                "mApTlvRegCounter = "                    + this.mApTlvRegCounter               + ", " +
                "mApTlvSignCounter = "                   + this.mApTlvSignCounter              + ", " +
                "mApTlvPublicKey = "                     + this.mApTlvPublicKey                + ", " +
                "mApTlvDeviceId = "                      + this.mApTlvDeviceId                 + ", " +
                "mApTlvAuthFactor = "                    + this.mApTlvAuthFactor               + ", " +
                "mApTlvRegType = "                       + this.mApTlvRegType                  + ", " +
                "mApTlvRegInfo = "                       + this.mApTlvRegInfo                  + " }";
    }

    /**
     * Walks the children in wire order. Each null check comes before that child's validate() call,
     * because calling validate() on a null child would throw NullPointerException.
     */
    @Override
    public void validate()
    {
        Checks.checkNotNull("mApTlvAaid is NULL",                       this.mApTlvAaid);
        this.mApTlvAaid.validate();

        Checks.checkNotNull("mApTlvAuthenticatorVersion is NULL",       this.mApTlvAuthenticatorVersion);
        this.mApTlvAuthenticatorVersion.validate();

        Checks.checkNotNull("mApTlvPublicKeyAlgorithmEncoding is NULL", this.mApTlvPublicKeyAlgorithmEncoding);
        this.mApTlvPublicKeyAlgorithmEncoding.validate();

        Checks.checkNotNull("mApTlvSignatureAlgorithmEncoding is NULL", this.mApTlvSignatureAlgorithmEncoding);
        this.mApTlvSignatureAlgorithmEncoding.validate();

        Checks.checkNotNull("mApTlvFinalChallenge is NULL",             this.mApTlvFinalChallenge);
        this.mApTlvFinalChallenge.validate();

        Checks.checkNotNull("mApTlvKeyId is NULL",                      this.mApTlvKeyId);
        this.mApTlvKeyId.validate();

        Checks.checkNotNull("mApTlvRegCounter is NULL",                 this.mApTlvRegCounter);
        this.mApTlvRegCounter.validate();

        Checks.checkNotNull("mApTlvSignCounter is NULL",                this.mApTlvSignCounter);
        this.mApTlvSignCounter.validate();

        Checks.checkNotNull("mApTlvPublicKey is NULL",                  this.mApTlvPublicKey);
        this.mApTlvPublicKey.validate();

        Checks.checkNotNull("mApTlvDeviceId is NULL",                   this.mApTlvDeviceId);
        this.mApTlvDeviceId.validate();

        Checks.checkNotNull("mApTlvAuthFactor is NULL",                 this.mApTlvAuthFactor);
        this.mApTlvAuthFactor.validate();

        Checks.checkNotNull("mApTlvRegType is NULL",                    this.mApTlvRegType);
        this.mApTlvRegType.validate();

        Checks.checkNotNull("mApTlvRegInfo is NULL",                    this.mApTlvRegInfo);
        this.mApTlvRegInfo.validate();
    }

    /**
     * Holds the thirteen children until build() is called. It can only be obtained through
     * newBuilder, because its constructor is private.
     */
    public static final class Builder extends Tlv.Builder
    {
        private ApTlvAaid                                    mApTlvAaid;
        private ApTlvAuthenticatorVersion                    mApTlvAuthenticatorVersion;
        private ApTlvPublicKeyAlgorithmEncoding              mApTlvPublicKeyAlgorithmEncoding;
        private ApTlvSignatureAlgorithmEncoding              mApTlvSignatureAlgorithmEncoding;
        private ApTlvFinalChallenge                          mApTlvFinalChallenge;
        private ApTlvKeyId                                   mApTlvKeyId;
        private ApTlvRegCounter                              mApTlvRegCounter;
        private ApTlvSignCounter                             mApTlvSignCounter;
        private ApTlvPublicKey                               mApTlvPublicKey;
        private ApTlvDeviceId                                mApTlvDeviceId;
        private ApTlvAuthFactor                              mApTlvAuthFactor;
        private ApTlvRegType                                 mApTlvRegType;
        private ApTlvRegInfo                                 mApTlvRegInfo;

        private Builder(
                ApTlvAaid                        apTlvAaid,
                ApTlvAuthenticatorVersion        apTlvAuthenticatorVersion,
                ApTlvPublicKeyAlgorithmEncoding  apTlvPublicKeyAlgorithmEncoding,
                ApTlvSignatureAlgorithmEncoding  apTlvSignatureAlgorithmEncoding,
                ApTlvFinalChallenge              apTlvFinalChallenge,
                ApTlvKeyId                       apTlvKeyId,
                ApTlvRegCounter                  apTlvRegCounter,
                ApTlvSignCounter                 apTlvSignCounter,
                ApTlvPublicKey                   apTlvPublicKey,
                ApTlvDeviceId                    apTlvDeviceId,
                ApTlvAuthFactor                  apTlvAuthFactor,
                ApTlvRegType                     apTlvRegType,
                ApTlvRegInfo                     apTlvRegInfo)
        {
            this.mApTlvAaid                       = apTlvAaid;
            this.mApTlvAuthenticatorVersion       = apTlvAuthenticatorVersion;
            this.mApTlvPublicKeyAlgorithmEncoding = apTlvPublicKeyAlgorithmEncoding;
            this.mApTlvSignatureAlgorithmEncoding = apTlvSignatureAlgorithmEncoding;
            this.mApTlvFinalChallenge             = apTlvFinalChallenge;
            this.mApTlvKeyId                      = apTlvKeyId;
            this.mApTlvRegCounter                 = apTlvRegCounter;
            this.mApTlvSignCounter                = apTlvSignCounter;
            this.mApTlvPublicKey                  = apTlvPublicKey;
            this.mApTlvDeviceId                   = apTlvDeviceId;
            this.mApTlvAuthFactor                 = apTlvAuthFactor;
            this.mApTlvRegType                    = apTlvRegType;
            this.mApTlvRegInfo                    = apTlvRegInfo;
        }

        /**
         * Constructs the object first and validates it second. If validate() fails, the failure
         * surfaces from build() and the new object is not returned.
         */
        @Override
        public ApTlvKrd build()
        {
            ApTlvKrd apTlvKrd;
            apTlvKrd = new ApTlvKrd(this);
            apTlvKrd.validate();
            return apTlvKrd;
        }
    }
}
