/*
 * Encodes and decodes the binary authenticator data layout. It holds a 32-byte rpIdHash, one flags
 * byte and a 4-byte big-endian sign counter, then optional attested credential data and optional
 * CBOR extension outputs. encode sets the AT and ED flag bits according to which optional parts
 * are present. decode reads those same bits to decide which parts to parse. AttestedCredentialData
 * groups the aaguid, the credential id and the COSE key. decode turns any exception into a logged
 * null.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.BitSet

import android.support.v4.media.session.Checks

internal class AuthenticatorData(
    val rpIdHash: ByteArray,
    val up: Boolean,        // FLAG
    val uv: Boolean,        // FLAG
    val counter: Long,
    val attCredData: AttestedCredentialData?,   // nullable, if flag for this(AT) is not set, this is null
    val extensionOutput: AuthenticatorExtensionsOutput? = null
) {

    /**
     * BitSet.toByteArray returns an empty array when no bit is set, which would drop the fixed
     * one-byte flags field, so a single zero byte is written instead. With up and uv set, bits 0
     * and 2 give 0x05.
     */
    private fun flagsToByteArray(flags: BitSet): ByteArray {
        return if (flags.isEmpty) {
            byteArrayOf(0)
        } else {
            flags.toByteArray()
        }
    }

    fun encode(): ByteArray {
        val flags = BitSet(SIZE_OF_FLAGS)
        if (up) {
            flags.set(POSITION_OF_UP_FLAG)
        }
        if (uv) {
            flags.set(POSITION_OF_UV_FLAG)
        }
        // counter.toInt() keeps only the low 32 bits, so a counter above 0xFFFFFFFF wraps in the
        // encoded bytes.
        val counterBa =
            ByteBuffer.allocate(LENGTH_OF_SIGN_COUNTER).order(ByteOrder.BIG_ENDIAN).putInt(counter.toInt()).array()
        val attestedCredentialData = attCredData?.let { data ->
            flags.set(POSITION_OF_AT_FLAG)
            // The credential id length is written as a 2-byte big-endian value. A 64-byte id gives
            // 0x00 0x40; sizes above 0xFFFF are truncated by toShort.
            val credIdLen = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(data.credentialId.size.toShort()).array()
            val attestedCredentialData = Checks.concat(Checks.concat(data.aaguid, credIdLen), data.credentialId)
            // An encoding failure of the public key throws here and propagates out of encode,
            // since encode has no catch.
            val publicKey = checkNotNull(data.credentialPubKey.toCbor())
            Checks.concat(attestedCredentialData, publicKey)
        } ?: ByteArray(0)

        val extensionData = extensionOutput?.let { data ->
            flags.set(POSITION_OF_ED_FLAG)
            data.toCbor() ?: ByteArray(0)
        } ?: ByteArray(0)

        // The output order is rpIdHash, flags, counter, credential data, then extensions. The
        // flags are converted only after both optional parts have been processed, so the AT and ED
        // bits set above are included.
        return Checks.concat(Checks.concat(Checks.concat(Checks.concat(rpIdHash, flagsToByteArray(flags)), counterBa), attestedCredentialData), extensionData)
    }

    internal data class AttestedCredentialData(
        val aaguid: ByteArray,
        val credentialId: ByteArray,
        val credentialPubKey: AuthenticatorCredentialPublicKey
    ) {
        /**
         * Arrays are compared by content because a data class's generated equals would compare
         * ByteArray references.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AttestedCredentialData

            if (!aaguid.contentEquals(other.aaguid)) return false
            if (!credentialId.contentEquals(other.credentialId)) return false
            if (credentialPubKey != other.credentialPubKey) return false

            return true
        }

        override fun hashCode(): Int {
            var result = aaguid.contentHashCode()
            result = 31 * result + credentialId.contentHashCode()
            result = 31 * result + credentialPubKey.hashCode()
            return result
        }

        override fun toString(): String {
            return "AttestedCredentialData(aaguid=${aaguid.contentToString()}, " +
                    "credentialId=${credentialId.contentToString()}, " +
                    "credentialPubKey=$credentialPubKey)"
        }

    }

    companion object {
        private const val LENGTH_OF_RP_ID = 32
        private const val LENGTH_OF_FLAGS = 1
        private const val LENGTH_OF_SIGN_COUNTER = 4
        private const val LENGTH_OF_AAGUID = 16
        private const val LENGTH_OF_CRED_ID_SIZE = 2

        private const val TAG = "AuthenticatorData"

        /**
         * index tracks the read position. Each fixed-size field is sliced from index to index plus
         * its length, and index then moves past it.
         */
        fun decode(bytes: ByteArray): AuthenticatorData? {
            return try {
                var index = 0
                val rpIdHash = Checks.slice(index, LENGTH_OF_RP_ID, bytes)
                index += LENGTH_OF_RP_ID

                // BitSet.valueOf reads bit 0 from the lowest bit of the byte, matching how encode
                // builds the flags byte.
                val flags = BitSet.valueOf(Checks.slice(index, index + LENGTH_OF_FLAGS, bytes))
                index += LENGTH_OF_FLAGS

                val counter: Long =
                    bigEndianBytesToLong(Checks.slice(index, index + LENGTH_OF_SIGN_COUNTER, bytes))
                index += LENGTH_OF_SIGN_COUNTER

                val attData = if (flags[POSITION_OF_AT_FLAG]) {
                    val aaguid = Checks.slice(index, index + LENGTH_OF_AAGUID, bytes)
                    index += LENGTH_OF_AAGUID

                    val credIdLen =
                        bigEndianBytesToLong(Checks.slice(index, index + LENGTH_OF_CRED_ID_SIZE, bytes))
                    index += LENGTH_OF_CRED_ID_SIZE

                    if(credIdLen <= 0xFFFF) {
                        val credId = Checks.slice(index, index + credIdLen.toInt(), bytes)
                        index += credId.size
                        // The COSE key has no length prefix, so the rest of the buffer is handed
                        // to the CBOR parser. After parsing, the parser's byte offset tells how
                        // far to advance index. A null key fails the checkNotNull below and makes
                        // decode return null.
                        val cosePublicKey = Checks.slice(index, bytes.size, bytes)
                        val cborParser = CBORFactory().createParser(cosePublicKey)
                        val pubKey = AuthenticatorCredentialPublicKey.fromCbor(cborParser)
                        index += cborParser.currentLocation().byteOffset.toInt()
                        AttestedCredentialData(aaguid, credId, checkNotNull(pubKey))
                    } else {
                        error("Credential id length is larger than 0xffff : $credIdLen")
                    }
                } else {
                    null
                }

                // Extensions are parsed from whatever follows the credential data, or from right
                // after the counter when AT is not set.
                val extensionOutput = if (flags[POSITION_OF_ED_FLAG]) {
                    val cosePublicKey = Checks.slice(index, bytes.size, bytes)
                    val cborParser = CBORFactory().createParser(cosePublicKey)
                    AuthenticatorExtensionsOutput.fromCbor(cborParser)
                } else {
                    null
                }

                AuthenticatorData(rpIdHash, flags[POSITION_OF_UP_FLAG], flags[POSITION_OF_UV_FLAG], counter, attData, extensionOutput)
            } catch (e: Exception) {
                Logger.w(TAG, "Fail to decode authenticator data")
                null
            }
        }

        private fun unsignedByteToLong(byte: Byte): Long {
            val b = byte.toInt()
            // Maps a signed byte to its unsigned value: 0xFF (-1 as Byte) gives 127 + 128 = 255,
            // while 0x05 stays 5.
            return if (b and (1 shl 7) != 0) (b and 0x7F) + (1L shl 7) else b.toLong()
        }

        /**
         * Accepts at most 4 bytes so the result fits in an unsigned 32-bit range. Each byte is
         * shifted by 8 times its distance from the end, so [0x00, 0x00, 0x01, 0x02] gives 0x0102 =
         * 258.
         */
        private fun bigEndianBytesToLong(bytes: ByteArray): Long {
            if (bytes.size > 4) error("Byte size is larger than 4 : ${bytes.size}")
            var bigEndianInt = 0L
            for (i in bytes.indices) {
                bigEndianInt = bigEndianInt or unsignedByteToLong(bytes[i]).shl((bytes.size - i - 1) * 8)
            }
            return bigEndianInt
        }

        //flag
        private const val SIZE_OF_FLAGS = 8
        /**
         * These bit positions match the WebAuthn flags byte: 0 is user present, 2 is user
         * verified, 6 is attested credential data included, and 7 is extension data included.
         */
        private const val POSITION_OF_UP_FLAG = 0
        private const val POSITION_OF_UV_FLAG = 2
        private const val POSITION_OF_AT_FLAG = 6
        private const val POSITION_OF_ED_FLAG = 7
    }
}
