/*
 * Persists a key pair and its certificate for each key name as unpadded Base64 strings in the
 * preference store chosen by AsmPreference, each under the key name plus its own suffix. Writing
 * encodes the key pair first and then the certificate. Reading maps each stored string back to
 * bytes and joins the two flows into one ProvisionedKey flow.
 */
package com.samsung.android.authfw.kpm.repository

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey
import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference
import com.samsung.android.authfw.crosscuttingconcern.qualifiers.AsmPreference
import com.google.common.io.BaseEncoding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class AsmKeyHandleRepository(
    @AsmPreference private val asmPreference: Preference
) : KpmRepository {

    /**
     * combine emits only after both flows have produced a value, then emits a fresh ProvisionedKey
     * whenever either stored value changes.
     */
    override fun readKeyHandle(keyName: String): Flow<ProvisionedKey> =
        readKeyPair(keyName).combine(readCertificates(keyName)) { keypair, certs ->
            ProvisionedKey(keypair, certs)
        }

    /**
     * The two values go out in two separate setString calls, so a collector of readKeyHandle can
     * see the new key pair paired with the old certificate in between.
     */
    override suspend fun writeKeyHandle(keyName: String, keyPair: ByteArray, certificate: ByteArray) {
        writeKeyPair(keyName, keyPair)
        writeCertificates(keyName, certificate)
    }

    // An empty stored value reads back as an empty array.
    private fun readKeyPair(keyName: String): Flow<ByteArray> {
        // A missing entry gets the default "" and so also reads back as an empty array.
        return asmPreference.getString(keyName + SUFFIX_KEYHANDLE, "").map {
            if (it.isEmpty()) {
                ByteArray(0)
            } else {
                // Without padding, 3 bytes become 4 characters and 1 byte becomes 2 characters.
                BaseEncoding.base64().omitPadding().decode(it)
            }
        }
    }

    private fun readCertificates(keyName: String): Flow<ByteArray> {
        return asmPreference.getString(keyName + SUFFIX_CERTIFICATE, "").map {
            if (it.isEmpty()) {
                ByteArray(0)
            } else {
                BaseEncoding.base64().omitPadding().decode(it)
            }
        }
    }

    private suspend fun writeKeyPair(keyName: String, keyPair: ByteArray) {
        // An empty key pair encodes to "", which the read path turns back into an empty array.
        asmPreference.setString(
            keyName + SUFFIX_KEYHANDLE, BaseEncoding.base64().omitPadding().encode(keyPair)
        )
    }

    private suspend fun writeCertificates(keyName: String, certificates: ByteArray) {
        asmPreference.setString(
            keyName + SUFFIX_CERTIFICATE, BaseEncoding.base64().omitPadding().encode(certificates)
        )
    }

    companion object {
        /**
         * For key name "foo", the entries are "foo_KEYHANDLE" and "foo_CERTIFICATE".
         */
        private const val SUFFIX_KEYHANDLE = "_KEYHANDLE"
        private const val SUFFIX_CERTIFICATE = "_CERTIFICATE"
        private const val TAG = "AsmKeyHandleRepository"
    }
}
