/*
 * Represents the packed attestation statement: a required COSE algorithm and signature, plus an
 * optional certificate chain x5c and ecdaaKeyId. addCbor writes the fields in a fixed order.
 * fromCbor reads them back by field name from a Jackson CBOR parser, either a fresh one over bytes
 * or one shared with the enclosing attestation object's parser.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.COSEAlgorithmIdentifier

class AttestationStatementFormatPacked(
    val alg: COSEAlgorithmIdentifier,
    val sig: ByteArray,
    val x5c: ArrayList<ByteArray>? = null,
    val ecdaaKeyId: ByteArray? = null
) : AttestationStatementFormat(AttestationStatementFormatIdentifier.Packed) {

    override fun addCbor(cg: CBORGenerator) {
        // The 2 counts alg and sig, which are always written; x5c and ecdaaKeyId are passed in as
        // the optional entries.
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
            val parbor = CBORFactory()
            return AttestationStatementFormatPacked.fromCbor(parbor.createParser(cbor))
        }

        fun fromCbor(cp: CBORParser): AttestationStatementFormatPacked? {
            return try {
                var alg: COSEAlgorithmIdentifier? = null
                var sig: ByteArray? = null
                var x5c: ArrayList<ByteArray>? = null
                var ecdaaKeyId: ByteArray? = null

                while (!cp.nextToken().isStructEnd) {
                    cp.currentName()?.let {
                        when (it) {
                            // If valueOf returns null for the number read, alg stays null and the
                            // statement is rejected below.
                            FIELD_NAME_ALGORITHM -> alg = COSEAlgorithmIdentifier.valueOf(nextNumberValue(cp)?.toLong())
                            FIELD_NAME_SIGNATURE -> sig = nextBinaryValue(cp)
                            FIELD_NAME_CERTIFICATES -> x5c = parseCertificates(cp)
                            FIELD_NAME_ECDAA_KEY_ID -> ecdaaKeyId = nextBinaryValue(cp)
                        }
                    }
                }

                // alg and sig are required. Their absence, or any parser exception, is logged as a
                // warning and yields null, while x5c and ecdaaKeyId may stay null.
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
         * Expects the parser on the x5c field name and leaves it on the array's END_ARRAY, so the
         * caller's loop resumes with the next field; an empty array gives an empty list, not null.
         */
        private fun parseCertificates(cp: CBORParser): ArrayList<ByteArray> {
            val certificates = ArrayList<ByteArray>()
            // Advance past the opening token of the certificate array
            cp.nextToken()
            while (!cp.nextToken().isStructEnd) {
                // Each element is read as a byte string; the Base64 variant only matters if an
                // element arrives as text.
                certificates.add(cp.getBinaryValue(com.fasterxml.jackson.core.Base64Variants.getDefaultVariant()))
            }
            return certificates
        }
    }
}
