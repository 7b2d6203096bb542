/*
 * Encodes a make-credential request for an authenticator as CBOR and decodes one back. addCbor
 * writes the command value 1, then a map keyed by the integers 1 to 11. Along the way it converts
 * the shared rp, user, parameter and descriptor types into their Authenticator wrappers so each
 * can write itself. The companion's fromCbor walks the map token by token, handing nested values
 * to the wrappers' own fromCbor methods and to the private list parsers. It then requires the four
 * mandatory fields, and any exception or missing field is logged and yields null.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken as CborTokenType

import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRpEntity
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity

/**
 * The first four parameters are the ones fromCbor requires; the rest default to null.
 */
class AuthenticatorMakeCredential(
    val clientDataHash: ByteArray,
    val rp: PublicKeyCredentialRpEntity,
    val user: PublicKeyCredentialUserEntity,
    val credTypesAndPubKeyAlgs: List<PublicKeyCredentialParameters>,
    val excludeCredentialDescriptorList: List<PublicKeyCredentialDescriptor>? = null,
    val authenticatorExtensionsInput: AuthenticatorExtensionsInput? = null,
    val authenticatorOptions: AuthenticatorOptions? = null,
    val pinUvAuthParam: ByteArray? = null,
    val pinUvAuthProtocol: Int? = null,
    val enterpriseAttestation: Int? = null,
    val attestationFormatsPreference: List<String>? = null
) : CborGenerator() {
    /**
     * The command value goes out before the map. The map header is written before any field, and
     * writeEndMap closes it after the last one.
     */
    override fun addCbor(cg: CborWriter) {
        writeCommand(cg, 1) // make credential command
        // 4 is the count of mandatory fields; the rest are the optional fields.
        writeStartMap(
            cg,
            4,
            excludeCredentialDescriptorList,
            authenticatorExtensionsInput,
            authenticatorOptions,
            pinUvAuthParam,
            pinUvAuthProtocol,
            enterpriseAttestation,
            attestationFormatsPreference
        ) // optional field

        // Build a map.
        writeBinaryField(cg, FIELD_CLIENT_DATA_HASH, clientDataHash)
        // rp and user are written through wrapper objects built on the spot, so their encoding is
        // defined by the wrapper classes rather than by the shared entity classes.
        writeCborableField(cg, FIELD_PUB_KEY_CRED_RP_ENTITY, AuthenticatorPublicKeyCredentialRpEntity(rp))
        writeCborableField(cg, FIELD_PUB_KEY_CRED_USER_ENTITY, AuthenticatorPublicKeyCredentialUserEntity(user))
        // Each parameter entry is wrapped one to one, so a list of two algorithms gives a
        // two-element array.
        writeCborableArrayField(cg, FIELD_PUB_KEY_CRED_PARAMS_LIST, credTypesAndPubKeyAlgs.map { AuthenticatorPublicKeyCredentialParameters(it) })
        // The safe call keeps a null exclude list null instead of mapping it, while an empty list
        // maps to an empty list.
        writeCborableArrayField(cg, FIELD_EXCLUDE_LIST, excludeCredentialDescriptorList?.map { AuthenticatorPublicKeyCredentialDescriptor(it) }) // optional
        writeCborableField(cg, FIELD_EXTENSIONS, authenticatorExtensionsInput) // optional
        writeCborableField(cg, FIELD_OPTIONS, authenticatorOptions) // optional
        writeBinaryField(cg, FIELD_PIN_AUTH, pinUvAuthParam) // optional
        writeNumberField(cg, FIELD_PIN_PROTOCOL, pinUvAuthProtocol) // optional
        writeNumberField(cg, FIELD_ENTERPRISE_ATTESTATION, enterpriseAttestation)
        writeStringArrayField(cg, FIELD_ATT_FORMATS_PREFER, attestationFormatsPreference) // optional

        writeEndMap(cg)
    }

    companion object : Cborable.Creator<AuthenticatorMakeCredential> {
        private const val TAG = "AuthenticatorMakeCredential"

        private const val FIELD_CLIENT_DATA_HASH = 1L
        private const val FIELD_PUB_KEY_CRED_RP_ENTITY = 2L
        private const val FIELD_PUB_KEY_CRED_USER_ENTITY = 3L
        private const val FIELD_PUB_KEY_CRED_PARAMS_LIST = 4L
        private const val FIELD_EXCLUDE_LIST = 5L
        private const val FIELD_EXTENSIONS = 6L
        private const val FIELD_OPTIONS = 7L
        private const val FIELD_PIN_AUTH = 8L
        private const val FIELD_PIN_PROTOCOL = 9L
        private const val FIELD_ENTERPRISE_ATTESTATION = 10L
        private const val FIELD_ATT_FORMATS_PREFER = 11L

        override fun fromCbor(cbor: ByteArray): AuthenticatorMakeCredential? {
            return fromCbor(CborDecoder().createParser(cbor))
        }

        fun fromCbor(cp: CborParser): AuthenticatorMakeCredential? {
            var clientDataHash: ByteArray? = null
            var rp: PublicKeyCredentialRpEntity? = null
            var user: PublicKeyCredentialUserEntity? = null
            var credTypesAndPubKeyAlgs: List<PublicKeyCredentialParameters>? = null
            var excludeCredentialDescriptorList: List<PublicKeyCredentialDescriptor>? = null
            var authenticatorExtensionsInput: AuthenticatorExtensionsInput? = null
            var authenticatorOptions: AuthenticatorOptions? = null
            var pinUvAuthParam: ByteArray? = null
            var pinUvAuthProtocol: Int? = null
            var enterpriseAttestation: Int? = null
            var attestationFormatsPreference: List<String>? = null

            try {
                // Only FIELD_NAME tokens are examined, so the map start and scalar values of
                // unknown keys do nothing. If the input ends early, nextToken returns null, which
                // throws and lands in the catch.
                while (!cp.nextToken().isStructEnd) {
                    if (cp.currentToken == CborTokenType.FIELD_NAME) {
                        // Map keys are the field numbers as strings; unknown keys are ignored.
                        when (cp.currentName()) {
                            FIELD_CLIENT_DATA_HASH.toString() -> {
                                clientDataHash = nextBinaryValue(cp)
                            }
                            FIELD_PUB_KEY_CRED_RP_ENTITY.toString() -> {
                                // If the nested parse fails it returns null and rp stays null. The
                                // mandatory check below then throws, so one bad rp map makes the
                                // whole request null.
                                rp = AuthenticatorPublicKeyCredentialRpEntity.fromCbor(cp)?.rp
                            }
                            FIELD_PUB_KEY_CRED_USER_ENTITY.toString() -> {
                                user = AuthenticatorPublicKeyCredentialUserEntity.fromCbor(cp)?.user
                            }
                            FIELD_PUB_KEY_CRED_PARAMS_LIST.toString() -> {
                                credTypesAndPubKeyAlgs = parseAllowedCredentialTypesAndPubKeyAlgs(cp)
                            }
                            FIELD_EXCLUDE_LIST.toString() -> {
                                excludeCredentialDescriptorList = parseExcludeCredentialDescriptorList(cp)
                            }
                            FIELD_EXTENSIONS.toString() -> {
                                authenticatorExtensionsInput = AuthenticatorExtensionsInput.fromCbor(cp)
                            }
                            FIELD_OPTIONS.toString() -> {
                                authenticatorOptions = AuthenticatorOptions.fromCbor(cp)
                            }
                            FIELD_PIN_AUTH.toString() -> {
                                pinUvAuthParam = nextBinaryValue(cp)
                            }
                            FIELD_PIN_PROTOCOL.toString() -> {
                                // A null number leaves the field null; otherwise the Number is
                                // narrowed to Int, so a protocol value of 2 is stored as 2.
                                pinUvAuthProtocol = nextNumberValue(cp)?.toInt()
                            }
                            FIELD_ENTERPRISE_ATTESTATION.toString() -> {
                                enterpriseAttestation = nextNumberValue(cp)?.toInt()
                            }
                            FIELD_ATT_FORMATS_PREFER.toString() -> {
                                attestationFormatsPreference = parseAttestationFormatsPreferenceList(cp)
                            }
                        }
                    }
                }

                // Fields 1 to 4 are mandatory. The optional ones are passed on as found, null when
                // their key was absent, and a repeated key keeps its last value.
                val clientDataHashValue: ByteArray = clientDataHash ?: throw IllegalStateException("clientDataHash is null")
                val rpValue: PublicKeyCredentialRpEntity = rp ?: throw IllegalStateException("rp is null")
                val userValue: PublicKeyCredentialUserEntity = user ?: throw IllegalStateException("user is null")
                val credTypesAndPubKeyAlgsValue: List<PublicKeyCredentialParameters> = credTypesAndPubKeyAlgs ?: throw IllegalStateException("credTypesAndPubKeyAlgs is null")

                return AuthenticatorMakeCredential(
                    clientDataHashValue,
                    rpValue,
                    userValue,
                    credTypesAndPubKeyAlgsValue,
                    excludeCredentialDescriptorList,
                    authenticatorExtensionsInput,
                    authenticatorOptions,
                    pinUvAuthParam,
                    pinUvAuthProtocol,
                    enterpriseAttestation,
                    attestationFormatsPreference
                )
            } catch (e: Exception) {
                // Parser errors and missing mandatory fields are logged with their message and
                // reported as null, so callers must check the result.
                Logger.w(TAG, "parse failed : ${e.message}")
                return null
            }
        }

        /**
         * The first nextToken moves from the field name onto the array start, and each loop step
         * then lands on an element's opening token for the nested fromCbor to read. An element
         * that parses to null is skipped, so an array of three where one fails yields two entries.
         * An empty array ends at once with an empty list.
         */
        private fun parseAllowedCredentialTypesAndPubKeyAlgs(p: CborParser): List<PublicKeyCredentialParameters> {
            val credParamList = mutableListOf<PublicKeyCredentialParameters>()
            p.nextToken() // Start ARRAY
            while (!p.nextToken().isStructEnd) {
                val authenticatorCredParams = AuthenticatorPublicKeyCredentialParameters.fromCbor(p) ?: continue
                credParamList.add(authenticatorCredParams.pubKeyCredParams)
            }
            return credParamList
        }

        /**
         * Takes the text of each token up to the array's end, so an array of "packed" and "none"
         * yields those two strings in order. An empty array gives an empty list, not null.
         */
        private fun parseAttestationFormatsPreferenceList(p: CborParser): List<String> {
            val attestationFormatsPreferenceList = mutableListOf<String>()
            p.nextToken() // Start ARRAY
            while (!p.nextToken().isStructEnd) {
                attestationFormatsPreferenceList.add(p.text)
            }

            return attestationFormatsPreferenceList
        }

        /**
         * Follows the same walk as the parameter list: step onto the array start, then hand each
         * element to the descriptor wrapper's fromCbor. Elements that come back null are dropped,
         * and the walk stops at the closing token.
         */
        private fun parseExcludeCredentialDescriptorList(p: CborParser): List<PublicKeyCredentialDescriptor> {
            val descriptorList = mutableListOf<PublicKeyCredentialDescriptor>()
            p.nextToken() // Start ARRAY
            while (!p.nextToken().isStructEnd) {
                val authenticatorDescriptor = AuthenticatorPublicKeyCredentialDescriptor.fromCbor(p) ?: continue
                descriptorList.add(authenticatorDescriptor.pubKeyCredDescriptor)
            }
            return descriptorList
        }
    }
}
