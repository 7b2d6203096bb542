/*
 * Wraps the authenticator nonce bytes as a single-value TLV element. Builder.build() stores the
 * caller's bytes and validates them, and the byte-array constructor decodes an encoded element
 * without checks. validate() requires a non-null nonce of at least 8 bytes.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvAuthenticatorNonce extends Tlv {

    //========================================
    // Static Final Field
    //========================================

    private static final short sTag = 11791;


    //========================================
    // Private Final Field
    //========================================

    private final byte[] mAuthnrNonce;


    //========================================
    // Constructor
    //========================================

    private TlvAuthenticatorNonce(Builder builder) {

        super(sTag);

        mAuthnrNonce = builder.mAuthnrNonce;
    }

    public TlvAuthenticatorNonce(byte[] value) {

        super(sTag);

        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The entire element value becomes the nonce. The minimum length is not checked on this
        // path, so a short nonce decodes without error until validate() runs.
        mAuthnrNonce = decoder.getValue();
    }


    //========================================
    // Public Static Method
    //========================================

    public static Builder newBuilder(byte[] authnrNonce) {
        return new Builder(authnrNonce);
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(mAuthnrNonce)
                .encode();
    }


    //========================================
    // Public Method
    //========================================

    /**
     * Authenticator nonce, at least 8 bytes long.
     */
    public byte[] getAuthnrNonce() {
        return mAuthnrNonce;
    }


    //========================================
    // Override Method for Object
    //========================================

    @Override
    public String toString() {
        return "TlvAuthenticatorNonce { sTag = " + sTag + ", mAuthnrNonce = " + mAuthnrNonce + " }";
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public void validate() {
        Checks.checkNotNull("mAuthnrNonce is NULL", mAuthnrNonce);
        // The bound is inclusive: a 7-byte nonce fails, and an 8-byte nonce or any longer one
        // passes. There is no upper limit.
        Checks.checkArgument(8 <= mAuthnrNonce.length, "mAuthnrNonce is TOO SHORT : " + mAuthnrNonce.length);
    }


    //========================================
    // Builder
    //========================================

    public static final class Builder extends Tlv.Builder {

        private byte[] mAuthnrNonce;

        private Builder(byte[] authnrNonce) {
            mAuthnrNonce = authnrNonce;
        }

        @Override
        public TlvAuthenticatorNonce build() {
            TlvAuthenticatorNonce tlvAuthenticatorNonce = new TlvAuthenticatorNonce(this);
            // build() validates first, so a Builder given a short or null nonce fails here and
            // returns no instance.
            tlvAuthenticatorNonce.validate();
            return tlvAuthenticatorNonce;
        }

    }
}
