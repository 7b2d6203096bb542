package app.crypto

/**
 * Encrypts and decrypts the values that SecurePrefs stores; decrypt takes what encrypt returned.
 */
interface KeyCipher {
    fun encrypt(plain: ByteArray): ByteArray

    fun decrypt(encrypted: ByteArray): ByteArray
}
