package com.samsung.android.authfw.fido2.domain.authenticator.message

import c1.m_2

import c2.b_2
import c2.d_2
import c2.f_2

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

class AuthenticationExtensionsDevicePublicKeyOutputs(
    val signature: ByteArray,
) : CborGenerator() {
    override fun addCbor(cg: d_2) {
        val numOfField = 1
        // A one-entry map. The count must change if a field is added.
        cg.writeStartMap(numOfField)
        cg.writeBinaryField(FIELD_NAME_SIGNATURE, signature)
        cg.writeEndMap()
    }


    companion object : Cborable.Creator<AuthenticationExtensionsDevicePublicKeyOutputs> {

        private const val FIELD_NAME_SIGNATURE = "signature"

        private const val TAG = "AuthenticationExtensionsDevicePublicKeyOutputs"

        override fun fromCbor(cbor: ByteArray): AuthenticationExtensionsDevicePublicKeyOutputs? {
            return fromCbor(b_2().J0(cbor))
        }

        /**
         * Unknown field names are not read into the result. The signature is the only field kept.
         */
        fun fromCbor(cp: f_2): AuthenticationExtensionsDevicePublicKeyOutputs? {
            var signature: ByteArray? = null

            try {
                while (cp.Q().f.not()) {
                    when (cp.b) {
                        m_2.FIELD_NAME -> {
                            when (cp.k()) {
                                FIELD_NAME_SIGNATURE -> {
                                    signature = cp.nextBinaryValue()
                                }
                            }
                        }
                    }
                }

                // Unlike the inputs, the signature has no default. If it is missing, this throws
                // and the catch below returns null.
                checkNotNull(signature) { "dpk signature null" }

                return AuthenticationExtensionsDevicePublicKeyOutputs(
                    signature!!
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
            }
            return null
        }
    }
}
