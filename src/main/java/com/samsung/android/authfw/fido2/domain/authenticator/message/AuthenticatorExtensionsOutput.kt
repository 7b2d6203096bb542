/*
 * Carries the hmac-secret extension output, either a boolean flag or secret bytes, and converts it
 * to and from a CBOR map. The rules in init are the same as for the input: the two values share
 * one key, so at most one may be set, and the bytes must be 32 or 64 long. Decoding reads the map
 * into local variables and then runs the constructor, so input that breaks a rule returns null
 * rather than a partly checked object.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken as CborTokenType
import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import java.security.InvalidParameterException

class AuthenticatorExtensionsOutput(
    val hmacCreateSecret: Boolean? = null,
    val hmacGetSecret: ByteArray? = null,
) : CborGenerator() {

    init {
        // Both values go under "hmac-secret", so a map whose key appears once as a boolean and
        // once as bytes is refused.
        if (hmacCreateSecret != null && hmacGetSecret != null) {
            throw InvalidParameterException("HmacCreateSecret and HmacGetSecret are exist together")
        }
        // 32 or 64 bytes are accepted. Any other length, for example 16, throws.
        if (hmacGetSecret != null && hmacGetSecret.size !in listOf(32, 64)) {
            throw InvalidParameterException("HmacGetSecret size invalid: ${hmacGetSecret.size}")
        }
    }

    override fun addCbor(cg: CborWriter) {
        writeStartMap(cg, 0, hmacCreateSecret, hmacGetSecret)
        writeBooleanField(cg, FIELD_NAME_HMAC_SECRET, hmacCreateSecret)
        writeBinaryField(cg, FIELD_NAME_HMAC_SECRET, hmacGetSecret)
        writeEndMap(cg)
    }

    companion object : Cborable.Creator<AuthenticatorExtensionsOutput> {
        private const val TAG = "AuthenticatorExtensionsInput"
        private const val FIELD_NAME_HMAC_SECRET = "hmac-secret"

        override fun fromCbor(cbor: ByteArray): AuthenticatorExtensionsOutput? {
            return fromCbor(CborDecoder().createParser(cbor))
        }

        fun fromCbor(cp: CborParser): AuthenticatorExtensionsOutput? {
            return try {
                var hmacCreateSecret: Boolean? = null
                var hmacGetSecret: ByteArray? = null

                // The first token is the map's start, which has no matching name. Scalar values
                // under other keys are passed over because their name differs. The loop ends at
                // the first end token.
                while (!cp.nextToken().isStructEnd) {
                    if (cp.currentName() == FIELD_NAME_HMAC_SECRET) {
                        val t = cp.nextToken()
                        // a boolean value is the create flag, anything else the secret bytes
                        if (t.isBoolean) {
                            hmacCreateSecret = t == CborTokenType.VALUE_TRUE
                        } else {
                            hmacGetSecret = cp.binaryValue
                        }
                    }
                }
                AuthenticatorExtensionsOutput(hmacCreateSecret, hmacGetSecret)
            } catch (e: Exception) {
                // A failure from a wrong value type or from the init checks is logged and returned
                // as null.
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }
}
