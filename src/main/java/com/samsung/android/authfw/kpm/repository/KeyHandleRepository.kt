/*
 * Keeps a key pair and certificate for each key name as raw byte arrays in the preference store
 * chosen by KeyHandlePreference, with no text encoding. Writes store the key pair and then the
 * certificate under separate suffixed entries. Reads join both flows into a ProvisionedKey flow.
 */
package com.samsung.android.authfw.kpm.repository

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey
import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference
import com.samsung.android.authfw.crosscuttingconcern.qualifiers.KeyHandlePreference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class KeyHandleRepository(
    @KeyHandlePreference private val preference: Preference
) : KpmRepository {

    /**
     * Emits once both entries have a value, then again on each change to either entry.
     */
    override fun readKeyHandle(keyName: String): Flow<ProvisionedKey> =
        readKeyPair(keyName).combine(readKeyCert(keyName)) { keypair, cert ->
            ProvisionedKey(keypair, cert)
        }

    override suspend fun writeKeyHandle(keyName: String, keyPair: ByteArray, certificate: ByteArray) {
        writeKeyPair(keyName, keyPair)
        writeKeyCert(keyName, certificate)
    }

    private fun readKeyPair(keyName: String): Flow<ByteArray> {
        // A missing entry yields an empty array, as does a stored empty array.
        return preference.getByteArray(keyName + SUFFIX_KEY_HANDLE, ByteArray(0))
    }

    private fun readKeyCert(keyName: String): Flow<ByteArray> {
        return preference.getByteArray(keyName + SUFFIX_CERTIFICATE, ByteArray(0))
    }

    private suspend fun writeKeyPair(keyName: String, keyPair: ByteArray) {
        return preference.setByteArray(keyName + SUFFIX_KEY_HANDLE, keyPair)
    }

    private suspend fun writeKeyCert(keyName: String, keyCert: ByteArray) {
        return preference.setByteArray(keyName + SUFFIX_CERTIFICATE, keyCert)
    }

    companion object {
        /**
         * For key name "foo", the entries are "foo_KEYS" and "foo_CERTS".
         */
        private const val SUFFIX_KEY_HANDLE = "_KEYS"
        private const val SUFFIX_CERTIFICATE = "_CERTS"
    }
}
