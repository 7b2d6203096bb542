/*
 * Holds a provisioned key handle and its certificate. equals and hashCode compare array contents
 * rather than references, so two instances holding equal bytes are equal.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm

data class ProvisionedKey(val keyHandle: ByteArray, val certificate: ByteArray) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProvisionedKey

        if (!keyHandle.contentEquals(other.keyHandle)) return false
        if (!certificate.contentEquals(other.certificate)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = keyHandle.contentHashCode()
        result = 31 * result + certificate.contentHashCode()
        return result
    }

    /**
     * True only when both the handle and the certificate contain at least one byte.
     */
    fun test() = keyHandle.isNotEmpty() && certificate.isNotEmpty()
}
