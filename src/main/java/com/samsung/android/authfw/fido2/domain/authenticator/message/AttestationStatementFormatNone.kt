package com.samsung.android.authfw.fido2.domain.authenticator.message

import c2.b_2
import c2.d_2
import c2.f_2

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

/**
 * Statement for the "none" format, which carries no fields.
 */
class AttestationStatementFormatNone :
    AttestationStatementFormat(AttestationStatementFormatIdentifier.None) {

    companion object : Cborable.Creator<AttestationStatementFormatNone> {
        private const val TAG = "AttestationStatementFormatNone"

        override fun fromCbor(cbor: ByteArray): AttestationStatementFormatNone? {
            val parbor = b_2()
            return fromCbor(parbor.J0(cbor))
        }

        fun fromCbor(cp: f_2): AttestationStatementFormatNone? {
            return try {
                // Loops to the end of the map and keeps nothing from it.
                while (!cp.Q().f) {
                    Logger.v(TAG, "Skip unused values")
                }
                AttestationStatementFormatNone()
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun addCbor(cg: d_2) {
        writeStartMap(cg, 0)
        writeEndMap(cg)
    }
}
