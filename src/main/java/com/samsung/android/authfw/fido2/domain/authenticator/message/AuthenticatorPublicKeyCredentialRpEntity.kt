/*
 * Wraps a PublicKeyCredentialRpEntity and converts it to and from a CBOR map with keys id, icon
 * and name. fromCbor requires only name and lets id and icon stay null. addCbor passes
 * writeStartMap a base of 1 along with icon and id, then writes id, icon and name in that order.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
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
            val parser = CBORFactory().createParser(cbor)
            return fromCbor(parser)
        }

        fun fromCbor(cp: CBORParser): AuthenticatorPublicKeyCredentialRpEntity? {
            var id: String? = null
            var icon: String? = null
            var name: String? = null

            try {
                while(!cp.nextToken().isStructEnd) {
                    // Unrecognized keys match no branch and are passed over; a repeated key keeps
                    // its last value.
                    when (cp.currentName()) {
                        FIELD_NAME_ID -> id = cp.nextTextValue()
                        FIELD_NAME_ICON -> icon = cp.nextTextValue()
                        FIELD_NAME_NAME -> name = cp.nextTextValue()
                    }
                }
                // Only name is checked; id and icon may be null in the resulting entity.
                if (name == null) throw IllegalStateException("name is null") // required
                val rp = PublicKeyCredentialRpEntity(id = id, icon = icon, name = name)
                return AuthenticatorPublicKeyCredentialRpEntity(rp = rp)

            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : " + e.message)
            }
            return null
        }
    }

    override fun addCbor(cg: CBORGenerator) {
        // The base count of 1 stands for name, which is always present; icon and id are the fields
        // passed alongside it that may be null.
        writeStartMap(cg, 1, rp.icon, rp.id)
        run {
            // Keys go out as id, icon, name: the shorter key first, and icon before name because
            // equal-length keys compare bytewise.
            writeStringField(cg, FIELD_NAME_ID, rp.id)
            writeStringField(cg, FIELD_NAME_ICON, rp.icon)
            writeStringField(cg, FIELD_NAME_NAME, rp.name)
        }
        writeEndMap(cg)
    }
}
