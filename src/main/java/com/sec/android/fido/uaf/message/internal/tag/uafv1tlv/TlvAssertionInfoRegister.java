/*
 * Holds four assertion-info values for registration: authenticator version, authentication mode,
 * signature algorithm and encoding, and public key format, packed into one TLV element.
 * Builder.build() copies the values in and validates them. The byte-array constructor decodes them
 * in a fixed order without validating, and encode() writes them in that same order, so the two
 * paths stay symmetric. The tag equals TlvAssertionInfoSign's, so the tag cannot tell the two
 * apart; the caller picks which class parses an element.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.registry.AuthenticationAlgorithm;
import com.sec.android.fido.uaf.message.registry.PublicKeyFormat;

public final class TlvAssertionInfoRegister extends Tlv {

    //========================================
    // Static Final Field
    //========================================

    private static final short sTag = 11790;


    //========================================
    // Private Final Field
    //========================================

    private final Short mAuthenticatorVersion;
    /**
     * The fields are boxed types, so validate() can check them for null. On the Builder path they
     * are always set from primitives.
     */
    private final Byte mAuthenticationMode;
    private final Short mSignatureAlgAndEncodeing;
    private final Short mPublicKeyAlgAndEncoding;



    //========================================
    // Constructor
    //========================================

    private TlvAssertionInfoRegister(Builder builder) {

        // The tag number equals TlvAssertionInfoSign.sTag. The two classes differ only in the
        // trailing public key field that this one reads and writes.
        super(sTag);

        mAuthenticatorVersion = builder.mAuthenticatorVersion;
        mAuthenticationMode = builder.mAuthenticationMode;
        mSignatureAlgAndEncodeing = builder.mSignatureAlgAndEncodeing;
        mPublicKeyAlgAndEncoding = builder.mPublicKeyAlgAndEncoding;
    }

    public TlvAssertionInfoRegister(byte[] value) {

        super(sTag);

        /*
         * Create value decoder.
         * Create value fields.
         */
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The read order must match encode(): version, mode, signature algorithm, then public key
        // format. Reordering either side shifts every later field and gives wrong values without
        // any error at this point.
        mAuthenticatorVersion = decoder.getUint16();
        mAuthenticationMode = decoder.getByte();
        mSignatureAlgAndEncodeing = decoder.getUint16();
        mPublicKeyAlgAndEncoding = decoder.getUint16();
    }


    //========================================
    // Public Static Method
    //========================================

    public static Builder newBuilder(short authenticatorVersion, byte authenticationMode, short signatureAlgAndEncodeing, short publicKeyAlgAndEncoding) {
        return new Builder(authenticatorVersion, authenticationMode, signatureAlgAndEncodeing, publicKeyAlgAndEncoding);
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public byte[] encode() {
        // The write order mirrors the decoding constructor field for field. A field added here has
        // to be read at the same position there.
        return TlvEncoder.newEncoder(sTag)
                .putUint16(mAuthenticatorVersion)
                .putByte(mAuthenticationMode)
                .putUint16(mSignatureAlgAndEncodeing)
                .putUint16(mPublicKeyAlgAndEncoding)
                .encode();
    }


    //========================================
    // Public Method
    //========================================

    /**
     * Authentication mode; only 1 (user verification) is accepted for registration.
     */
    public byte getAuthenticationMode() {
        return mAuthenticationMode.byteValue();
    }

    /**
     * Authenticator version as an unsigned 16-bit value.
     */
    public int getAuthenticatorVersion() {
        // The mask undoes sign extension when the short widens to int. A stored -1 becomes 65535,
        // and 0x0102 stays 258.
        return mAuthenticatorVersion & 0xFFFF;
    }

    /**
     * Public key format, see PublicKeyFormat.
     */
    public short getPublicKeyAlgAndEncoding() {
        return mPublicKeyAlgAndEncoding.shortValue();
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
        return "TlvAssertionInfo { sTag = " + sTag + ", mAuthenticatorVersion = " + mAuthenticatorVersion + ", mAuthenticationMode = " + mAuthenticationMode + ", mSignatureAlgAndEncodeing = " + mSignatureAlgAndEncodeing + ", mPublicKeyAlgAndEncoding = " + mPublicKeyAlgAndEncoding + " }";
    }

    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public void validate() {

        Checks.checkNotNull("mAuthenticatorVersion is NULL", mAuthenticatorVersion);

        Checks.checkNotNull("mAuthenticationMode is NULL", mAuthenticationMode);
        // The Byte is unboxed for the comparison. Mode 0x02, which the signing variant allows,
        // fails here.
        Checks.checkArgument(mAuthenticationMode == 0x01, "mAuthenticationMode is INVALID value : " + mAuthenticationMode);

        Checks.checkNotNull("mSignatureAlgAndEncodeing is NULL", mSignatureAlgAndEncodeing);
        // Both algorithm fields are checked by registry membership, not by range. A new value only
        // validates once AuthenticationAlgorithm or PublicKeyFormat contains it.
        Checks.checkArgument(AuthenticationAlgorithm.contains(mSignatureAlgAndEncodeing), "mSignatureAlgAndEncodeing is INVALID value : " + mSignatureAlgAndEncodeing);

        Checks.checkNotNull("mPublicKeyAlgAndEncoding is NULL", mPublicKeyAlgAndEncoding);
        Checks.checkArgument(PublicKeyFormat.contains(mPublicKeyAlgAndEncoding), "mPublicKeyAlgAndEncoding is INVALID value : " + mPublicKeyAlgAndEncoding);
    }


    //========================================
    // Builder
    //========================================

    public static final class Builder extends Tlv.Builder {

        private Short mAuthenticatorVersion;
        private Byte mAuthenticationMode;
        private Short mSignatureAlgAndEncodeing;
        private Short mPublicKeyAlgAndEncoding;

        private Builder(short authenticatorVersion, byte authenticationMode, short signatureAlgAndEncodeing, short publicKeyAlgAndEncoding) {
            // The primitive arguments are boxed on assignment, so this path cannot produce null
            // fields. Only the range and registry checks can fail in build().
            mAuthenticatorVersion = authenticatorVersion;
            mAuthenticationMode = authenticationMode;
            mSignatureAlgAndEncodeing = signatureAlgAndEncodeing;
            mPublicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
        }

        @Override
        public TlvAssertionInfoRegister build() {
            TlvAssertionInfoRegister tlvAssertionInfo = new TlvAssertionInfoRegister(this);
            // Validation happens before the instance is returned, so a failed check surfaces from
            // build() instead of yielding an instance.
            tlvAssertionInfo.validate();
            return tlvAssertionInfo;
        }

    }
}
