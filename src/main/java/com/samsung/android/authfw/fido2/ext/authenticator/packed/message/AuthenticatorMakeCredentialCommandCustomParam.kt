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
 * Extra parameters for a make-credential command. Decoding requires isRoaming, uvType, signCount,
 * attsKeyHandle and attsCertificates; dvcKeyHandle and sakCertificates are optional.
 */
class AuthenticatorMakeCredentialCommandCustomParam(
    val isRoaming: Boolean,
    val uvType: Int,
    val signCount: Long,
    val attsKeyHandle: ByteArray,
    val attsCertificates: List<ByteArray>,
    val dvcKeyHandle: ByteArray? = null,
    val sakCertificates: List<ByteArray>? = null
) : CborGenerator() {

    override fun addCbor(writer: d_2) {
        // Base size 5 equals the five required fields written next. sakCertificates adds one, and
        // dvcKeyHandle is passed to writeStartMap instead. Keep this in step with the writes
        // below.
        writeStartMap(writer, if (sakCertificates != null) 6 else 5, dvcKeyHandle)

        writeBooleanField(writer, FIELD_NAME_IS_ROAMING, isRoaming)
        writeNumberField(writer, FIELD_NAME_UV_TYPE, uvType.toLong())
        writeNumberField(writer, FIELD_NAME_SIGN_COUNT, signCount)
        writeBinaryField(writer, FIELD_NAME_ATTS_KEY_HANDLE, attsKeyHandle)
        writeBinaryArrayField(writer, FIELD_NAME_ATTS_CERTIFICATES, attsCertificates)

        writeBinaryField(writer, FIELD_NAME_DVC_KEY_HANDLE, dvcKeyHandle)
        writeBinaryArrayField(writer, FIELD_NAME_SAK_CERTIFICATES, sakCertificates)
        writeEndMap(writer)
    }

    companion object : Cborable.Creator<AuthenticatorMakeCredentialCommandCustomParam> {

        private const val TAG = "AuthenticatorMakeCredentialCommandCustomParam"
        private const val FIELD_NAME_IS_ROAMING = "isRoaming"
        private const val FIELD_NAME_UV_TYPE = "uvType"
        private const val FIELD_NAME_SIGN_COUNT = "signCount"
        private const val FIELD_NAME_ATTS_KEY_HANDLE = "attsKeyHandle"
        private const val FIELD_NAME_ATTS_CERTIFICATES = "attsCertificates"
        private const val FIELD_NAME_DVC_KEY_HANDLE = "dvcKeyHandle"
        private const val FIELD_NAME_SAK_CERTIFICATES = "sakCertificates"


        override fun fromCbor(cbor: ByteArray): AuthenticatorMakeCredentialCommandCustomParam? {
            return fromCbor(b_2().J0(cbor))
        }

        fun fromCbor(parser: f_2): AuthenticatorMakeCredentialCommandCustomParam? {
            return try {
                var isRoaming: Boolean? = null
                var uvType: Number? = null
                var signCount: Number? = null
                var attsKeyHandle: ByteArray? = null
                var attsCertificates: List<ByteArray>? = null
                var dvcKeyHandle: ByteArray? = null
                // Empty list rather than null. After decoding, sakCertificates is never null, so
                // re-encoding uses size 6 even if the key was absent.
                var sakCertificates: List<ByteArray>? = ArrayList()
                while (!parser.Q().f) {
                    if (parser.b == m_2.FIELD_NAME) {
                        // Keys may arrive in any order. Unknown keys are ignored, and a repeated
                        // key keeps its last value.
                        when (parser.k()) {
                            FIELD_NAME_IS_ROAMING -> isRoaming = parser.b1()
                            FIELD_NAME_UV_TYPE -> uvType = parser.c1()
                            FIELD_NAME_SIGN_COUNT -> signCount = parser.d1()
                            FIELD_NAME_ATTS_KEY_HANDLE -> attsKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_ATTS_CERTIFICATES -> attsCertificates = parseCertificates(parser)
                            FIELD_NAME_DVC_KEY_HANDLE -> dvcKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_SAK_CERTIFICATES -> sakCertificates = parseCertificates(parser)
                        }
                    }
                }
                // Any required field left null makes !! throw. The catch turns that, or any parser
                // exception, into a logged null result.
                AuthenticatorMakeCredentialCommandCustomParam(
                    isRoaming = isRoaming!!,
                    uvType = uvType!!.toInt(),
                    signCount = signCount!!.toLong(),
                    dvcKeyHandle = dvcKeyHandle,
                    attsKeyHandle = attsKeyHandle!!,
                    attsCertificates = attsCertificates!!,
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
