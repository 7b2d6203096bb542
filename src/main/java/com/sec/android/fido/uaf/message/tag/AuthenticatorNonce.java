/*
 * Holds an authenticator nonce from one TLV element and enforces an 8-byte minimum both when
 * decoding and when setting. encode wraps the stored bytes back under the same tag.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 *<AUTHENTICATOR_NONCE> holds an Authenticator Nonce.<br>
 * It MUST be at least 8 bytes long.
 *
 */
public class AuthenticatorNonce {

    /**
     * AUTHENTICATOR_NONCE data element
     *
     */

    private static short tag = (short)0x2E0F;

    private byte[] authenticatorNonce;

    public AuthenticatorNonce() {
    }

    public AuthenticatorNonce(byte[] value) {
        this.authenticatorNonce = TlvDecoder.newDecoder(tag, value).getValue();

        // Example: a decoded 7-byte value fails this check, while 8 or more bytes pass. The length
        // is tested after the value has already been stored in the field.
        Checks.checkArgument(8 <= this.authenticatorNonce.length, "Length of Authenticator Nonce MUST be at least 8 bytes");
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(tag)
                .putBytes(this.authenticatorNonce)
                .encode();
    }

    public AuthenticatorNonce setValue(byte[] authenticatorNonce) {
        Checks.checkNotNull("authenticatorNonce is NULL", authenticatorNonce);
        // Applies the same 8-byte minimum as decoding. The null check comes first because reading
        // length from null would throw NullPointerException instead.
        Checks.checkArgument("Length of Authenticator Nonce MUST be at least 8 bytes", 8 <= authenticatorNonce.length);

        this.authenticatorNonce = authenticatorNonce;

        return this;
    }

    public byte[] getValue() {
        return this.authenticatorNonce;
    }
}

/*
AUTHENTICATOR_NONCE ::= TAG_AUTHENTICATOR_NONCE LEN V
*/
