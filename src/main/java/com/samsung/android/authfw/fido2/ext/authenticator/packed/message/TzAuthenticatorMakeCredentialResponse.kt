/*
 * Carries the TrustZone result of makeCredential as an integer-keyed CBOR map and converts it in
 * both directions. addCbor writes fmt, authData and attStmt, then epAtt, largeBlobKey and
 * extensions from nullable properties, then the custom parameter under 0xf0. fromCbor matches
 * decimal key strings, keeps each recognised value in a local and requires fmt, authData, attStmt
 * and customParam. A missing required field or any parse exception is logged and yields null.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed.message

import com.fasterxml.jackson.core.JsonToken

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormat
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormatPacked
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticationExtensionsClientOutputs
import com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
import com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable

internal class TzAuthenticatorMakeCredentialResponse(
    val fmt: String,
    val authData: ByteArray,
    val attStmt: AttestationStatementFormat,
    val epAtt: Boolean? = null,
    val largeBlobKey: ByteArray? = null,
    val extensions: AuthenticationExtensionsClientOutputs? = null,
    val customParam: AuthenticatorMakeCredentialResponseCustomParam,
) : CborGenerator() {
    override fun addCbor(cg: CBORGenerator) {
        writeStartMap(cg, 3, attStmt, epAtt, largeBlobKey, extensions)
        // The encoded format string is taken from attStmt.fmt, not from the fmt property, so the
        // constructor's fmt argument does not change what is written.
        writeStringField(cg, FIELD_FMT, attStmt.fmt.value)
        writeBinaryField(cg, FIELD_AUTH_DATA, authData)
        writeCborableField(cg, FIELD_ATT_STMT, attStmt)
        // epAtt, largeBlobKey and extensions default to null in the constructor, and the writer
        // receives them as they are.
        writeBooleanField(cg, FIELD_EP_ATT, epAtt)
        writeBinaryField(cg, FIELD_LARGE_BLOB_KEY, largeBlobKey)
        writeCborableField(cg, FIELD_EXTENSIONS, extensions)
        writeCborableField(cg, FIELD_CUSTOM_PARAM, customParam)
        writeEndMap(cg)
    }

    companion object : Cborable.Creator<TzAuthenticatorMakeCredentialResponse> {
        private const val TAG = "TzAuthenticatorMakeCredentialResult"
        private const val FIELD_FMT = 0x01.toLong()
        private const val FIELD_AUTH_DATA = 0x02.toLong()
        private const val FIELD_ATT_STMT = 0x03.toLong()
        private const val FIELD_EP_ATT = 0x04.toLong()
        private const val FIELD_LARGE_BLOB_KEY = 0x05.toLong()
        private const val FIELD_EXTENSIONS = 0x06.toLong()
        private const val FIELD_CUSTOM_PARAM = 0xf0.toLong()

        override fun fromCbor(cbor: ByteArray): TzAuthenticatorMakeCredentialResponse? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        fun fromCbor(cp: CBORParser): TzAuthenticatorMakeCredentialResponse? {
            return try {
                var fmt: String? = null
                var authData: ByteArray? = null
                // The attestation statement is only read through the packed-format parser, so the
                // decoded attStmt is always an AttestationStatementFormatPacked.
                var attStmt: AttestationStatementFormatPacked? = null
                var epAtt: Boolean? = null
                var largeBlobKey: ByteArray? = null
                var extensions: AuthenticationExtensionsClientOutputs? = null
                var customParam: AuthenticatorMakeCredentialResponseCustomParam? = null

                while (!cp.nextToken().isStructEnd) {
                    if (cp.currentToken() != JsonToken.FIELD_NAME) continue
                    when (cp.currentName()) {
                        FIELD_FMT.toString() ->
                            fmt = cp.nextTextValue()
                        FIELD_AUTH_DATA.toString() ->
                            authData = nextBinaryValue(cp)
                        FIELD_ATT_STMT.toString() ->
                            attStmt = AttestationStatementFormatPacked.fromCbor(cp)
                        FIELD_EP_ATT.toString() ->
                            epAtt = cp.nextBooleanValue()
                        FIELD_LARGE_BLOB_KEY.toString() ->
                            largeBlobKey = nextBinaryValue(cp)
                        FIELD_EXTENSIONS.toString() ->
                            extensions = AuthenticationExtensionsClientOutputs.fromCbor(cp)
                        FIELD_CUSTOM_PARAM.toString() ->
                            customParam = AuthenticatorMakeCredentialResponseCustomParam.fromCbor(cp)
                    }
                }
                // Only these four fields are required. epAtt, largeBlobKey and extensions stay
                // null when their keys are absent.
                checkNotNull(fmt) { "fmt is null" }
                checkNotNull(authData) { "authData is null" }
                checkNotNull(attStmt) { "attStmt is null" }
                checkNotNull(customParam) { "customParam is null" }
                TzAuthenticatorMakeCredentialResponse(fmt, authData, attStmt, epAtt, largeBlobKey, extensions, customParam)
            } catch (e: Exception) {
                // Any exception, whether from the parser, a nested fromCbor or a failed check,
                // ends here and becomes null.
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }
}
