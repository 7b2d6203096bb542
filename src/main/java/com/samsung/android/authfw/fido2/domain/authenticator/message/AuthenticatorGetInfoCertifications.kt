package com.samsung.android.authfw.fido2.domain.authenticator.message

import c1.m_2
import c2.b_2
import c2.d_2
import c2.f_2
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

/**
 * LinkedHashMap keeps insertion order, so entries are written back in the order they were added or
 * parsed.
 */
class AuthenticatorGetInfoCertifications private constructor(val certifications: LinkedHashMap<String, Int>) :
    CborGenerator() {
    override fun addCbor(writer: d_2) {
        // The declared size matches the count of key/value pairs written below.
        writeStartMap(writer, 0, certifications.size)
        certifications.forEach { (key, value) ->
            writer.A(key)
            writer.E(value)
        }
        writeEndMap(writer)
    }

    companion object : Cborable.Creator<AuthenticatorGetInfoCertifications> {
        override fun fromCbor(bytes: ByteArray): AuthenticatorGetInfoCertifications? =
            fromCbor(b_2().J0(bytes))

        fun fromCbor(parser: f_2): AuthenticatorGetInfoCertifications? =
            try {
                val hashCertifications = LinkedHashMap<String, Int>()
                // An integer value that comes before any field name is stored under "default".
                var certKey = "default"
                while (!(parser.Q().f)) when (parser.b) {
                    m_2.FIELD_NAME -> {
                        certKey= parser.k().toString()
                    }
                    m_2.VALUE_NUMBER_INT -> {
                        // A name stays current until the next name arrives. A repeated name
                        // overwrites the earlier value but keeps its first position.
                        hashCertifications[certKey]= parser.r()
                    }
                    else -> {}
                }
                AuthenticatorGetInfoCertifications(
                    hashCertifications
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }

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
