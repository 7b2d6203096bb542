package com.samsung.android.authfw.fido2.domain.authenticator.message

import c2.b_2
import c2.d_2
import c2.f_2
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRpEntity

class AuthenticatorPublicKeyCredentialRpEntity(
        val rp : PublicKeyCredentialRpEntity
) : CborGenerator() {

    companion object : Cborable.Creator<AuthenticatorPublicKeyCredentialRpEntity> {
        private const val TAG = "AuthenticatorPublicKeyCredentialRpEntity"
        private const val FIELD_NAME_ID = "id"
        private const val FIELD_NAME_ICON = "icon"
        private const val FIELD_NAME_NAME = "name"

        override fun fromCbor(cbor: ByteArray): AuthenticatorPublicKeyCredentialRpEntity? {
            val parser = b_2().J0(cbor)
            return fromCbor(parser)
        }

        /**
         * Parses an RP entity map. Only name is required; id and icon may stay null.
         */
        fun fromCbor(cp: f_2): AuthenticatorPublicKeyCredentialRpEntity? {
            var id: String? = null
            var icon: String? = null
            var name: String? = null

            try {
                while(!cp.Q().f) {
                    when (cp.k()) {
                        FIELD_NAME_ID -> id = cp.P()
                        FIELD_NAME_ICON -> icon = cp.P()
                        FIELD_NAME_NAME -> name = cp.P()
                    }
                }
                // A missing name throws here, and the catch below logs the failure and returns
                // null.
                if (name == null) throw IllegalStateException("name is null") // required
                val rp = PublicKeyCredentialRpEntity(id = id, icon = icon, name = name)
                return AuthenticatorPublicKeyCredentialRpEntity(rp = rp)

            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : " + e.message)
            }
            return null
        }
    }

    override fun addCbor(cg: d_2) {
        // The fixed count of 1 covers name, and icon and id are passed in as the nullable fields.
        writeStartMap(cg, 1, rp.icon, rp.id)
        run {
            // Keys are written as id, icon, then name. This matches CTAP2 canonical order: shorter
            // keys first, and then "icon" before "name".
            writeStringField(cg, FIELD_NAME_ID, rp.id)
            writeStringField(cg, FIELD_NAME_ICON, rp.icon)
            writeStringField(cg, FIELD_NAME_NAME, rp.name)
        }
        writeEndMap(cg)
    }
}
