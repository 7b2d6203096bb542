/*
 * Converts the device public key extension output, a CBOR map holding one binary signature,
 * between its object and byte forms. Parsing scans the top-level map for the signature field and
 * ignores every other field. It returns null, after logging, when the signature is absent or the
 * input cannot be parsed.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

class AuthenticationExtensionsDevicePublicKeyOutputs(
    val signature: ByteArray,
) : CborGenerator() {
    /**
     * Writes a definite-length map with one entry, keyed by the text name "signature".
     */
    override fun addCbor(cg: CBORGenerator) {
        val numOfField = 1
        writeStartMap(cg, numOfField)
        writeBinaryField(cg, FIELD_NAME_SIGNATURE, signature)
        writeEndMap(cg)
    }


    companion object : Cborable.Creator<AuthenticationExtensionsDevicePublicKeyOutputs> {

        private const val FIELD_NAME_SIGNATURE = "signature"

        private const val TAG = "AuthenticationExtensionsDevicePublicKeyOutputs"

        override fun fromCbor(cbor: ByteArray): AuthenticationExtensionsDevicePublicKeyOutputs? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        /**
         * Scanning stops at the first struct-end token, so a nested value under an unknown field
         * could end the loop early.
         */
        fun fromCbor(cp: CBORParser): AuthenticationExtensionsDevicePublicKeyOutputs? {
            var signature: ByteArray? = null

            try {
                while (cp.nextToken().isStructEnd.not()) {
                    when (cp.currentToken()) {
                        JsonToken.FIELD_NAME -> {
                            when (cp.currentName()) {
                                FIELD_NAME_SIGNATURE -> {
                                    signature = nextBinaryValue(cp)
                                }
                            }
                        }
                        else -> {}
                    }
                }

                // A missing signature throws IllegalStateException here, which the catch below
                // logs before returning null.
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
