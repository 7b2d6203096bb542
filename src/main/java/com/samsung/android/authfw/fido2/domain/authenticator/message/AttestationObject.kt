/*
 * Models a WebAuthn attestation object and converts it to and from a CBOR map keyed by fmt,
 * attStmt and authData, plus the optional epAtt, largeBlobKey and extensions. addCbor writes the
 * fields in that order. fromCbor reads them back from a Jackson parser and passes the same parser
 * to the attStmt and extensions parsers, so each one consumes its own nested map. authData stays
 * raw bytes: getCredentialId decodes it on demand, and setAAGUID patches it in place.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import androidx.annotation.Keep

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode

import kotlin.jvm.Throws

class AttestationObject(
    var fmt: String,
    var attStmt: AttestationStatementFormat,
    val authData: ByteArray,
    val epAtt: Boolean? = null,
    val largeBlobKey: ByteArray? = null,
    val extensions: AuthenticationExtensionsClientOutputs? = null
) : CborGenerator() {

    /**
     * Decodes authData anew on each call. A failed decode, missing attested credential data or a
     * missing credential ID all throw the same Exception, which carries the UnknownError code
     * value.
     */
    @Keep
    @Throws(Exception::class)
    fun getCredentialId(): ByteArray {
        val authenticatorData = AuthenticatorData.decode(authData)
        val credentialData = authenticatorData?.attCredData
        val credentialId = credentialData?.credentialId
        if (null == authenticatorData || null == credentialData || null == credentialId) {
            throw Exception(ErrorCode.UnknownError.value)
        }
        return credentialId
    }

    @Keep
    fun setAAGUID(aaguid: ByteArray) {
        if (aaguid.size != AAGUID_SIZE) {
            throw IllegalStateException(ErrorCode.NotAllowedError.value)
        }
        // Overwrites bytes 37 to 52 of the authData array itself; in the WebAuthn authenticator
        // data layout these follow the 32-byte RP ID hash, the 1-byte flags and the 4-byte sign
        // count. Anyone holding this array sees the change, and an authData shorter than 53 bytes
        // makes arraycopy throw.
        System.arraycopy(aaguid, 0, authData, AAGUID_START_INDEX, AAGUID_SIZE)
    }

    override fun addCbor(cg: CBORGenerator) {
        // The 3 counts fmt, attStmt and authData, the fields this method always writes; the
        // nullable values are handed to writeStartMap alongside it.
        writeStartMap(cg, 3, epAtt, largeBlobKey, extensions)
        writeStringField(cg, FIELD_FMT, fmt)
        writeCborableField(cg, FIELD_ATT_STMT, attStmt)
        writeBinaryField(cg, FIELD_AUTH_DATA, authData)
        writeBooleanField(cg, FIELD_EP_ATT, epAtt)
        writeBinaryField(cg, FIELD_LARGE_BLOB_KEY, largeBlobKey)
        writeCborableField(cg, FIELD_EXTENSIONS, extensions)
        writeEndMap(cg)
    }

    companion object {
        private const val TAG = "AttestationObject"
        private const val FIELD_FMT = "fmt"
        private const val FIELD_ATT_STMT = "attStmt"
        private const val FIELD_AUTH_DATA = "authData"
        private const val FIELD_EP_ATT = "epAtt"
        private const val FIELD_LARGE_BLOB_KEY = "largeBlobKey"
        private const val FIELD_EXTENSIONS = "extensions"
        private const val AAGUID_START_INDEX = 37
        private const val AAGUID_SIZE = 16

        fun fromCbor(obj: ByteArray): AttestationObject? {
            val parbor = CBORFactory()
            return fromCbor(parbor.createParser(obj))
        }

        fun fromCbor(cp: CBORParser): AttestationObject? {
            return try {
                var fmt: String? = null
                var attStmt: AttestationStatementFormat? = null
                var authData: ByteArray? = null
                var epAtt: Boolean? = null
                var largeBlobKey: ByteArray? = null
                var extensions: AuthenticationExtensionsClientOutputs? = null

                while (!cp.nextToken().isStructEnd) {
                    cp.currentName()?.let {
                        when (it) {
                            // If attStmt came before fmt, fmt would still be null at that point
                            // and the packed parser would be used.
                            FIELD_FMT -> fmt = cp.nextTextValue()
                            // attStmt is decoded by the parser of fmt, which addCbor writes
                            // before it: "none" has its own, every other format the packed one.
                            FIELD_ATT_STMT -> attStmt =
                                if (fmt == AttestationStatementFormatIdentifier.None.value) AttestationStatementFormatNone.fromCbor(cp)
                                else AttestationStatementFormatPacked.fromCbor(cp)
                            FIELD_AUTH_DATA -> authData = nextBinaryValue(cp)
                            FIELD_EP_ATT -> epAtt = cp.nextBooleanValue()
                            FIELD_LARGE_BLOB_KEY -> largeBlobKey = nextBinaryValue(cp)
                            FIELD_EXTENSIONS -> {
                                extensions = AuthenticationExtensionsClientOutputs.fromCbor(cp)
                            }
                        }
                    }
                }

                // fmt, attStmt and authData are required; a missing one throws and, like any parse
                // error, ends in the catch below, which returns null.
                if (null == fmt) {
                    throw IllegalStateException("fmt is null")
                }

                if (null == attStmt) {
                    throw IllegalStateException("attStmt is null")
                }

                if (null == authData) {
                    throw IllegalStateException("authData is null")
                }

                AttestationObject(fmt!!, attStmt!!, authData!!, epAtt, largeBlobKey, extensions)
            } catch (e: Exception) {
                // Failures are logged, with the stack trace only at verbose level, and are never
                // rethrown, so callers must handle a null result.
                Logger.e(TAG, "from cbor fail: ${e.message}")
                Logger.v(TAG, Logger.getStackTraceString(e))
                null
            }
        }
    }
}
