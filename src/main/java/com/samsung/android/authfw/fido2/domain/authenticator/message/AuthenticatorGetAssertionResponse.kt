/*
 * Encodes and decodes an authenticator's get-assertion reply as a CBOR map keyed by the integers 1
 * to 10. addCbor writes the entries in ascending key order. It wraps the shared credential and
 * user dictionaries in their authenticator-side forms. The companion's fromCbor walks the map
 * token by token, unwraps those same wrappers and rebuilds the object. Only authData and signature
 * are required, and any parse failure yields null instead of an exception.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity

/**
 * authData and signature are the only properties with no default and must be non-null; every other
 * property defaults to null.
 */
class AuthenticatorGetAssertionResponse(
    val credential: PublicKeyCredentialDescriptor? = null,
    val authData: ByteArray,
    val signature: ByteArray,
    val user: PublicKeyCredentialUserEntity? = null,
    val numberOfCredentials: Int? = null,
    val userSelected: Boolean? = null,
    val largeBlobKey: ByteArray? = null,
    val extensions: AuthenticationExtensionsClientOutputs? = null,
    val epAtt: Boolean? = null,
    val attStmt: AttestationStatementFormat? = null
) : CborGenerator() {
    override fun addCbor(writer: CBORGenerator) {
        // The optional values go to writeStartMap after the 2, while authData and signature, which
        // are never null, are not passed in this list.
        writeStartMap(
            writer,
            2,
            credential,
            user,
            numberOfCredentials,
            userSelected,
            largeBlobKey,
            extensions,
            epAtt,
            attStmt
        )
        // credential and user are wrapped so that they are written through their
        // authenticator-side CBOR forms, not the shared dictionary types.
        writeCborableField(writer, FIELD_CREDENTIAL, credential?.let { AuthenticatorPublicKeyCredentialDescriptor(it) })
        writeBinaryField(writer, FIELD_AUTH_DATA, authData)
        writeBinaryField(writer, FIELD_SIGNATURE, signature)
        writeCborableField(writer, FIELD_PUB_KEY_CRED_USER_ENTITY, user?.let { AuthenticatorPublicKeyCredentialUserEntity(it) })
        writeNumberField(writer, FIELD_NUM_OF_CREDENTIALS, numberOfCredentials)
        writeBooleanField(writer, FIELD_USER_SELECTED, userSelected)
        writeBinaryField(writer, FIELD_LARGE_BLOB_KEY, largeBlobKey)
        writeCborableField(writer, FIELD_EXTENSIONS, extensions)
        writeBooleanField(writer, FIELD_EP_ATT, epAtt)
        writeCborableField(writer, FIELD_ATT_STMT, attStmt)
        writeEndMap(writer)
    }

    /**
     * As the Cborable.Creator, the companion lets callers decode through the class name itself.
     */
    companion object : Cborable.Creator<AuthenticatorGetAssertionResponse> {
        /**
         * Creates a fresh parser over the whole byte array, positioned before its first token.
         */
        override fun fromCbor(bytes: ByteArray): AuthenticatorGetAssertionResponse? =
            fromCbor(CBORFactory().createParser(bytes))

        /**
         * On a fresh parser the first token is START_OBJECT, which is not a struct end, so the
         * loop goes on into the entries. Each property starts as null so that keys absent from the
         * input stay unset.
         */
        fun fromCbor(parser: CBORParser): AuthenticatorGetAssertionResponse? {
            var credential: PublicKeyCredentialDescriptor? = null
            var authData: ByteArray? = null
            var signature: ByteArray? = null
            var user: PublicKeyCredentialUserEntity? = null
            var numberOfCredentials: Int? = null
            var userSelected: Boolean? = null
            var largeBlobKey: ByteArray? = null
            var extensions: AuthenticationExtensionsClientOutputs? = null
            var epAtt: Boolean? = null
            var attStmt: AttestationStatementFormat? = null

            return try {
                // Reading stops at the first END_OBJECT or END_ARRAY token this loop sees.
                while (!(parser.nextToken().isStructEnd)) {
                    when (parser.currentToken()) {
                        JsonToken.FIELD_NAME -> {
                            val fieldName = parser.currentName()
                            // The CBOR parser reports integer map keys as text, so key 2 arrives
                            // as the name "2". A key that appears twice keeps its later value, and
                            // keys outside 1 to 10 match no branch.
                            when (fieldName) {
                                "1" -> {
                                    credential = AuthenticatorPublicKeyCredentialDescriptor.fromCbor(
                                        parser
                                    )?.pubKeyCredDescriptor
                                }
                                "2" -> {
                                    authData = nextBinaryValue(parser)
                                }
                                "3" -> {
                                    signature = nextBinaryValue(parser)
                                }
                                "4" -> {
                                    user = AuthenticatorPublicKeyCredentialUserEntity.fromCbor(parser)?.user
                                }
                                "5" -> {
                                    numberOfCredentials = nextNumberValue(parser)?.toInt()
                                }
                                "6" -> {
                                    userSelected = parser.nextBooleanValue()
                                }
                                "7" -> {
                                    largeBlobKey = nextBinaryValue(parser)
                                }
                                "8" -> {
                                    extensions = AuthenticationExtensionsClientOutputs.fromCbor(parser)
                                }
                                "9" -> {
                                    epAtt = parser.nextBooleanValue()
                                }
                                "10" -> {
                                    // Key 10 is always read as the packed attestation format,
                                    // whatever the payload holds.
                                    attStmt = parseAttestationStatementFormat(parser)
                                }
                            }
                        }
                        else -> {}
                    }
                }
                // A missing authData or signature makes error throw IllegalStateException, which
                // the catch below turns into a logged warning and a null result.
                return AuthenticatorGetAssertionResponse(
                    credential,
                    authData ?: error("authData is null"),
                    signature ?: error("signature is null"),
                    user,
                    numberOfCredentials,
                    userSelected,
                    largeBlobKey,
                    extensions,
                    epAtt,
                    attStmt
                )
            } catch (e: Exception) {
                // Any exception from this parser or the nested readers stops here, so callers see
                // only null.
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }

        private fun parseAttestationStatementFormat(parser: CBORParser): AttestationStatementFormat? {
            return AttestationStatementFormatPacked.fromCbor(parser)
        }

        /**
         * These are the integer keys used when writing; the parser matches the same numbers by
         * their string forms, such as "1".
         */
        private const val FIELD_CREDENTIAL = 1L
        private const val FIELD_AUTH_DATA = 2L
        private const val FIELD_SIGNATURE = 3L
        private const val FIELD_PUB_KEY_CRED_USER_ENTITY = 4L
        private const val FIELD_NUM_OF_CREDENTIALS = 5L
        private const val FIELD_USER_SELECTED = 6L
        private const val FIELD_LARGE_BLOB_KEY = 7L
        private const val FIELD_EXTENSIONS = 8L
        private const val FIELD_EP_ATT = 9L
        private const val FIELD_ATT_STMT = 10L

        /**
         * This tag labels the parse-failure warning.
         */
        private const val TAG = "AuthenticatorGetAssertionResult"
    }
}
