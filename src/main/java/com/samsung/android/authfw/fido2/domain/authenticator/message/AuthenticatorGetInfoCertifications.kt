/*
 * Holds an authenticator's certifications as an insertion-ordered map from names to integers and
 * moves it to and from a CBOR map. fromCbor pairs each field name with the integer that follows
 * it, and addCbor writes the entries back in insertion order. The constructor is private, so
 * instances come only from fromCbor or createCertifications.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

class AuthenticatorGetInfoCertifications private constructor(val certifications: LinkedHashMap<String, Int>) :
    CborGenerator() {
    override fun addCbor(writer: CBORGenerator) {
        // This passes the entry count, then writes each key followed by its value in the map's
        // insertion order.
        writeStartMap(writer, 0, certifications.size)
        certifications.forEach { (key, value) ->
            writer.A(key)
            writer.E(value)
        }
        writeEndMap(writer)
    }

    companion object : Cborable.Creator<AuthenticatorGetInfoCertifications> {
        override fun fromCbor(bytes: ByteArray): AuthenticatorGetInfoCertifications? =
            fromCbor(CBORFactory().createParser(bytes))

        fun fromCbor(parser: CBORParser): AuthenticatorGetInfoCertifications? =
            try {
                val hashCertifications = LinkedHashMap<String, Int>()
                // An integer seen before any field name is stored under "default". A repeated name
                // overwrites its value but keeps its first position in the LinkedHashMap.
                var certKey = "default"
                while (!(parser.nextToken().isStructEnd)) when (parser.currentToken()) {
                    JsonToken.FIELD_NAME -> {
                        certKey= parser.currentName().toString()
                    }
                    // Only integer values are kept; other value tokens are skipped, so a name
                    // followed only by such a value gets no entry.
                    JsonToken.VALUE_NUMBER_INT -> {
                        hashCertifications[certKey]= parser.intValue
                    }
                    else -> {}
                }
                // An empty input map gives an object with no entries, not null.
                AuthenticatorGetInfoCertifications(
                    hashCertifications
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }

        /**
         * Builds a one-entry map, for example a key with value 1 gives exactly that single pair.
         */
        fun createCertifications(certKey: String, certValue: Int): AuthenticatorGetInfoCertifications {
            return AuthenticatorGetInfoCertifications(
                LinkedHashMap<String, Int>().also {
                    it.put(certKey, certValue)
                }
            )
        }

        private const val TAG = "AuthenticatorGetInfoCertifications"
    }
}
