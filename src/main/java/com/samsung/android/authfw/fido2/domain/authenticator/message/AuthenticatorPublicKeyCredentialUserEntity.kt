/*
 * Converts a WebAuthn user entity to and from a CBOR map with the keys id, displayName, icon and
 * name. addCbor writes the wrapped user's fields. The companion's fromCbor reads them back in any
 * order and requires all of them but icon. It logs and returns null when the map is incomplete or
 * malformed.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity

class AuthenticatorPublicKeyCredentialUserEntity constructor(val user : PublicKeyCredentialUserEntity) : CborGenerator() {
    companion object : Cborable.Creator<AuthenticatorPublicKeyCredentialUserEntity> {
        private const val TAG = "AuthenticatorPublicKeyCredentialUserEntity"

        private const val FIELD_NAME_ID = "id"
        private const val FIELD_NAME_DISPLAY_NAME = "displayName"
        private const val FIELD_NAME_ICON = "icon"
        private const val FIELD_NAME_NAME = "name"

        override fun fromCbor(cbor : ByteArray) : AuthenticatorPublicKeyCredentialUserEntity? =
            fromCbor(CBORFactory().createParser(cbor))

        /**
         * Works like the credential source reader: tokens are read until the first closing one,
         * and the last value of a repeated key wins.
         */
        fun fromCbor(cp : CBORParser) : AuthenticatorPublicKeyCredentialUserEntity? {
            var userId: ByteArray? = null
            var displayName: String? = null
            var name: String? = null
            var icon: String? = null
            var publicKeyUserEntity: AuthenticatorPublicKeyCredentialUserEntity? = null

            try {
                while (!cp.nextToken().isStructEnd) {
                    val key = cp.currentName()
                    when (key) {
                        FIELD_NAME_ID -> userId = nextBinaryValue(cp)
                        FIELD_NAME_DISPLAY_NAME -> displayName = cp.nextTextValue()
                        FIELD_NAME_ICON -> icon = cp.nextTextValue()
                        FIELD_NAME_NAME -> name = cp.nextTextValue()
                    }
                }
                // A missing id, displayName or name throws here and ends in the catch, so the
                // method returns null; a missing icon is allowed.
                publicKeyUserEntity = AuthenticatorPublicKeyCredentialUserEntity(PublicKeyCredentialUserEntity(
                    userId ?: throw IllegalStateException("id is null"),
                    displayName ?: throw IllegalStateException("displayName is null"),
                    icon,
                    name ?: throw IllegalStateException("name is null")
                ))
            } catch (e : Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
            }

            return publicKeyUserEntity
        }
    }

    /**
     * Fields go out as id, icon, name, displayName, an order fromCbor does not rely on, since it
     * matches keys by name.
     */
    override fun addCbor(cg: CBORGenerator) = with(user) {
        writeStartMap(cg, 3, icon)
        writeBinaryField(cg, FIELD_NAME_ID, id)
        writeStringField(cg, FIELD_NAME_ICON, icon)
        writeStringField(cg, FIELD_NAME_NAME, name)
        writeStringField(cg, FIELD_NAME_DISPLAY_NAME, displayName)
        writeEndMap(cg)
    }
}
