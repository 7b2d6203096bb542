/*
 * Converts a stored credential source to and from a CBOR map keyed by text field names. addCbor
 * writes every field of the wrapped PublicKeyCredentialSource, type included, through the
 * CborGenerator helpers. The companion's fromCbor reads such a map back in any key order, requires
 * every field except icon, and drops the type. A failed or incomplete parse is logged and gives
 * null rather than throwing, so callers must check the result.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource

class AuthenticatorPublicKeyCredentialSource constructor(val publicKeyCredentialSource : PublicKeyCredentialSource) : CborGenerator() {
    companion object : Cborable.Creator<AuthenticatorPublicKeyCredentialSource> {
        private const val TAG = "AuthenticatorPublicKeyCredentialSource"

        private const val FIELD_NAME_ID = "id"
        private const val FIELD_NAME_KEYHANDLE = "keyHandle"
        private const val FIELD_NAME_RPID = "rpId"
        private const val FIELD_NAME_USERHANDLE = "userHandle"
        private const val FIELD_NAME_DISPLAYNAME = "displayName"
        private const val FIELD_NAME_ICON = "icon"
        private const val FIELD_NAME_NAME = "name"
        private const val FIELD_NAME_SIGNCOUNTER = "signCounter"
        private const val FIELD_NAME_TYPE = "type"

        /**
         * Each call makes a new CBORFactory and parser over the bytes and hands them to the parser
         * overload.
         */
        override fun fromCbor(cbor : ByteArray) : AuthenticatorPublicKeyCredentialSource? =
            fromCbor(CBORFactory().createParser(cbor))

        /**
         * Reads fields until the first closing token. On a fresh parser the first token is the map
         * start, which has no name and so matches no key. A repeated key keeps its last value.
         */
        fun fromCbor(cp : CBORParser) : AuthenticatorPublicKeyCredentialSource? {
            var keyId: ByteArray? = null
            var keyHandle: ByteArray? = null
            var rpId: String? = null
            var userHandle: ByteArray? = null
            var displayName: String? = null
            var icon: String? = null
            var name: String? = null
            var counter: Number? = null
            var publickKeyCredentialSource: AuthenticatorPublicKeyCredentialSource? = null

            try {
                // If the input ends before the map closes, nextToken gives null and this call
                // throws, which the catch below turns into a null result.
                while (!cp.nextToken().isStructEnd) {
                    val key = cp.currentName()
                    when (key) {
                        FIELD_NAME_ID -> keyId = nextBinaryValue(cp)
                        FIELD_NAME_KEYHANDLE -> keyHandle = nextBinaryValue(cp)
                        FIELD_NAME_RPID -> rpId = cp.nextTextValue()
                        FIELD_NAME_USERHANDLE -> userHandle = nextBinaryValue(cp)
                        FIELD_NAME_DISPLAYNAME -> displayName = cp.nextTextValue()
                        FIELD_NAME_ICON -> icon = cp.nextTextValue()
                        FIELD_NAME_NAME -> name = cp.nextTextValue()
                        FIELD_NAME_SIGNCOUNTER -> counter = nextNumberValue(cp)
                        // The type is read past but not kept
                        FIELD_NAME_TYPE -> cp.nextTextValue()
                    }
                }

                // Every field but icon is required: a missing one throws here, is caught, and the
                // method returns null instead of a partly filled source.
                publickKeyCredentialSource = AuthenticatorPublicKeyCredentialSource(PublicKeyCredentialSource(
                    keyId ?: throw IllegalStateException("id is null"),
                    keyHandle ?: throw IllegalStateException("keyHandle is null"),
                    rpId ?: throw IllegalStateException("rpId is null"),
                    userHandle ?: throw IllegalStateException("userHandle is null"),
                    displayName ?: throw IllegalStateException("displayName is null"),
                    icon,
                    name ?: throw IllegalStateException("name is null"),
                    counter?.toLong() ?: throw IllegalStateException("signCounter is null")
                ))
            } catch (e : Exception) {
                // Only the message is logged; the exception itself is not rethrown.
                Logger.w(TAG, "parse failed : ${e.message}")
            }

            return publickKeyCredentialSource
        }
    }

    /**
     * Keys are written in one fixed order, but fromCbor matches them by name, so that order is not
     * needed to read the map back.
     */
    override fun addCbor(cg: CBORGenerator) = with(publicKeyCredentialSource) {
        writeStartMap(cg, 0, credentialId, keyHandle, rpId, userHandle, displayName, icon, name, signCounter, type)
        writeBinaryField(cg, FIELD_NAME_ID, credentialId)
        writeBinaryField(cg, FIELD_NAME_KEYHANDLE, keyHandle)
        writeStringField(cg, FIELD_NAME_RPID, rpId)
        writeBinaryField(cg, FIELD_NAME_USERHANDLE, userHandle)
        writeStringField(cg, FIELD_NAME_DISPLAYNAME, displayName)
        writeStringField(cg, FIELD_NAME_ICON, icon)
        writeStringField(cg, FIELD_NAME_NAME, name)
        writeNumberField(cg, FIELD_NAME_SIGNCOUNTER, signCounter)
        writeStringField(cg, FIELD_NAME_TYPE, type)
        writeEndMap(cg)
    }
}
