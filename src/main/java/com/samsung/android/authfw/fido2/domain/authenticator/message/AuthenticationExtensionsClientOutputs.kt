package com.samsung.android.authfw.fido2.domain.authenticator.message

import c1.m_2

import c2.b_2
import c2.d_2
import c2.f_2

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

/**
 * Client extension outputs. devicePubKey is the only extension handled.
 */
class AuthenticationExtensionsClientOutputs(
    val devicePubKey: AuthenticationExtensionsDevicePublicKeyOutputs? = null
) : CborGenerator() {
    companion object : Cborable.Creator<AuthenticationExtensionsClientOutputs> {
        private const val TAG = "AuthenticationExtensionsClientInputs"

        private const val FIELD_NAME_DEVICE_PUB_KEY = "devicePubKey"

        override fun fromCbor(cbor: ByteArray): AuthenticationExtensionsClientOutputs? {
            val parbor = b_2()
            return fromCbor(parbor.J0(cbor))
        }

        fun fromCbor(cp: f_2): AuthenticationExtensionsClientOutputs? {
            var inputs: AuthenticationExtensionsDevicePublicKeyOutputs? = null

            return try {
                while (!cp.Q().f) {
                    // Keys are matched only when the current token is a field name. Unmatched keys
                    // leave devicePubKey unchanged.
                    if (cp.b == m_2.FIELD_NAME) {
                        when (cp.k()) {
                            FIELD_NAME_DEVICE_PUB_KEY -> {
                                inputs = AuthenticationExtensionsDevicePublicKeyOutputs.fromCbor(cp)
                            }
                        }
                    }
                }
                // An empty map yields an object with null devicePubKey, not a null result.
                AuthenticationExtensionsClientOutputs(inputs)
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }
    }

    override fun addCbor(cg: d_2) {
        // No entry is always written. devicePubKey is the only optional one.
        writeStartMap(cg, 0, devicePubKey)
        writeCborableField(cg, FIELD_NAME_DEVICE_PUB_KEY, devicePubKey)
        writeEndMap(cg)
    }
}
