/*
 * Pairs an authenticatorGetAssertion parameter set with the credential source it should use, and
 * converts the pair to and from a CBOR map with keys 1 and 2. The credential source goes through
 * the AuthenticatorPublicKeyCredentialSource wrapper in both directions. The assertion object
 * handles its own encoding and decoding. Decoding needs both entries to decode successfully. Any
 * failure yields null.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken as CborTokenType
import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource

class AuthenticatorGetAssertionRequest(
    val authenticatorGetAssertion: AuthenticatorGetAssertion,
    val publicKeyCredentialSource: PublicKeyCredentialSource,
) : CborGenerator() {

    override fun addCbor(cg: CborWriter) {
        writeCommand(cg, 2)
        // Both values are non-null properties, so the map always carries exactly two entries.
        writeStartMap(cg, 0, publicKeyCredentialSource, authenticatorGetAssertion)
        writeCborableField(
            cg,
            FIELD_AUTHENTICATOR_GET_ASSERTION,
            authenticatorGetAssertion
        )
        // The source is wrapped for encoding, and fromCbor unwraps the decoded wrapper's
        // publicKeyCredentialSource.
        writeCborableField(
            cg,
            FIELD_PUBLIC_KEY_CREDENTIAL_SOURCE,
            AuthenticatorPublicKeyCredentialSource(publicKeyCredentialSource)
        )
        writeEndMap(cg)
    }

    companion object : Cborable.Creator<AuthenticatorGetAssertionRequest> {
        private const val TAG = "AuthenticatorGetAssertionRequest"
        private const val FIELD_AUTHENTICATOR_GET_ASSERTION = 1L
        private const val FIELD_PUBLIC_KEY_CREDENTIAL_SOURCE = 2L

        override fun fromCbor(cbor: ByteArray): AuthenticatorGetAssertionRequest? {
            return fromCbor(CborDecoder().createParser(cbor))
        }

        fun fromCbor(cp: CborParser): AuthenticatorGetAssertionRequest? {
            return try {
                var authenticatorGetAssertion: AuthenticatorGetAssertion? = null
                var publicKeyCredentialSource: PublicKeyCredentialSource? = null

                // The nested parsers are entered on their key's FIELD_NAME token. They consume the
                // whole nested map and leave the parser on its end token, so this loop's next
                // token is the following key or the outer map's end.
                while (!cp.nextToken().isStructEnd) {
                    if (cp.currentToken == CborTokenType.FIELD_NAME) {
                        when (cp.currentName()) {
                            FIELD_AUTHENTICATOR_GET_ASSERTION.toString() -> {
                                // skip key token: FIELD_NAME
                                authenticatorGetAssertion = AuthenticatorGetAssertion.fromCbor(cp)
                            }
                            FIELD_PUBLIC_KEY_CREDENTIAL_SOURCE.toString() -> {
                                // skip key token: FIELD_NAME
                                publicKeyCredentialSource = AuthenticatorPublicKeyCredentialSource
                                    .fromCbor(cp)?.publicKeyCredentialSource
                            }
                        }
                    }
                }
                // A nested parse that failed returns null and lands here, so a bad inner map makes
                // the whole request null instead of a partial one.
                check(authenticatorGetAssertion != null) { "authenticatorGetAssertion is null" }
                check(publicKeyCredentialSource != null) { "publicKeyCredentialSource is null" }
                AuthenticatorGetAssertionRequest(authenticatorGetAssertion, publicKeyCredentialSource)
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }
}
