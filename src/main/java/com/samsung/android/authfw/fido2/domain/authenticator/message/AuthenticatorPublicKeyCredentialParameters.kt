/*
 * Wraps a PublicKeyCredentialParameters so it can be read from or written as a two-entry CBOR map
 * of alg and type. fromCbor requires both keys and narrows the parsed algorithm number to a Long.
 * addCbor always writes both fields, alg first.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters

class AuthenticatorPublicKeyCredentialParameters(
        val pubKeyCredParams: PublicKeyCredentialParameters
) : CborGenerator() {

    companion object : Cborable.Creator<AuthenticatorPublicKeyCredentialParameters> {
        private const val TAG = "AuthenticatorPublicKeyCredentialParameters"

        private const val FIELD_NAME_TYPE = "type"
        private const val FIELD_NAME_ALGORITHM = "alg"

        override fun fromCbor(cbor: ByteArray): AuthenticatorPublicKeyCredentialParameters? {
            val parser = CBORFactory().createParser(cbor)
            return fromCbor(parser)
        }

        /**
         * Keys other than type and alg match no branch and leave both values untouched; a repeated
         * key keeps its last value.
         */
        fun fromCbor(cp: CBORParser): AuthenticatorPublicKeyCredentialParameters? {
            var type: String? = null
            var alg: Number? = null

            try {
                while(!cp.nextToken().isStructEnd) {
                    when (cp.currentName()) {
                        FIELD_NAME_TYPE -> type = cp.nextTextValue()
                        // alg stays a Number until the descriptor is built, where toLong() gives
                        // the stored value; an identifier such as -7 comes through unchanged.
                        FIELD_NAME_ALGORITHM -> alg = nextNumberValue(cp)
                    }
                }
                // A missing key throws into the catch below, so the method logs "type is null" or
                // "alg is null" and returns null.
                if (type == null) throw IllegalStateException("type is null")
                if (alg == null) throw IllegalStateException("alg is null")

                val pubKeyCredParams = PublicKeyCredentialParameters(
                        type = type, alg = alg.toLong()
                )
                return AuthenticatorPublicKeyCredentialParameters(pubKeyCredParams = pubKeyCredParams)

            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : " + e.message)
            }
            return null
        }
    }

    override fun addCbor(cg: CBORGenerator) {
        // Size 2 fits because both fields are always written. alg goes before type, the shorter
        // key first, as in the descriptor's encoding.
        writeStartMap(cg, 2)
        run{
            writeNumberField(cg, FIELD_NAME_ALGORITHM, pubKeyCredParams.alg)
            writeStringField(cg, FIELD_NAME_TYPE, pubKeyCredParams.type)
        }
        writeEndMap(cg)
    }
}
