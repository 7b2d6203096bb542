package com.samsung.android.authfw.fido2.domain.authenticator.message

import c1.m_2

import c2.b_2
import c2.d_2
import c2.f_2

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

import java.util.ArrayList

/**
 * Defaults "none" and an empty list are also what fromCbor uses when a field is missing from the
 * map.
 */
internal class AuthenticationExtensionsDevicePublicKeyInputs(
    val attestation: String = "none",
    val attestationFormats: ArrayList<String> = ArrayList()
) : CborGenerator() {
    override fun addCbor(cg: d_2) {
        val numOfField = 2
        // The declared count of 2 must match the two fields written below, or the CBOR map header
        // will not match its contents.
        cg.writeStartMap(numOfField)
        cg.writeStringField(FIELD_NAME_ATTESTATION, attestation)
        cg.writeStringArrayField(
            FIELD_NAME_ATTESTATION_FORMATS,
            attestationFormats
        )
        cg.writeEndMap()
    }

    companion object : Cborable.Creator<AuthenticationExtensionsDevicePublicKeyInputs> {

        private const val FIELD_NAME_ATTESTATION = "attestation"
        private const val FIELD_NAME_ATTESTATION_FORMATS = "attestationFormats"

        private const val TAG = "AuthenticationExtensionsDevicePublicKeyInputs"

        override fun fromCbor(cbor: ByteArray): AuthenticationExtensionsDevicePublicKeyInputs? {
            return fromCbor(b_2().J0(cbor))
        }

        fun fromCbor(cp: f_2): AuthenticationExtensionsDevicePublicKeyInputs? {
            var attestation: String? = null
            var attestationFormats: ArrayList<String>? = null
            try {
                // Field names other than the two known ones are not read into the result.
                while (cp.Q().f.not()) {
                    when (cp.b) {
                        m_2.FIELD_NAME -> {
                            when (cp.k()) {
                                FIELD_NAME_ATTESTATION -> {
                                    attestation = cp.P()
                                }
                                FIELD_NAME_ATTESTATION_FORMATS -> {
                                    attestationFormats = parseAttestationFormats(cp)
                                }
                            }
                        }
                    }
                }
                // Missing fields fall back to the defaults, so an empty map still yields an
                // object. Only a thrown exception gives null.
                return AuthenticationExtensionsDevicePublicKeyInputs(
                    attestation.getAttestation(),
                    attestationFormats.getAttestationFormats()
                )
            } catch (e: Exception) {
                // Parse errors are logged and turned into null rather than passed to the caller.
                Logger.w(TAG, "parse failed : ${e.message}")
                return null
            }
        }

        private fun String?.getAttestation(): String {
            return this ?: "none"
        }

        private fun ArrayList<String>?.getAttestationFormats() = this ?: ArrayList()

        /**
         * Collects every string in the attestationFormats array. An empty array gives an empty
         * list.
         */
        private fun parseAttestationFormats(parser: f_2): ArrayList<String> {
            val attestationFormats = ArrayList<String>()
            parser.Q()
            while (parser.Q().f.not()) {
                attestationFormats.add(parser.y())
            }
            return attestationFormats
        }
    }
}
