/*
 * Holds three assertion-info values for signing, packed into one TLV element: authenticator
 * version, authentication mode, and signature algorithm and encoding. Builder.build() sets and
 * validates them. The byte-array constructor decodes them in a fixed order without validating, and
 * encode() writes them in that order. It shares its tag with TlvAssertionInfoRegister but has no
 * public key field, so the caller decides which class parses a given element.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.registry.AuthenticationAlgorithm;

public final class TlvAssertionInfoSign extends Tlv {

    //========================================
    // Static Final Field
    //========================================

    private static final short sTag = 11790;


    //========================================
    // Private Final Field
    //========================================

    private final Short mAuthenticatorVersion;
    /**
     * The fields are boxed so validate() can check them for null. The Builder always sets them
     * from primitives.
     */
    private final Byte mAuthenticationMode;
    private final Short mSignatureAlgAndEncodeing;


    //========================================
    // Constructor
    //========================================

    private TlvAssertionInfoSign(Builder builder) {

        // The tag number is the same as in TlvAssertionInfoRegister, so the decoder cannot tell
        // the two layouts apart by tag.
        super(sTag);

        mAuthenticatorVersion = builder.mAuthenticatorVersion;
        mAuthenticationMode = builder.mAuthenticationMode;
        mSignatureAlgAndEncodeing = builder.mSignatureAlgAndEncodeing;
    }

    public TlvAssertionInfoSign(byte[] value) {

        super(sTag);

        /*
         * Create value decoder.
         * Create value fields.
         */
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The decode order is version, mode, signature algorithm, the same as encode(). Changing
        // one side without the other misreads every later field.
        mAuthenticatorVersion = decoder.getUint16();
        mAuthenticationMode = decoder.getByte();
        mSignatureAlgAndEncodeing = decoder.getUint16();
    }


    //========================================
    // Public Static Method
    //========================================

    public static Builder newBuilder(short authenticatorVersion, byte authenticationMode, short signatureAlgAndEncodeing) {
        return new Builder(authenticatorVersion, authenticationMode, signatureAlgAndEncodeing);
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putUint16(mAuthenticatorVersion)
                .putByte(mAuthenticationMode)
                .putUint16(mSignatureAlgAndEncodeing)
                .encode();
    }


    //========================================
    // Public Method
    //========================================

    /**
     * Authentication mode; 1 or 2 are accepted.
     */
    public byte getAuthenticationMode() {
        return mAuthenticationMode.byteValue();
    }

    /**
     * Authenticator version as an unsigned 16-bit value.
     */
    public int getAuthenticatorVersion() {
        // The mask gives the unsigned value. A stored short of -32768 (0x8000) comes back as
        // 32768.
        return mAuthenticatorVersion & 0xFFFF;
    }

    /**
     * Signing algorithm and data encoding, see AuthenticationAlgorithm.
     */
    public short getSignatureAlgAndEncodeing() {
        return mSignatureAlgAndEncodeing.shortValue();
    }


    //========================================
    // Override Method for Object
    //========================================

    @Override
    public String toString() {
        return "TlvAssertionInfo { sTag = " + sTag + ", mAuthenticatorVersion = " + mAuthenticatorVersion + ", mAuthenticationMode = " + mAuthenticationMode + ", mSignatureAlgAndEncodeing = " + mSignatureAlgAndEncodeing + " }";
    }

    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public void validate() {

        Checks.checkNotNull("mAuthenticatorVersion is NULL", mAuthenticatorVersion);

        Checks.checkNotNull("mAuthenticationMode is NULL", mAuthenticationMode);
        // Two modes are allowed here, unlike registration, which takes only 0x01. A decoded mode
        // of 0x03 fails this check.
        Checks.checkArgument(mAuthenticationMode == 0x01 || mAuthenticationMode == 0x02, "mAuthenticationMode is INVALID : " + mAuthenticationMode);

        Checks.checkNotNull("mSignatureAlgAndEncodeing is NULL", mSignatureAlgAndEncodeing);
        // Membership in the AuthenticationAlgorithm registry decides validity, so an unregistered
        // algorithm code is rejected even if it is well formed.
        Checks.checkArgument(AuthenticationAlgorithm.contains(mSignatureAlgAndEncodeing), "mSignatureAlgAndEncodeing is INVALID : " + mSignatureAlgAndEncodeing);
    }


    //========================================
    // Builder
    //========================================

    public static final class Builder extends Tlv.Builder {

        private Short mAuthenticatorVersion;
        private Byte mAuthenticationMode;
        private Short mSignatureAlgAndEncodeing;

        private Builder(short authenticatorVersion, byte authenticationMode, short signatureAlgAndEncodeing) {
            // The primitive arguments are boxed on assignment, so fields set through the Builder
            // are never null.
            mAuthenticatorVersion = authenticatorVersion;
            mAuthenticationMode = authenticationMode;
            mSignatureAlgAndEncodeing = signatureAlgAndEncodeing;
        }

        @Override
        public TlvAssertionInfoSign build() {
            TlvAssertionInfoSign tlvAssertionInfo = new TlvAssertionInfoSign(this);
            // build() validates first, so a failed check propagates out of build() and no instance
            // is returned.
            tlvAssertionInfo.validate();
            return tlvAssertionInfo;
        }

    }
}
