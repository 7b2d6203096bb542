/*
 * Adapts the TrustZoneApplication calls onto an AuthService. Raw commands, command generators and
 * challenges are passed through unchanged. CTAP commands get a four-byte little-endian prefix
 * before being sent. Wrapped-object responses lose their first four bytes before being returned.
 */
package com.samsung.android.authfw.ext.ta

import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.CommandGeneratorWithInitAndTerm
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.ext.ta.authservice.AuthService
import java.nio.ByteBuffer
import java.nio.ByteOrder

class TzApplication(private val authService: AuthService) : TrustZoneApplication {
    companion object {
        private const val TAG = "TzApplication"
    }

    override suspend fun execute(command: ByteArray): ByteArray {
        Logger.d(TAG, "execute()")
        return authService.execute(command)
    }

    override suspend fun execute(generatorWithInitAndTerm: CommandGeneratorWithInitAndTerm): ByteArray {
        Logger.d(TAG, "execute(command: CommandGeneratorWithInitAndTerm)")
        return authService.execute(generatorWithInitAndTerm)
    }

    override suspend fun executeCtap(ctapCommand: ByteArray): ByteArray {
        // The prefix holds 1 + 14336 = 14337 (0x3801), written least significant byte first as
        // 0x01, 0x38, 0x00, 0x00, followed by the CTAP bytes.
        val ctapAdapterCommand = toLittleEndianBytes(1 + 14336) +
            ctapCommand
        return authService.execute(ctapAdapterCommand)
    }

    override suspend fun getWrappedObject(aaid: ByteArray): ByteArray {
        Logger.d(TAG, "gwo")
        return authService.getWrappedObj(aaid).let { result ->
            // Drops the 4-byte response header
            if (result.isEmpty() || result.size < 4) {
                byteArrayOf()
            } else {
                // For example, a 10-byte result returns its last 6 bytes.
                result.copyOfRange(4, result.size)
            }
        }
    }

    override suspend fun setChallenge(challenge: ByteArray): Boolean {
        Logger.i(TAG, "sc")
        return authService.setChallenge(challenge)
    }
}

/**
 * The four bytes of value, least significant first.
 */
private fun toLittleEndianBytes(value: Int): ByteArray =
    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()
