/*
 * Carries a make-credential response's extra values as a CBOR map and parses them back. addCbor
 * writes signCount, credentialId and userKeyHandle, then the optional dvcKeyHandle, between
 * writeStartMap and writeEndMap. The companion's fromCbor reads field names until the map closes
 * and keeps each recognised value in a nullable local. It builds the object only if all three
 * required fields were present; otherwise, or on any parser error, it logs a warning and returns
 * null.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed.message

import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
import com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable

class AuthenticatorMakeCredentialResponseCustomParam(
    val signCount: Long,
    val credentialId: ByteArray,
    val userKeyHandle: ByteArray,
    val dvcKeyHandle: ByteArray? = null
) : CborGenerator() {

    override fun addCbor(writer: CBORGenerator) {
        // The size of 3 counts the required fields, and dvcKeyHandle is also handed to
        // writeStartMap.
        writeStartMap(writer, 3, dvcKeyHandle)

        writeNumberField(writer, FIELD_NAME_SIGN_COUNT, signCount)
        writeBinaryField(writer, FIELD_NAME_CREDENTIAL_ID, credentialId)
        writeBinaryField(writer, FIELD_NAME_USER_KEY_HANDLE, userKeyHandle)

        writeBinaryField(writer, FIELD_NAME_DVC_KEY_HANDLE, dvcKeyHandle)
        writeEndMap(writer)
    }

    companion object : Cborable.Creator<AuthenticatorMakeCredentialResponseCustomParam> {

        private const val TAG = "AuthenticatorMakeCredentialResponseCustomParam"
        private const val FIELD_NAME_SIGN_COUNT = "signCount"
        private const val FIELD_NAME_CREDENTIAL_ID = "credentialId"
        private const val FIELD_NAME_USER_KEY_HANDLE = "userKeyHandle"
        private const val FIELD_NAME_DVC_KEY_HANDLE = "dvcKeyHandle"

        /**
         * Builds a new CBORFactory parser over the bytes on each call and delegates to the parser
         * overload.
         */
        override fun fromCbor(cbor: ByteArray): AuthenticatorMakeCredentialResponseCustomParam? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        fun fromCbor(parser: CBORParser): AuthenticatorMakeCredentialResponseCustomParam? {
            return try {
                var signCount: Number? = null
                var credentialId: ByteArray? = null
                var userKeyHandle: ByteArray? = null
                var dvcKeyHandle: ByteArray? = null
                // The loop exits at the first struct-end token, which for a flat map is its
                // END_OBJECT. Names other than these four fall through the when untouched.
                while (!parser.nextToken().isStructEnd) {
                    if (parser.currentToken() == JsonToken.FIELD_NAME) {
                        when (parser.currentName()) {
                            FIELD_NAME_SIGN_COUNT -> {
                                signCount = nextNumberValue(parser)
                            }
                            FIELD_NAME_CREDENTIAL_ID -> {
                                credentialId = nextBinaryValue(parser)
                            }
                            FIELD_NAME_USER_KEY_HANDLE -> userKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_DVC_KEY_HANDLE -> dvcKeyHandle = nextBinaryValue(parser)
                        }
                    }
                }
                // For example, input holding only signCount and credentialId fails at
                // userKeyHandle!!, and the caught exception makes the result null.
                AuthenticatorMakeCredentialResponseCustomParam(
                    signCount = signCount!!.toLong(),
                    credentialId = credentialId!!,
                    userKeyHandle = userKeyHandle!!,
                    dvcKeyHandle = dvcKeyHandle
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }
}
