/*
 * Carries a get-assertion response's extra values, signCount and an optional dvcKeyHandle, as a
 * CBOR map and parses them back. addCbor writes both fields between writeStartMap and writeEndMap.
 * fromCbor walks tokens until the map closes and keeps the two recognised fields. It returns null
 * with a logged warning when signCount is absent or parsing throws.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed.message

import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
import com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable

class AuthenticatorGetAssertionResponseCustomParam(
    val signCount: Long,
    val dvcKeyHandle: ByteArray? = null
) : CborGenerator() {

    override fun addCbor(writer: CBORGenerator) {
        // The base size of 1 counts signCount, and dvcKeyHandle is also handed to writeStartMap.
        writeStartMap(writer, 1, dvcKeyHandle)
        writeNumberField(writer, FIELD_NAME_SIGN_COUNT, signCount)
        writeBinaryField(writer, FIELD_NAME_DVC_KEY_HANDLE, dvcKeyHandle)
        writeEndMap(writer)
    }

    companion object : Cborable.Creator<AuthenticatorGetAssertionResponseCustomParam> {

        private const val TAG = "AuthenticatorMakeCredentialCommandCustomParam"

        private const val FIELD_NAME_SIGN_COUNT = "signCount"

        private const val FIELD_NAME_DVC_KEY_HANDLE = "dvcKeyHandle"

        override fun fromCbor(cbor: ByteArray): AuthenticatorGetAssertionResponseCustomParam? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        /**
         * Reads field names until the closing token and passes over any other name. A missing
         * dvcKeyHandle stays null.
         */
        fun fromCbor(parser: CBORParser): AuthenticatorGetAssertionResponseCustomParam? {
            return try {
                var signCount: Number? = null
                var dvcKeyHandle: ByteArray? = null
                while (!parser.nextToken().isStructEnd) {
                    if (parser.currentToken() == JsonToken.FIELD_NAME) {
                        when (parser.currentName()) {
                            FIELD_NAME_SIGN_COUNT -> {
                                signCount = nextNumberValue(parser)
                            }
                            FIELD_NAME_DVC_KEY_HANDLE -> dvcKeyHandle = nextBinaryValue(parser)
                        }
                    }
                }
                // signCount!! throws when the field never appeared, and the catch turns that into
                // null. A stored number of any width is converted to Long here.
                AuthenticatorGetAssertionResponseCustomParam(
                    signCount = signCount!!.toLong(),
                    dvcKeyHandle = dvcKeyHandle
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }
}
