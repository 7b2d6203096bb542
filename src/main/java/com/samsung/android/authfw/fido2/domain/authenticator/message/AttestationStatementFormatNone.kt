/*
 * Represents the none attestation statement, which carries no fields: it is written as an empty
 * CBOR map and read back by skipping tokens.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

class AttestationStatementFormatNone :
    AttestationStatementFormat(AttestationStatementFormatIdentifier.None) {

    companion object : Cborable.Creator<AttestationStatementFormatNone> {
        private const val TAG = "AttestationStatementFormatNone"

        override fun fromCbor(cbor: ByteArray): AttestationStatementFormatNone? {
            val parbor = CBORFactory()
            return fromCbor(parbor.createParser(cbor))
        }

        fun fromCbor(cp: CBORParser): AttestationStatementFormatNone? {
            return try {
                // The first token read is the map's START_OBJECT, so the loop stops at that map's
                // END_OBJECT and skips any scalar entries in between; an exception yields null
                // without logging.
                while (!cp.nextToken().isStructEnd) {
                    Logger.v(TAG, "Skip unused values")
                }
                AttestationStatementFormatNone()
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun addCbor(cg: CBORGenerator) {
        writeStartMap(cg, 0)
        writeEndMap(cg)
    }
}
