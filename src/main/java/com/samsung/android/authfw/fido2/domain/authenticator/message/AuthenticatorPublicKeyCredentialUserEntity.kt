package com.samsung.android.authfw.fido2.domain.authenticator.message

import c2.b_2
import c2.d_2
import c2.f_2

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity

/**
 * CBOR form of a PublicKeyCredentialUserEntity, where icon is the only optional member.
 */
class AuthenticatorPublicKeyCredentialUserEntity constructor(val user : PublicKeyCredentialUserEntity) : CborGenerator() {
    companion object : Cborable.Creator<AuthenticatorPublicKeyCredentialUserEntity> {
        private const val TAG = "AuthenticatorPublicKeyCredentialUserEntity"

        private const val FIELD_NAME_ID = "id"
        private const val FIELD_NAME_DISPLAY_NAME = "displayName"
        private const val FIELD_NAME_ICON = "icon"
        private const val FIELD_NAME_NAME = "name"

        override fun fromCbor(cbor : ByteArray) : AuthenticatorPublicKeyCredentialUserEntity? =
            fromCbor(b_2().J0(cbor))

        /**
         * Returns null after logging a warning when id, displayName or name is missing, or on any
         * parse error. Keys may come in any order, and a repeated key keeps its last value.
         */
        fun fromCbor(cp : f_2) : AuthenticatorPublicKeyCredentialUserEntity? {
            var userId: ByteArray? = null
            var displayName: String? = null
            var name: String? = null
            var icon: String? = null
            var publicKeyUserEntity: AuthenticatorPublicKeyCredentialUserEntity? = null

            try {
                while (!cp.Q().f) {
                    val key = cp.k()
                    when (key) {
                        FIELD_NAME_ID -> userId = cp.nextBinaryValue()
                        FIELD_NAME_DISPLAY_NAME -> displayName = cp.P()
                        FIELD_NAME_ICON -> icon = cp.P()
                        FIELD_NAME_NAME -> name = cp.P()
                    }
                }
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
     * The write order differs from the read order, which is harmless because fromCbor matches
     * fields by key.
     */
    override fun addCbor(cg: d_2) = with(user) {
        writeStartMap(cg, 3, icon)
        writeBinaryField(cg, FIELD_NAME_ID, id)
        writeStringField(cg, FIELD_NAME_ICON, icon)
        writeStringField(cg, FIELD_NAME_NAME, name)
        writeStringField(cg, FIELD_NAME_DISPLAY_NAME, displayName)
        writeEndMap(cg)
    }
}
