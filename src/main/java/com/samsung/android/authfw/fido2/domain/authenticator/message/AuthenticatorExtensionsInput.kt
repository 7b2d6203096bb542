/*
 * Holds the hmac-secret extension input, which is either a boolean create flag or salt bytes, and
 * converts it to and from a CBOR map. Both values use the single "hmac-secret" key, so init allows
 * at most one of them. fromCbor collects the values first and then builds the object through the
 * constructor, so a rule broken by the input surfaces as an exception and fromCbor returns null.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken as CborTokenType
import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import java.security.InvalidParameterException

class AuthenticatorExtensionsInput(
    val hmacCreateSecret: Boolean? = null,
    val hmacGetSecret: ByteArray? = null,
) : CborGenerator() {

    init {
        // Both values would be written under the same key. A decoded map that gives the key a
        // boolean and then bytes sets both and is rejected here.
        if (hmacCreateSecret != null && hmacGetSecret != null) {
            throw InvalidParameterException("HmacCreateSecret and HmacGetSecret are exist together")
        }
        // Only 32 or 64 bytes pass. A 48-byte salt throws, and inside fromCbor that throw becomes
        // a null result.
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

    companion object : Cborable.Creator<AuthenticatorExtensionsInput> {
        private const val TAG = "AuthenticatorExtensionsInput"
        private const val FIELD_NAME_HMAC_SECRET = "hmac-secret"

        override fun fromCbor(cbor: ByteArray): AuthenticatorExtensionsInput? {
            return fromCbor(CborDecoder().createParser(cbor))
        }

        fun fromCbor(cp: CborParser): AuthenticatorExtensionsInput? {
            return try {
                var hmacCreateSecret: Boolean? = null
                var hmacGetSecret: ByteArray? = null

                // The first token read is the map's start, and its name is not the key. The loop
                // therefore works on a fresh parser and on one a caller left at its own key. The
                // loop stops at the first end token, leaving the parser on the map's close.
                while (!cp.nextToken().isStructEnd) {
                    if (cp.currentName() == FIELD_NAME_HMAC_SECRET) {
                        val t = cp.nextToken()
                        // a boolean value is the create flag, anything else the salt bytes
                        if (t.isBoolean) {
                            hmacCreateSecret = t == CborTokenType.VALUE_TRUE
                        } else {
                            hmacGetSecret = cp.binaryValue
                        }
                    }
                }
                AuthenticatorExtensionsInput(hmacCreateSecret, hmacGetSecret)
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }
}
