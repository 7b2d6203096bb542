/*
 * Models the authenticatorGetAssertion request parameters and converts them to and from a CBOR map
 * keyed by the integers 1 to 9. Encoding writes the two required entries and then the optional
 * ones in ascending key order. It wraps each credential descriptor so that it can be written as a
 * CBOR object. Decoding walks the map's keys and hands nested values to the other message types'
 * parsers. Each of those parsers leaves the shared parser on its own closing token, so this loop
 * can read the next key. The two required entries are checked after the walk, and any failure
 * gives null.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken as CborTokenType
import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor

/**
 * Request Param of authenticatorGetAssertion
 *
 * @property rpId (required) relying party's identifier
 * @property clientDataHash (required) Hash of the ClientData contextual bindings
 * @property allowCredentialDescriptorList (optional) An array of PublicKeyCredentialDescriptor structures
 * @property authenticatorExtensionsInput (optional) CTAP AuthenticatorExtensionsInput structure
 * @property authenticatorOptions (optional) authenticator options
 * @property pinUvAuthParam (optional) PIN/UV auth parameter
 * @property pinUvAuthProtocol (optional) PIN/UV auth protocol version
 * @property enterpriseAttestation (optional) enterprise attestation value
 * @property attestationFormatsPreference (optional) preferred attestation formats
 */
class AuthenticatorGetAssertion(
    val rpId: String,
    val clientDataHash: ByteArray,
    val allowCredentialDescriptorList: List<PublicKeyCredentialDescriptor>? = null,
    val authenticatorExtensionsInput: AuthenticatorExtensionsInput? = null,
    val authenticatorOptions: AuthenticatorOptions? = null,
    val pinUvAuthParam: ByteArray? = null,
    val pinUvAuthProtocol: Int? = null,
    val enterpriseAttestation: Int? = null,
    val attestationFormatsPreference: List<String>? = null,
) : CborGenerator() {
    /**
     * Fields are written in key order 1 to 9, following CTAP's canonical CBOR ordering. A new
     * field must be inserted at its key's position.
     */
    override fun addCbor(cg: CborWriter) {
        // 2 required entries (rpId, clientDataHash) plus the optional ones
        writeStartMap(
            cg,
            2,
            allowCredentialDescriptorList,
            authenticatorExtensionsInput,
            authenticatorOptions,
            pinUvAuthParam,
            pinUvAuthProtocol,
            enterpriseAttestation,
            attestationFormatsPreference
        )
        writeStringField(cg, FIELD_RP_ID, rpId)
        writeBinaryField(cg, FIELD_CLIENT_DATA_HASH, clientDataHash)
        // Each descriptor is wrapped so that writeCborableArrayField can encode it. An absent list
        // stays null and is not turned into an empty list.
        val allowCredentialDescriptorList = allowCredentialDescriptorList?.let {
            it.map { descriptor ->
                AuthenticatorPublicKeyCredentialDescriptor(descriptor)
            }
        } ?: run { null }
        writeCborableArrayField(
            cg,
            FIELD_ALLOW_CRED_DESC_LIST,
            allowCredentialDescriptorList
        )
        writeCborableField(
            cg,
            FIELD_EXTENSIONS,
            authenticatorExtensionsInput
        )
        writeCborableField(
            cg,
            FIELD_OPTIONS,
            authenticatorOptions
        )
        writeBinaryField(cg, FIELD_PIN_AUTH, pinUvAuthParam)
        writeNumberField(cg, FIELD_PIN_PROTOCOL, pinUvAuthProtocol)
        writeNumberField(cg, FIELD_ENTERPRISE_ATTESTATION, enterpriseAttestation)
        writeStringArrayField(cg, FIELD_ATT_FORMATS_PREFER, attestationFormatsPreference)
        writeEndMap(cg)
    }

    companion object : Cborable.Creator<AuthenticatorGetAssertion> {
        private const val TAG = "AuthenticatorGetAssertion"
        /**
         * Keys are integers on the wire. The parser reports them as field names, so fromCbor
         * compares against their decimal text, such as "1" for rpId.
         */
        private const val FIELD_RP_ID = 0x01L
        private const val FIELD_CLIENT_DATA_HASH = 0x02L
        private const val FIELD_ALLOW_CRED_DESC_LIST = 0x03L
        private const val FIELD_EXTENSIONS = 0x04L
        private const val FIELD_OPTIONS = 0x05L
        private const val FIELD_PIN_AUTH = 0x06L
        private const val FIELD_PIN_PROTOCOL = 0x07L
        private const val FIELD_ENTERPRISE_ATTESTATION = 0x08L
        private const val FIELD_ATT_FORMATS_PREFER = 0x09L

        override fun fromCbor(cbor: ByteArray): AuthenticatorGetAssertion? {
            return fromCbor(CborDecoder().createParser(cbor))
        }

        /**
         * The parser arrives on the key's FIELD_NAME token, so the first nextToken moves onto the
         * array start. Each later token is an element start, which the descriptor parser reads
         * through. An empty array yields an empty list, while an absent key leaves the field null.
         */
        private fun parseAllowCredentialDescriptorList(cp: CborParser): ArrayList<PublicKeyCredentialDescriptor> {
            val list = ArrayList<PublicKeyCredentialDescriptor>()
            cp.nextToken() // Skip Token: START_ARRAY
            while (!cp.nextToken().isStructEnd) {
                // A descriptor that fails to decode comes back null and is dropped. A
                // three-element array with one bad entry gives a two-element list.
                AuthenticatorPublicKeyCredentialDescriptor.fromCbor(cp)?.pubKeyCredDescriptor?.let { list.add(it) }
            }
            return list
        }

        private fun parseAttFormatsPreferenceList(cp: CborParser): ArrayList<String> {
            val list = ArrayList<String>()
            cp.nextToken() // Skip Token: START_ARRAY
            // Each element's text is added until the array's end token. A non-string element is
            // added in its text form and is not rejected.
            while (!cp.nextToken().isStructEnd) {
                list.add(cp.text)
            }
            return list
        }

        fun fromCbor(cp: CborParser): AuthenticatorGetAssertion? {
            return try {
                var rpId: String? = null
                var clientDataHash: ByteArray? = null
                var allowCredentialDescriptorListFromCbor: List<PublicKeyCredentialDescriptor>? = null
                var authenticatorExtensionsInput: AuthenticatorExtensionsInput? = null
                var authenticatorOptions: AuthenticatorOptions? = null
                var pinUvAuthParam: ByteArray? = null
                var pinUvAuthProtocol: Int? = null
                var enterpriseAttestation: Int? = null
                var attestationFormatsPreference: List<String>? = null

                // The first token is the map's start and is skipped by the FIELD_NAME test. So are
                // scalar values under unknown keys. The loop ends at this map's own end token
                // because nested values are fully consumed by their parsers.
                while (!cp.nextToken().isStructEnd) {
                    if (cp.currentToken == CborTokenType.FIELD_NAME) {
                        when (cp.currentName()) {
                            FIELD_RP_ID.toString() -> {
                                // skip key token: FIELD_NAME
                                rpId = cp.nextTextValue()
                            }
                            FIELD_CLIENT_DATA_HASH.toString() -> {
                                // skip key token: FIELD_NAME
                                clientDataHash = CborGenerator.nextBinaryValue(cp)
                            }
                            FIELD_ALLOW_CRED_DESC_LIST.toString() -> {
                                allowCredentialDescriptorListFromCbor =
                                    parseAllowCredentialDescriptorList(cp)
                            }
                            FIELD_EXTENSIONS.toString() -> {
                                // The extension parser starts on this key's FIELD_NAME token and
                                // returns with the parser on the extension map's end token, ready
                                // for the next key.
                                authenticatorExtensionsInput =
                                    AuthenticatorExtensionsInput.fromCbor(cp)
                            }
                            FIELD_OPTIONS.toString() -> {
                                authenticatorOptions = AuthenticatorOptions.fromCbor(cp)
                            }
                            FIELD_PIN_AUTH.toString() -> {
                                pinUvAuthParam = CborGenerator.nextBinaryValue(cp)
                            }
                            FIELD_PIN_PROTOCOL.toString() -> {
                                // The number is narrowed to Int. A missing or non-numeric value
                                // leaves null.
                                pinUvAuthProtocol = nextNumberValue(cp)?.toInt()
                            }
                            FIELD_ENTERPRISE_ATTESTATION.toString() -> {
                                enterpriseAttestation = nextNumberValue(cp)?.toInt()
                            }
                            FIELD_ATT_FORMATS_PREFER.toString() -> {
                                attestationFormatsPreference = parseAttFormatsPreferenceList(cp)
                            }
                        }
                    }
                }
                // check throws IllegalStateException when a required key is missing or its value
                // was unreadable. For example, a map with only key 2 is refused, and the catch
                // turns that into null. The check also lets the compiler treat both values as
                // non-null.
                check(rpId != null) { "rpId is null" }
                check(clientDataHash != null) {"clientDataHash is null"}
                AuthenticatorGetAssertion(
                    rpId,
                    clientDataHash,
                    allowCredentialDescriptorListFromCbor,
                    authenticatorExtensionsInput,
                    authenticatorOptions,
                    pinUvAuthParam,
                    pinUvAuthProtocol,
                    enterpriseAttestation,
                    attestationFormatsPreference
                )
            } catch (e: Exception) {
                // Every failure, including a missing required field, is logged and returned as
                // null.
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }
}
