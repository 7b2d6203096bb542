/*
 * Holds a COSE public key as an ordered map from integer labels to values and converts it to and
 * from CBOR. Parsing records text, integer and byte-string values under the most recent label.
 * Encoding writes the map entries back in insertion order. createES256PubKey builds the map for an
 * EC2 P-256 key from its raw coordinates. The LinkedHashMap keeps encoded entry order the same as
 * parse or insertion order.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.COSEAlgorithmIdentifier

import java.util.LinkedHashMap

public class AuthenticatorCredentialPublicKey private constructor(
    val coseMap: LinkedHashMap<Long, Any>
) : CborGenerator() {
    /**
     * The map header uses coseMap.size, which always equals the number of entries written by the
     * loop.
     */
    override fun addCbor(cg: CBORGenerator) {
        writeStartMap(cg, coseMap.size)
        for (entry in coseMap) {
            writeObjectField(cg, entry.key, entry.value)
        }
        writeEndMap(cg)
    }

    companion object : Cborable.Creator<AuthenticatorCredentialPublicKey> {
        private const val FIELD_ID_KEY_TYPE = 1L
        private const val FIELD_ID_ALGORITHM = 3L

        private const val TAG = "AuthenticatorCredentialPublicKey"

        override fun fromCbor(cbor: ByteArray): AuthenticatorCredentialPublicKey? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        /**
         * Each label arrives as a field-name token and is held in label until its value token
         * arrives. Values of other token types, such as floats, booleans or nested structures, are
         * skipped, so their labels never enter the map. A non-numeric field name makes toLong
         * throw, and the method returns null.
         */
        fun fromCbor(cp: CBORParser): AuthenticatorCredentialPublicKey? {
            try {
                var label = 0L
                val coseMap = LinkedHashMap<Long, Any>()

                while (cp.nextToken().isStructEnd.not()) {
                    when (cp.currentToken()) {
                        JsonToken.FIELD_NAME -> {
                            label = cp.currentName().toLong()
                        }
                        JsonToken.VALUE_STRING -> {
                            coseMap.put(label, cp.text)
                        }
                        JsonToken.VALUE_NUMBER_INT -> {
                            coseMap.put(label, cp.numberValue)
                        }
                        // Byte strings come back as embedded objects; getBinaryValue returns their
                        // raw bytes.
                        JsonToken.VALUE_EMBEDDED_OBJECT -> {
                            coseMap.put(label, cp.getBinaryValue(com.fasterxml.jackson.core.Base64Variants.getDefaultVariant()))
                        }
                        else -> {}
                    }
                }

                return AuthenticatorCredentialPublicKey(coseMap)
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
            }
            return null
        }

        /**
         * Inserts labels in order 1, 3, -1, -2, -3, so encoding emits key type, algorithm, curve,
         * then x and y. The coordinates are stored as given, with no length check.
         */
        fun createES256PubKey(x: ByteArray, y: ByteArray): AuthenticatorCredentialPublicKey {
            val coseMap = LinkedHashMap<Long, Any>()
            // kty: EC2
            coseMap.put(FIELD_ID_KEY_TYPE, 2)
            coseMap.put(FIELD_ID_ALGORITHM, COSEAlgorithmIdentifier.Es256.value)
            // crv: P-256
            coseMap.put(-1L, 1)
            coseMap.put(-2L, x)
            coseMap.put(-3L, y)
            return AuthenticatorCredentialPublicKey(coseMap)
        }
    }
}
