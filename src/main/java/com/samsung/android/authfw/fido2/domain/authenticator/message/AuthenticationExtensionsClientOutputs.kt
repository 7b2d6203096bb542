/*
 * Holds the client extension outputs carried in an attestation object, of which only devicePubKey
 * is read or written, as a CBOR map.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

class AuthenticationExtensionsClientOutputs(
    val devicePubKey: AuthenticationExtensionsDevicePublicKeyOutputs? = null
) : CborGenerator() {
    companion object : Cborable.Creator<AuthenticationExtensionsClientOutputs> {
        private const val TAG = "AuthenticationExtensionsClientInputs"

        private const val FIELD_NAME_DEVICE_PUB_KEY = "devicePubKey"

        override fun fromCbor(cbor: ByteArray): AuthenticationExtensionsClientOutputs? {
            val parbor = CBORFactory()
            return fromCbor(parbor.createParser(cbor))
        }

        fun fromCbor(cp: CBORParser): AuthenticationExtensionsClientOutputs? {
            var inputs: AuthenticationExtensionsDevicePublicKeyOutputs? = null

            return try {
                while (!cp.nextToken().isStructEnd) {
                    // Only FIELD_NAME tokens are matched, so value tokens and unknown names are
                    // passed over. An empty map, or one without devicePubKey, still yields an
                    // object whose devicePubKey is null.
                    if (cp.currentToken() == JsonToken.FIELD_NAME) {
                        when (cp.currentName()) {
                            FIELD_NAME_DEVICE_PUB_KEY -> {
                                inputs = AuthenticationExtensionsDevicePublicKeyOutputs.fromCbor(cp)
                            }
                        }
                    }
                }
                AuthenticationExtensionsClientOutputs(inputs)
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }

    override fun addCbor(cg: CBORGenerator) {
        // No field is always written; devicePubKey is the only optional entry handed to
        // writeStartMap.
        writeStartMap(cg, 0, devicePubKey)
        writeCborableField(cg, FIELD_NAME_DEVICE_PUB_KEY, devicePubKey)
        writeEndMap(cg)
    }
}
