/*
 * Wraps a PublicKeyCredentialDescriptor for the authenticator message layer, converting it to and
 * from a CBOR map with keys id, type and transports. The companion's fromCbor collects those keys
 * from the parser, insists on type and id, and builds the descriptor. addCbor writes the same
 * three fields back through the CborGenerator helpers, passing writeStartMap a base size of 2
 * together with the transports list.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor

class AuthenticatorPublicKeyCredentialDescriptor(
        val pubKeyCredDescriptor: PublicKeyCredentialDescriptor
) : CborGenerator() {

    companion object : Cborable.Creator<AuthenticatorPublicKeyCredentialDescriptor> {
        private const val TAG = "AuthenticatorPublicKeyCredentialDescriptor"

        private const val FIELD_NAME_TYPE = "type"
        private const val FIELD_NAME_ID = "id"
        private const val FIELD_NAME_TRANSPORTS = "transports"

        override fun fromCbor(cbor : ByteArray) : AuthenticatorPublicKeyCredentialDescriptor? {
            val parser = CBORFactory().createParser(cbor)
            return fromCbor(parser)
        }

        fun fromCbor(cp : CBORParser) : AuthenticatorPublicKeyCredentialDescriptor? {
            var type: String? = null
            var id : ByteArray? = null
            var transports : ArrayList<String>? = null

            try {
                while (!cp.nextToken().isStructEnd) {
                    when (cp.currentName()) {
                        FIELD_NAME_TYPE -> type = cp.nextTextValue()
                        FIELD_NAME_ID -> id = nextBinaryValue(cp)
                        // The first nextToken() steps onto the array start, and the inner loop
                        // then adds each element's text until the array end. Example: ["usb",
                        // "nfc"] gives a two-item list, an empty array gives an empty list, and a
                        // missing key leaves transports null.
                        FIELD_NAME_TRANSPORTS -> {
                            // A repeated transports key starts a new list, so the last occurrence
                            // wins.
                            transports = ArrayList()
                            cp.nextToken()
                            while (!cp.nextToken().isStructEnd) {
                                transports?.add(cp.text)
                            }
                        }
                        else -> continue // ignore
                    }
                }
                // Both throws land in the catch below, so a descriptor without type or id comes
                // back as null with the message logged.
                if (type == null) throw IllegalStateException("type is null")
                if (id == null) throw IllegalStateException("id is null")

                val pubKeyCredDescriptor = PublicKeyCredentialDescriptor(
                        type= type.orEmpty(), id = id, transports = transports
                )
                return AuthenticatorPublicKeyCredentialDescriptor(
                        pubKeyCredDescriptor = pubKeyCredDescriptor
                )

            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : " + e.message)
            }
            return null
        }
    }

    override fun addCbor(cg: CBORGenerator) {
        // The base count of 2 stands for id and type; transports, which may be null, is handed
        // over alongside it.
        writeStartMap(cg, 2, pubKeyCredDescriptor.transports)
        run {
            // id, type, then transports: CTAP2 canonical order puts the shorter key first.
            writeBinaryField(
                    cg, FIELD_NAME_ID, pubKeyCredDescriptor.id
            )
            writeStringField(
                    cg, FIELD_NAME_TYPE, pubKeyCredDescriptor.type
            )
            writeStringArrayField(
                    cg, FIELD_NAME_TRANSPORTS, pubKeyCredDescriptor.transports
            )
        }
        writeEndMap(cg)
    }
}
