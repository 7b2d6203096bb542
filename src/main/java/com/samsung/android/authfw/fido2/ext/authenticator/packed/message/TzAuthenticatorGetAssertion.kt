/*
 * Encodes and decodes a get-assertion command as a CBOR map with integer keys. The map carries a
 * wrapped AuthenticatorGetAssertion, a PIN/UV auth parameter, a protocol number and a custom
 * parameter under key 0xF0. addCbor writes a command value and then the map entries in ascending
 * key order. The companion's fromCbor reads the same keys back into local slots and rebuilds the
 * object. Decoding passes over unknown keys, but it logs a warning and returns null when a
 * required entry is absent or any step throws.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed.message

import com.fasterxml.jackson.core.JsonToken as CborTokenType
import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorExtensionsInput
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertion
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorOptions
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorPublicKeyCredentialDescriptor
import com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
import com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable

/**
 * pinUvAuthParam and pinUvAuthProtocol are held here as non-null values; fromCbor also passes the
 * same decoded values into the wrapped AuthenticatorGetAssertion, so both places refer to one
 * source.
 */
internal class TzAuthenticatorGetAssertion(
    val aga: AuthenticatorGetAssertion,
    val pinUvAuthParam: ByteArray,
    val pinUvAuthProtocol: Int,
    val customParam: AuthenticatorGetAssertionCommandCustomParam
) : CborGenerator() {
    override fun addCbor(cg: CborWriter) {
        // Called before writeStartMap, so whatever writeCommand emits for 2 comes ahead of the
        // map.
        writeCommand(cg, 2)

        // The count 3 matches the entries written outside the list that follows (rpId,
        // clientDataHash, customParam); the other written values are passed alongside it, so
        // adding a field means updating one side or the other.
        writeStartMap(
            cg,
            3,
            aga.allowCredentialDescriptorList,
            aga.authenticatorExtensionsInput,
            aga.authenticatorOptions,
            pinUvAuthParam,
            pinUvAuthProtocol
        )

        writeStringField(cg, FIELD_RP_ID, aga.rpId)
        writeBinaryField(cg, FIELD_CLIENT_DATA_HASH, aga.clientDataHash)
        // Each domain descriptor is wrapped in AuthenticatorPublicKeyCredentialDescriptor before
        // writing; a null list stays null rather than becoming an empty array.
        writeCborableArrayField(cg, FIELD_ALLOW_CRED_DESC_LIST, aga.allowCredentialDescriptorList?.map { AuthenticatorPublicKeyCredentialDescriptor(it) })
        writeCborableField(cg, FIELD_EXTENSIONS, aga.authenticatorExtensionsInput)
        writeCborableField(cg, FIELD_OPTIONS, aga.authenticatorOptions)
        writeBinaryField(cg, FIELD_PIN_AUTH, pinUvAuthParam)
        writeNumberField(cg, FIELD_PIN_PROTOCOL, pinUvAuthProtocol)

        // Key 0xF0 (240) lies outside the 0x01–0x07 range and is written last, so keys stay in
        // ascending order.
        writeCborableField(cg, FIELD_CUSTOM_PARAM, customParam)

        writeEndMap(cg)
    }

    companion object : Cborable.Creator<TzAuthenticatorGetAssertion> {
        private const val TAG = "TzAuthenticatorGetAssertion"
        private const val FIELD_RP_ID = 0x01L
        private const val FIELD_CLIENT_DATA_HASH = 0x02L
        private const val FIELD_ALLOW_CRED_DESC_LIST = 0x03L
        private const val FIELD_EXTENSIONS = 0x04L
        private const val FIELD_OPTIONS = 0x05L
        private const val FIELD_PIN_AUTH = 0x06L
        private const val FIELD_PIN_PROTOCOL = 0x07L
        private const val FIELD_CUSTOM_PARAM = 0xF0L
        /**
         * Collects descriptors until the parser reaches an end-of-structure token; an entry whose
         * fromCbor returns null is dropped, so an array of unreadable items yields an empty list,
         * not null.
         */
        private fun parseAllowCredentialDescriptorList(f: CborParser): ArrayList<PublicKeyCredentialDescriptor> {
            val list = arrayListOf<PublicKeyCredentialDescriptor>()
            while (!f.nextToken().isStructEnd) {
                AuthenticatorPublicKeyCredentialDescriptor.fromCbor(f)?.let { list.add(it.pubKeyCredDescriptor) }
            }

            return list
        }

        override fun fromCbor(cbor: ByteArray): TzAuthenticatorGetAssertion? = fromCbor(CborDecoder().createParser(cbor))

        fun fromCbor(cp: CborParser): TzAuthenticatorGetAssertion? {
            return try {
                var rpId: String? = null
                var clientDataHash: ByteArray? = null
                var allowCredentialDescriptorList: ArrayList<PublicKeyCredentialDescriptor>? = null
                var extensions: AuthenticatorExtensionsInput? = null
                var options: AuthenticatorOptions? = null
                var pinUvAuthParam: ByteArray? = null
                var pinUvAuthProtocol: Int? = null
                var customParam: AuthenticatorGetAssertionCommandCustomParam? = null
                var aga: TzAuthenticatorGetAssertion? = null

                while (!cp.nextToken().isStructEnd) {
                    // Only key tokens are matched here; every other token is skipped, because each
                    // branch consumes its own value through the parser.
                    if (cp.currentToken != CborTokenType.FIELD_NAME) continue
                    // Keys are compared as the decimal strings of the Long constants, so key 0xF0
                    // must arrive as the name "240"; a key that matches no branch is ignored.
                    when (cp.currentName()) {
                        FIELD_RP_ID.toString() -> rpId = cp.nextTextValue()
                        FIELD_CLIENT_DATA_HASH.toString() -> clientDataHash = nextBinaryValue(cp)
                        FIELD_ALLOW_CRED_DESC_LIST.toString() -> allowCredentialDescriptorList = parseAllowCredentialDescriptorList(cp)
                        FIELD_EXTENSIONS.toString() -> extensions = AuthenticatorExtensionsInput.fromCbor(cp)
                        FIELD_OPTIONS.toString() -> options = AuthenticatorOptions.fromCbor(cp)
                        FIELD_PIN_AUTH.toString() -> pinUvAuthParam = nextBinaryValue(cp)
                        FIELD_PIN_PROTOCOL.toString() -> pinUvAuthProtocol = nextNumberValue(cp)?.toInt()
                        FIELD_CUSTOM_PARAM.toString() -> customParam = AuthenticatorGetAssertionCommandCustomParam.fromCbor(cp)
                    }
                }
                // checkNotNull throws IllegalStateException and smart-casts rpId and
                // clientDataHash; the three elvis throws below do the same for the PIN/UV values
                // and customParam, so every missing required key ends in the catch.
                checkNotNull(rpId) { "rpId is null" }
                checkNotNull(clientDataHash) { "clientDataHash is null" }
                aga = TzAuthenticatorGetAssertion(AuthenticatorGetAssertion(rpId, clientDataHash, allowCredentialDescriptorList, extensions, options, pinUvAuthParam, pinUvAuthProtocol), pinUvAuthParam
                    ?: throw IllegalStateException("pinUvAuthParam param is null"), pinUvAuthProtocol
                    ?: throw IllegalStateException("pinUvAuthProtocol param is null"), customParam
                    ?: throw IllegalStateException("custom param is null"))
                aga
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : " + e.message)
                null
            }
        }
    }
}
