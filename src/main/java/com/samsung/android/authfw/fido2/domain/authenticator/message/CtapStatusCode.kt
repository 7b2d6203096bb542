package com.samsung.android.authfw.fido2.domain.authenticator.message

/**
 * CTAP2 status codes: the first byte of every authenticator response.
 */
object CtapStatusCode {
    const val CTAP2_OK: Byte = 0x00

    /**
     * True when the response starts with CTAP2_OK; an empty response has no status and is not OK.
     */
    @JvmStatic
    fun isOK(response: ByteArray): Boolean = response.isNotEmpty() && response[0] == CTAP2_OK
}
