/*
 * Stores byte arrays encrypted by a KeyCipher as base64url strings in a private SharedPreferences
 * file, and reverses both steps on read.
 */
package app.channel

import android.content.Context
import app.crypto.KeyCipher
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt
import java.nio.ByteOrder

class SecurePrefs(
    @JvmField val context: Context,
    private val cipher: KeyCipher,
) {
    /**
     * Returns null when the key is absent or when decoding or decryption throws; such a failure is
     * only logged.
     */
    fun getBytes(key: String): ByteArray? {
        val encoded = prefs.getString(key, null) ?: return null
        return try {
            cipher.decrypt(Base64Kt.decodeBase64Url(encoded))
        } catch (e: Exception) {
            Logger.d(TAG, "decrypt failed : ${e.message}")
            null
        }
    }

    fun putBytes(key: String, bytes: ByteArray) {
        val encoded = cipher.encrypt(bytes)
        // apply() makes the value visible in memory at once but writes it to disk asynchronously.
        prefs.edit().putString(key, Base64Kt.encodeBase64Url(encoded)).apply()
        // Wipe the plaintext once it has been stored encrypted
        bytes.fill(0)
    }

    /**
     * Fetched from context on each access rather than cached.
     */
    private val prefs: android.content.SharedPreferences
        get() = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "KeyStore"
        private const val PREFERENCE_NAME = "com.samsung.android.authfw.ext.fido2.storage.preference.Fido2Preference_PN"

        @JvmField
        val BYTE_ORDER: ByteOrder = ByteOrder.BIG_ENDIAN
    }
}
