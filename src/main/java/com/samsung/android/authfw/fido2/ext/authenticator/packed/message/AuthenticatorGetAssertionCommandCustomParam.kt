package com.samsung.android.authfw.fido2.ext.authenticator.packed.message

import c1.m_2
import c2.b_2
import c2.d_2
import c2.f_2
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
import com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable
import java.util.ArrayList

/**
 * Extra parameters for a get-assertion command, written as a map keyed by the FIELD_NAME_*
 * strings. Decoding requires isRoaming, uvType, signCount and userKeyHandle; the others may be
 * null.
 */
class AuthenticatorGetAssertionCommandCustomParam(
    val isRoaming: Boolean,
    val uvType: Int,
    val signCount: Long,
    val userKeyHandle: ByteArray,
    val dvcKeyHandle: ByteArray? = null,
    val attsKeyHandle: ByteArray? = null,
    val attsCertificates: List<ByteArray>? = null,
    val sakCertificates: List<ByteArray>? = null
) : CborGenerator() {

    override fun addCbor(writer: d_2) {
        // Base size 4 equals the four required fields written next. sakCertificates adds one here,
        // while the other optional values are passed to writeStartMap instead. Adding a field
        // means updating this count.
        writeStartMap(writer, if (sakCertificates != null) 5 else 4, dvcKeyHandle, attsKeyHandle, attsCertificates)

        writeBooleanField(writer, FIELD_NAME_IS_ROAMING, isRoaming)
        writeNumberField(writer, FIELD_NAME_UV_TYPE, uvType.toLong())
        writeNumberField(writer, FIELD_NAME_SIGN_COUNT, signCount)
        writeBinaryField(writer, FIELD_NAME_USER_KEY_HANDLE, userKeyHandle)

        writeBinaryField(writer, FIELD_NAME_DVC_KEY_HANDLE, dvcKeyHandle)
        writeBinaryField(writer, FIELD_NAME_ATTS_KEY_HANDLE, attsKeyHandle)
        writeBinaryArrayField(writer, FIELD_NAME_ATTS_CERTIFICATES, attsCertificates)
        writeBinaryArrayField(writer, FIELD_NAME_SAK_CERTIFICATES, sakCertificates)

        writeEndMap(writer)
    }

    companion object : Cborable.Creator<AuthenticatorGetAssertionCommandCustomParam> {

        private const val TAG = "AuthenticatorMakeCredentialCommandCustomParam"
        private const val FIELD_NAME_IS_ROAMING = "isRoaming"
        private const val FIELD_NAME_UV_TYPE = "uvType"
        private const val FIELD_NAME_SIGN_COUNT = "signCount"
        private const val FIELD_NAME_USER_KEY_HANDLE = "userKeyHandle"
        private const val FIELD_NAME_DVC_KEY_HANDLE = "dvcKeyHandle"
        private const val FIELD_NAME_ATTS_KEY_HANDLE = "attsKeyHandle"
        private const val FIELD_NAME_ATTS_CERTIFICATES = "attsCertificates"
        private const val FIELD_NAME_SAK_CERTIFICATES = "sakCertificates"

        override fun fromCbor(cbor: ByteArray): AuthenticatorGetAssertionCommandCustomParam? {
            return fromCbor(b_2().J0(cbor))
        }

        fun fromCbor(parser: f_2): AuthenticatorGetAssertionCommandCustomParam? {
            return try {
                var isRoaming: Boolean? = null
                var uvType: Number? = null
                var signCount: Number? = null
                var userKeyHandle: ByteArray? = null
                var dvcKeyHandle: ByteArray? = null
                var attsKeyHandle: ByteArray? = null
                var attsCertificates: List<ByteArray>? = null
                // Starts as an empty list, not null. A decoded instance therefore always has
                // sakCertificates set, and re-encoding it uses size 5 even when the key was
                // absent.
                var sakCertificates: List<ByteArray>? = ArrayList()
                while (!parser.Q().f) {
                    if (parser.b == m_2.FIELD_NAME) {
                        // Keys may come in any order. Unknown keys are ignored, and a repeated key
                        // keeps its last value.
                        when (parser.k()) {
                            FIELD_NAME_IS_ROAMING -> isRoaming = parser.b1()
                            FIELD_NAME_UV_TYPE -> uvType = parser.c1()
                            FIELD_NAME_SIGN_COUNT -> signCount = parser.d1()
                            FIELD_NAME_USER_KEY_HANDLE -> userKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_DVC_KEY_HANDLE -> dvcKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_ATTS_KEY_HANDLE -> attsKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_ATTS_CERTIFICATES -> attsCertificates = parseCertificates(parser)
                            FIELD_NAME_SAK_CERTIFICATES -> sakCertificates = parseCertificates(parser)
                        }
                    }
                }
                // A missing required field makes !! throw. The catch below logs it and returns
                // null, as it does for any parser exception.
                AuthenticatorGetAssertionCommandCustomParam(
                    isRoaming = isRoaming!!,
                    uvType = uvType!!.toInt(),
                    signCount = signCount!!.toLong(),
                    userKeyHandle = userKeyHandle!!,
                    dvcKeyHandle = dvcKeyHandle,
                    attsKeyHandle = attsKeyHandle,
                    attsCertificates = attsCertificates,
                    sakCertificates = sakCertificates
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }

        /**
         * Each array element becomes one binary entry, so an empty array gives an empty list.
         */
        private fun parseCertificates(parser: f_2): ArrayList<ByteArray> {
            val certificates = ArrayList<ByteArray>()
            parser.Q() // to pass the START_ARRAY token
            while (!parser.Q().f) {
                certificates.add(parser.g(c1.b_2.a))
            }
            return certificates
        }
    }
}
