package com.samsung.android.authfw.fido2.domain.authenticator.message

import c2.b_2
import c2.d_2
import c2.f_2

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.COSEAlgorithmIdentifier

/**
 * Packed attestation statement. alg and sig are required; x5c and ecdaaKeyId are optional.
 */
class AttestationStatementFormatPacked(
    val alg: COSEAlgorithmIdentifier,
    val sig: ByteArray,
    val x5c: ArrayList<ByteArray>? = null,
    val ecdaaKeyId: ByteArray? = null
) : AttestationStatementFormat(AttestationStatementFormatIdentifier.Packed) {

    override fun addCbor(cg: d_2) {
        // 2 counts alg and sig, which are always written. x5c and ecdaaKeyId are passed as the
        // optional entries.
        writeStartMap(cg, 2, x5c, ecdaaKeyId)
        writeNumberField(cg, FIELD_NAME_ALGORITHM, alg.value)
        writeBinaryField(cg, FIELD_NAME_SIGNATURE, sig)
        writeBinaryArrayField(cg, FIELD_NAME_CERTIFICATES, x5c)
        writeBinaryField(cg, FIELD_NAME_ECDAA_KEY_ID, ecdaaKeyId)
        writeEndMap(cg)
    }

    companion object : Cborable.Creator<AttestationStatementFormatPacked> {
        const val FIELD_NAME_ALGORITHM = "alg"
        const val FIELD_NAME_SIGNATURE = "sig"
        const val FIELD_NAME_CERTIFICATES = "x5c"
        const val FIELD_NAME_ECDAA_KEY_ID = "ecdaaKeyId"

        private const val TAG = "AttestationStatementFormatPacked"

        override fun fromCbor(cbor: ByteArray): AttestationStatementFormatPacked? {
            val parbor = b_2()
            return AttestationStatementFormatPacked.fromCbor(parbor.J0(cbor))
        }

        fun fromCbor(cp: f_2): AttestationStatementFormatPacked? {
            return try {
                var alg: COSEAlgorithmIdentifier? = null
                var sig: ByteArray? = null
                var x5c: ArrayList<ByteArray>? = null
                var ecdaaKeyId: ByteArray? = null

                // Fields may arrive in any order. Keys other than the four listed match no branch.
                while (!cp.Q().f) {
                    cp.k()?.let {
                        when (it) {
                            FIELD_NAME_ALGORITHM -> alg = COSEAlgorithmIdentifier.valueOf(cp.d1())
                            FIELD_NAME_SIGNATURE -> sig = cp.nextBinaryValue()
                            FIELD_NAME_CERTIFICATES -> x5c = parseCertificates(cp)
                            FIELD_NAME_ECDAA_KEY_ID -> ecdaaKeyId = cp.nextBinaryValue()
                        }
                    }
                }

                // A missing alg or sig makes fromCbor log a warning and return null.
                if (null == alg) {
                    throw IllegalStateException("alg is null")
                }

                if (null == sig) {
                    throw IllegalStateException("sig is null")
                }

                AttestationStatementFormatPacked(alg!!, sig!!, x5c, ecdaaKeyId)
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }

        /**
         * Certificates are kept in their encoded order. An empty array yields an empty list, not
         * null.
         */
        private fun parseCertificates(cp: f_2): ArrayList<ByteArray> {
            val certificates = ArrayList<ByteArray>()
            // Advance past the opening token of the certificate array
            cp.Q()
            while (!cp.Q().f) {
                certificates.add(cp.g(c1.b_2.a))
            }
            return certificates
        }
    }
}
