/*
 * Encodes and decodes a get-assertion response as a CBOR map keyed 0x01 to 0x0A plus 0xF0. The map
 * holds the credential, authenticator data, signature and a custom parameter, along with seven
 * optional members. addCbor writes the entries in ascending key order and first wraps the domain
 * credential and user in their CBOR forms. The companion's fromCbor reads the keys into locals,
 * checks the four required ones and builds the object. Attestation statements are always decoded
 * as the packed format, and any decode failure is logged and turned into null.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed.message

import com.fasterxml.jackson.core.JsonToken as CborTokenType
import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormat
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormatPacked
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticationExtensionsClientOutputs
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorPublicKeyCredentialDescriptor
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorPublicKeyCredentialUserEntity
import com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
import com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable

/**
 * Only credential, authData, signature and customParam are required; the other seven default to
 * null so callers can leave them out.
 */
internal class TzAuthenticatorGetAssertionResponse(
    val credential: PublicKeyCredentialDescriptor,
    val authData: ByteArray,
    val signature: ByteArray,
    val user: PublicKeyCredentialUserEntity? = null,
    val numberOfCredentials: Int? = null,
    val userSelected: Boolean? = null,
    val largeBlobKey: ByteArray? = null,
    val extensions: AuthenticationExtensionsClientOutputs? = null,
    val epAtt: Boolean? = null,
    val attStmt: AttestationStatementFormat? = null,
    val customParam: AuthenticatorGetAssertionResponseCustomParam
) : CborGenerator() {

    override fun addCbor(cg: CborWriter) {
        // The 4 matches the entries written outside the list (credential, authData, signature,
        // customParam); the seven optional values are passed alongside it.
        writeStartMap(cg, 4, user, numberOfCredentials, userSelected, largeBlobKey, extensions, epAtt, attStmt)

        writeCborableField(cg, FIELD_CREDENTIAL, AuthenticatorPublicKeyCredentialDescriptor(credential))
        writeBinaryField(cg, FIELD_AUTH_DATA, authData)
        writeBinaryField(cg, FIELD_SIGNATURE, signature)
        // user is wrapped only when present; a null user passes null straight to
        // writeCborableField.
        writeCborableField(cg, FIELD_PUB_KEY_CRED_USER_ENTITY, user?.let { AuthenticatorPublicKeyCredentialUserEntity(it) })

        writeNumberField(cg, FIELD_NUM_OF_CREDENTIALS, numberOfCredentials)
        writeBooleanField(cg, FIELD_USER_SELECTED, userSelected)
        writeBinaryField(cg, FIELD_LARGE_BLOB_KEY, largeBlobKey)
        writeCborableField(cg, FIELD_EXTENSIONS, extensions)
        writeBooleanField(cg, FIELD_EP_ATT, epAtt)
        writeCborableField(cg, FIELD_ATT_STMT, attStmt)
        // Key 0xF0 (240) comes after 0x0A (10), so keys stay in ascending order.
        writeCborableField(cg, FIELD_CUSTOM_PARAM, customParam)

        writeEndMap(cg)
    }

    companion object : Cborable.Creator<TzAuthenticatorGetAssertionResponse> {
        private const val TAG = "TzAuthenticatorGetAssertionResult"
        private const val FIELD_CREDENTIAL = 0x01L
        private const val FIELD_AUTH_DATA = 0x02L
        private const val FIELD_SIGNATURE = 0x03L
        private const val FIELD_PUB_KEY_CRED_USER_ENTITY = 0x04L
        private const val FIELD_NUM_OF_CREDENTIALS = 0x05L
        private const val FIELD_USER_SELECTED = 0x06L
        private const val FIELD_LARGE_BLOB_KEY = 0x07L
        private const val FIELD_EXTENSIONS = 0x08L
        private const val FIELD_EP_ATT = 0x09L
        private const val FIELD_ATT_STMT = 0x0AL
        private const val FIELD_CUSTOM_PARAM = 0xF0L

        /**
         * The format is not inspected: the result is whatever
         * AttestationStatementFormatPacked.fromCbor returns, which may be null.
         */
        private fun parseAttestationStatementFormat(f: CborParser): AttestationStatementFormat? = AttestationStatementFormatPacked.fromCbor(f)

        override fun fromCbor(cbor: ByteArray): TzAuthenticatorGetAssertionResponse? = fromCbor(CborDecoder().createParser(cbor))

        fun fromCbor(cp: CborParser): TzAuthenticatorGetAssertionResponse? {
            return try {
                var credential: PublicKeyCredentialDescriptor? = null
                var authDataBytes: ByteArray? = null
                var signature: ByteArray? = null
                var user: PublicKeyCredentialUserEntity? = null
                var numberOfCredentials: Int? = null
                var userSelected: Boolean? = null
                var largeBlobKey: ByteArray? = null
                var extensions: AuthenticationExtensionsClientOutputs? = null
                var epAtt: Boolean? = null
                var attStmt: AttestationStatementFormat? = null
                var customParam: AuthenticatorGetAssertionResponseCustomParam? = null
                var aga: TzAuthenticatorGetAssertionResponse? = null

                while (!cp.nextToken().isStructEnd) {
                    if (cp.currentToken != CborTokenType.FIELD_NAME) continue
                    when (cp.currentName()) {
                        // Credential and user are read through their CBOR wrappers and then
                        // unwrapped; a null wrapper leaves the local null, which the required
                        // check below rejects for credential.
                        FIELD_CREDENTIAL.toString() -> credential = AuthenticatorPublicKeyCredentialDescriptor.fromCbor(cp)?.pubKeyCredDescriptor
                        FIELD_AUTH_DATA.toString() -> authDataBytes = nextBinaryValue(cp)
                        FIELD_SIGNATURE.toString() -> signature = nextBinaryValue(cp)
                        FIELD_PUB_KEY_CRED_USER_ENTITY.toString() ->
                            user = AuthenticatorPublicKeyCredentialUserEntity.fromCbor(cp)?.user
                        // toInt narrows the decoded Number, so a value outside Int range is
                        // truncated rather than rejected.
                        FIELD_NUM_OF_CREDENTIALS.toString() -> numberOfCredentials = nextNumberValue(cp)?.toInt()
                        // Jackson's nextBooleanValue returns null when the next token is not a
                        // boolean, which leaves the field absent.
                        FIELD_USER_SELECTED.toString() -> userSelected = cp.nextBooleanValue()
                        FIELD_LARGE_BLOB_KEY.toString() -> largeBlobKey = nextBinaryValue(cp)
                        FIELD_EXTENSIONS.toString() -> extensions = AuthenticationExtensionsClientOutputs.fromCbor(cp)
                        FIELD_EP_ATT.toString() -> epAtt = cp.nextBooleanValue()
                        FIELD_ATT_STMT.toString() -> attStmt = parseAttestationStatementFormat(cp)
                        FIELD_CUSTOM_PARAM.toString() -> customParam = AuthenticatorGetAssertionResponseCustomParam.fromCbor(cp)
                    }
                }

                // A missing required entry throws IllegalStateException through checkNotNull,
                // which the catch below handles; the checks also smart-cast the locals to non-null
                // for the constructor.
                checkNotNull(credential) { "credential is null" }
                checkNotNull(authDataBytes) { "authData is null" }
                checkNotNull(signature) { "signature is null" }
                checkNotNull(customParam) { "customParam is null" }
                aga = TzAuthenticatorGetAssertionResponse(
                    credential,
                    authDataBytes,
                    signature,
                    user,
                    numberOfCredentials,
                    userSelected,
                    largeBlobKey,
                    extensions,
                    epAtt,
                    attStmt,
                    customParam
                )
                aga
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : " + e.message)
                null
            }
        }
    }
}
