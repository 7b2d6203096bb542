/*
 * Converts the device public key extension input between an object and a two-entry CBOR map made
 * of an attestation string and a list of attestation format strings. addCbor serializes the
 * current fields. The fromCbor overloads walk a parser's tokens to rebuild an instance. Absent
 * fields fall back to "none" and an empty list. Any parse exception is logged and turned into a
 * null result.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

import java.util.ArrayList

internal class AuthenticationExtensionsDevicePublicKeyInputs(
    val attestation: String = "none",
    val attestationFormats: ArrayList<String> = ArrayList()
) : CborGenerator() {
    /**
     * The map header states exactly two entries, so numOfField must match the number of write
     * calls below; both fields are always written, even when the format list is empty.
     */
    override fun addCbor(cg: CBORGenerator) {
        val numOfField = 2
        writeStartMap(cg, numOfField)
        writeStringField(cg, FIELD_NAME_ATTESTATION, attestation)
        writeStringArrayField(cg, 
            FIELD_NAME_ATTESTATION_FORMATS,
            attestationFormats
        )
        writeEndMap(cg)
    }

    companion object : Cborable.Creator<AuthenticationExtensionsDevicePublicKeyInputs> {

        private const val FIELD_NAME_ATTESTATION = "attestation"
        private const val FIELD_NAME_ATTESTATION_FORMATS = "attestationFormats"

        private const val TAG = "AuthenticationExtensionsDevicePublicKeyInputs"

        override fun fromCbor(cbor: ByteArray): AuthenticationExtensionsDevicePublicKeyInputs? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        /**
         * Loops until the first struct-end token; on a fresh parser the opening map token is
         * skipped by the else branch, and unknown field names are ignored along with their values.
         * If input ends early, nextToken returns null, the property access throws, and the catch
         * returns null.
         */
        fun fromCbor(cp: CBORParser): AuthenticationExtensionsDevicePublicKeyInputs? {
            var attestation: String? = null
            var attestationFormats: ArrayList<String>? = null
            try {
                while (cp.nextToken().isStructEnd.not()) {
                    when (cp.currentToken()) {
                        JsonToken.FIELD_NAME -> {
                            when (cp.currentName()) {
                                FIELD_NAME_ATTESTATION -> {
                                    // nextTextValue yields null when the value is not a text
                                    // string, which later becomes "none".
                                    attestation = cp.nextTextValue()
                                }
                                FIELD_NAME_ATTESTATION_FORMATS -> {
                                    attestationFormats = parseAttestationFormats(cp)
                                }
                            }
                        }
                        else -> {}
                    }
                }
                return AuthenticationExtensionsDevicePublicKeyInputs(
                    attestation.getAttestation(),
                    attestationFormats.getAttestationFormats()
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                return null
            }
        }

        private fun String?.getAttestation(): String {
            return this ?: "none"
        }

        private fun ArrayList<String>?.getAttestationFormats() = this ?: ArrayList()

        /**
         * Must be called while the parser sits on the field name: the first nextToken steps onto
         * the array start, then each element's text is collected. The closing array token is
         * consumed here, so the outer loop in fromCbor does not mistake it for the map's end.
         */
        private fun parseAttestationFormats(parser: CBORParser): ArrayList<String> {
            val attestationFormats = ArrayList<String>()
            parser.nextToken()
            while (parser.nextToken().isStructEnd.not()) {
                attestationFormats.add(parser.text)
            }
            return attestationFormats
        }
    }
}
