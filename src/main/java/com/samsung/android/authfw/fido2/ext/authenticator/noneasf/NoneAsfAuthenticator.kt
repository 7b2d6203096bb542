/*
 * Implements a platform FIDO2 authenticator that answers CBOR makeCredential and getAssertion
 * commands with "none" attestation and keeps each credential's P-256 signing key in
 * AndroidKeyStore behind biometric user authentication. createCredential parses the command,
 * generates a key under an alias built from the rp id and a fresh random key handle, runs the
 * biometric prompt with a signature on that key, then encodes an attestation object and credential
 * source. getAssertion parses the request, loads the key named by the supplied credential source,
 * checks the allow list, prompts, and signs authenticator data plus the client data hash. Both
 * flows are wrapped through the shared cancelOperator, which authenticatorCancel also drives.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.noneasf

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.fragment.app.FragmentActivity
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.crosscuttingconcern.tools.hash.Hash
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAttachment
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.NotSupportedException
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.UnknownException
import com.samsung.android.authfw.fido2.biometric.Biometric
import com.samsung.android.authfw.fido2.domain.authenticator.Authenticator
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationObject
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormatNone
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorCredentialPublicKey
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorData
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorExtensionsOutput
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertion
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertionRequest
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertionResponse
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorMakeCredential
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorMakeCredentialResponse
import com.samsung.android.authfw.fido2.ext.authenticator.operator.AuthenticatorCancelOperator
import com.samsung.android.authfw.fido2.ext.authenticator.repository.Repository
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import org.bouncycastle.util.BigIntegers
import org.bouncycastle.util.encoders.Hex
import io.reactivex.rxjava3.core.Single

class NoneAsfAuthenticator(
    private val biometric: Biometric,
    private val repository: Repository
) : Authenticator {
    /**
     * One instance wraps every operation this authenticator returns and is the same one
     * authenticatorCancel cancels, so both must go through it.
     */
    private val cancelOperator = AuthenticatorCancelOperator()
    /**
     * 16-byte AAGUID placed in the attested credential data of every new credential.
     */
    private val AAGUID = ByteArray(16)
    /**
     * fmt and attestationStatement are passed together into each AttestationObject, so the format
     * name and statement type must stay matched.
     */
    private val fmt = "none"
    private val attestationStatement = AttestationStatementFormatNone()

    private fun updateSignCounter(
        getAssertion: AuthenticatorGetAssertion,
        pkcs: PublicKeyCredentialSource,
        signCounter: Long
    ): Single<*> {
        // The stored counter is keyed by rp id and user handle, not by credential id; the returned
        // Single comes straight from the repository.
        return repository.updateCounter(getAssertion.rpId, pkcs.userHandle, signCounter)
    }

    private fun createSignature(privateKey: PrivateKey): Signature {
        // SHA256withECDSA matches the secp256r1 key and the DIGEST_SHA256 allowed in
        // generateKeyPair; initSign runs before any prompt so the ready object can be handed to
        // biometric.authenticate.
        return Signature.getInstance("SHA256withECDSA").apply {
            initSign(privateKey)
        }
    }

    /**
     * The alias is the one alias() gave generateKeyPair. load(null) must run before
     * AndroidKeyStore can be read. If no entry exists, getKey returns null and the cast throws.
     */
    private fun getPrivateKey(alias: String): PrivateKey {
        return KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }.getKey(alias, null) as PrivateKey
    }

    /**
     * Each credential's key is stored under the rp id and its own key handle, so a later credential
     * for the same rp id leaves it in place. Credentials made while the rp id alone was the alias
     * carry LEGACY_KEY_HANDLE, and their key is still found under the rp id.
     */
    private fun alias(rpId: String, keyHandle: ByteArray) =
        if (keyHandle.contentEquals(LEGACY_KEY_HANDLE)) rpId else rpId + "/" + Hex.toHexString(keyHandle)

    private fun generateKeyPair(alias: String): KeyPair {
        return KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_EC,
            "AndroidKeyStore"
        ).apply {
            initialize(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN).run {
                    // P-256 is required because buildResponse encodes the public key as ES256 with
                    // 32-byte coordinates.
                    setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    setDigests(
                        KeyProperties.DIGEST_SHA256,
                        KeyProperties.DIGEST_SHA384,
                        KeyProperties.DIGEST_SHA512
                    )
                    // Every signing use then needs user authentication, which is why each
                    // Signature is routed through biometric.authenticate.
                    setUserAuthenticationRequired(true)
                    // The key becomes invalid once a new biometric is enrolled
                    setInvalidatedByBiometricEnrollment(true)
                    build()
                }
            )
        }.genKeyPair()
    }

    /**
     * Assertion authenticator data: rpIdHash is SHA-256 of the rp id's UTF-8 bytes, UP and UV are
     * both set because use follows the biometric prompt, and attested credential data is absent
     * since the credential already exists.
     */
    private fun makeAuthenticatorData(
        getAssertion: AuthenticatorGetAssertion,
        authenticatorExtensionOutput: AuthenticatorExtensionsOutput?,
        signCount: Long
    ) = AuthenticatorData(
        rpIdHash = Hash.sha256(getAssertion.rpId.toByteArray())!!,
        up = true,
        uv = true,
        counter = signCount,
        attCredData = null,
        extensionOutput = authenticatorExtensionOutput
    ).encode()

    /**
     * Builds the getAssertion response from pkcs[0], so pkcs must be non-empty; for a stored
     * signCounter of 4 the authenticator data carries 5.
     */
    private fun buildResponse(
        getAssertion: AuthenticatorGetAssertion,
        signature: Signature?,
        pkcs: List<PublicKeyCredentialSource>
    ): Single<ByteArray> {
        Logger.d(TAG, "buildResponse()")

        val pkcs0 = pkcs[0]

        // Update Signature Counter, increment 1
        val authenticatorData = makeAuthenticatorData(getAssertion, null, pkcs0.signCounter + 1)
        // The signed bytes are the encoded authenticator data followed directly by the client data
        // hash; the relying party verifies over this same concatenation, so the order must not
        // change.
        signature?.update(authenticatorData + getAssertion.clientDataHash)

        // sign() runs now, outside the Single; if signature is null, signatureBytes stays null and
        // the !! below makes the Single fail.
        val signatureBytes = signature?.sign()

        return Single.just(1).map {
            // The credential descriptor is left out only when exactly one credential was allowed,
            // since the caller then already knows it; a null list, an empty list or a list of
            // three all get pkcs0's type and id.
            val descriptor = if (getAssertion.allowCredentialDescriptorList == null ||
                getAssertion.allowCredentialDescriptorList!!.size != 1
            ) {
                PublicKeyCredentialDescriptor(
                    pkcs0.type,
                    pkcs0.credentialId
                )
            } else null

            val user = PublicKeyCredentialUserEntity(
                pkcs0.userHandle,
                pkcs0.displayName,
                pkcs0.icon,
                pkcs0.name
            )

            // The credential count is pkcs.size; a null CBOR encoding throws UnknownException
            // inside map, so it surfaces as the Single's error.
            AuthenticatorGetAssertionResponse(
                descriptor,
                authenticatorData,
                signatureBytes!!,
                user,
                pkcs.size
            ).toCbor() ?: throw UnknownException()
        }
    }

    /**
     * Builds the makeCredential response: attestation object with authenticator data at counter 0,
     * plus the new credential source for the caller to keep.
     */
    private fun buildResponse(
        makeCredential: AuthenticatorMakeCredential,
        keyPair: KeyPair,
        keyHandle: ByteArray
    ): Single<ByteArray> {

        makeCredential.authenticatorExtensionsInput

        // The 65 random bytes are the credential id sent to the relying party; they are separate
        // from the 16-byte keyHandle that names the keystore alias, and both go into the returned
        // source.
        val credentialId = ByteArray(65)
        SecureRandom().nextBytes(credentialId)

        // BigInteger.toByteArray is signed and minimal (33 bytes when the top bit is set, fewer
        // than 32 for a small value), so each coordinate is written as exactly 32 unsigned bytes.
        val credentialPublicKeyX = BigIntegers.asUnsignedByteArray(32, (keyPair.public as ECPublicKey).w.affineX)
        val credentialPublicKeyY = BigIntegers.asUnsignedByteArray(32, (keyPair.public as ECPublicKey).w.affineY)
        // rp.id must be non-null or the !! throws; the counter starts at 0 and the attested data
        // carries AAGUID, credentialId and the ES256 public key.
        val authenticatorData =
            AuthenticatorData(
                Hash.sha256(makeCredential.rp.id!!.toByteArray())!!,
                true,
                true,
                0,
                AuthenticatorData.AttestedCredentialData(
                    AAGUID,
                    credentialId,
                    AuthenticatorCredentialPublicKey.createES256PubKey(credentialPublicKeyX, credentialPublicKeyY)
                ),
                null
            )

        return Single.just(1).map {
            // The source is returned inside the CBOR response with signCounter 0, carrying
            // credential id, key handle, rp id and user fields.
            AuthenticatorMakeCredentialResponse(
                AttestationObject(
                    fmt,
                    attestationStatement,
                    authenticatorData.encode(),
                    null,
                    null,
                    null
                ),
                PublicKeyCredentialSource(
                    credentialId,
                    keyHandle,
                    makeCredential.rp.id!!,
                    makeCredential.user.id,
                    makeCredential.user.displayName,
                    makeCredential.user.icon,
                    makeCredential.user.name,
                    0
                )
            ).toCbor() ?: throw UnknownException()
        }
    }

    /**
     * Accepts only requests with a non-empty allow list and yields a one-element list holding the
     * source the client passed in; a null or empty list throws NotSupportedException
     * synchronously, so getAssertion throws before any Single exists.
     */
    private fun makeCredentialOptions(
        getAssertion: AuthenticatorGetAssertion,
        pkcs: PublicKeyCredentialSource
    ): Single<List<PublicKeyCredentialSource>> {
        val descriptor = getAssertion.allowCredentialDescriptorList ?: listOf()
        val sources = arrayListOf(pkcs)

        if (descriptor.isNotEmpty()) {
            return Single.just(1).map {
                Logger.w(TAG, "Use pkcs from pass client")
                sources
            }
        }

        Logger.w(
            TAG,
            "allowCredentialDescriptorList is empty. " +
                "test app dose not support this case."
        )

        throw NotSupportedException()
    }

    /**
     * Builds a source from the command's rp and user fields with the given counter; the privateKey
     * argument fills the slot that buildResponse fills with keyHandle.
     */
    private fun insertCredential(
        credentialId: ByteArray,
        privateKey: ByteArray,
        makeCredential: AuthenticatorMakeCredential,
        signCounter: Long
    ) = repository.insertCredential(
        PublicKeyCredentialSource(
            credentialId, privateKey,
            makeCredential.rp.id!!, makeCredential.user.id,
            makeCredential.user.displayName, makeCredential.user.icon,
            makeCredential.user.name, signCounter
        )
    )

    /**
     * Every public operation returns through here so cancelOperator sees it.
     */
    private fun <T : Any> createOperation(task: Single<T>): Single<T> {
        return cancelOperator.createCancellableOperation(task)
    }

    override fun canStoringClientSideResidentPublicKey(): Boolean = true

    override fun createCredential(
        activity: FragmentActivity,
        command: ByteArray
    ): Single<ByteArray> {
        Logger.d(TAG, "createCredential()")

        // A command that fails to parse makes the !! throw from createCredential itself rather
        // than yielding a failed Single.
        val makeCredential = AuthenticatorMakeCredential.fromCbor(command)!!
        // A 16-byte handle gives an alias like the rp id, a slash and 32 lowercase hex digits; it
        // can never equal the 5-byte LEGACY_KEY_HANDLE, so new keys never take the bare rp id
        // alias.
        val keyHandle = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val keyPair = generateKeyPair(alias(makeCredential.rp.id!!, keyHandle))
        val signature = createSignature(keyPair.private!!)
        // The response is built only after authenticate emits success; its value is ignored here,
        // and a failure or cancel ends the Single with that error and no response.
        val task = biometric.authenticate(Biometric.Param(activity, signature))
            .flatMap {
                buildResponse(makeCredential, keyPair, keyHandle)
            }
        return createOperation(task)
    }

    override fun authenticatorCancel() {
        Logger.d(TAG, "authenticatorCancel()")
        cancelOperator.cancelOperation()
    }

    override fun canPerformingUserVerification(): Boolean {
        Logger.d(TAG, "canPerformingUserVerification()")
        return true
    }

    override fun getAssertion(
        activity: FragmentActivity,
        command: ByteArray
    ): Single<ByteArray> {
        Logger.d(TAG, "getAssertion()")

        // An unparseable command yields a failed Single instead of an exception.
        val authenticatorGetAssertion = AuthenticatorGetAssertionRequest.fromCbor(command)
            ?: return Single.error(UnknownException())
        val authenticatorGetAssertionData = authenticatorGetAssertion.authenticatorGetAssertion

        val publicKeyData = authenticatorGetAssertion.publicKeyCredentialSource

        // The key handle of the credential in publicKeyData selects its key.
        val privateKey = getPrivateKey(alias(authenticatorGetAssertionData.rpId, publicKeyData.keyHandle))
        val signature = createSignature(privateKey)
        // Order is allow-list check, then prompt, then signing; the private key was already loaded
        // above, so a missing key throws before this chain is built.
        val task = makeCredentialOptions(authenticatorGetAssertionData, publicKeyData)
            .flatMap { pkcs ->
                biometric.authenticate(Biometric.Param(activity, signature)).flatMap {
                    // The Signature taken from the authenticate result, not the local one, is used
                    // for signing.
                    buildResponse(authenticatorGetAssertionData, it.signature, pkcs)
                }
            }

        return createOperation(task)
    }

    override fun getAuthenticatorAttachment(): AuthenticatorAttachment {
        return AuthenticatorAttachment.Platform
    }

    /**
     * Lookup by credential id is delegated unchanged to the repository.
     */
    override fun lookupCredSource(credentialId: ByteArray): Single<List<PublicKeyCredentialSource>> {
        return repository.getCredentials(credentialId)
    }

    override fun preCreateCredential(
        activity: FragmentActivity,
        command: ByteArray,
        timeoutInMs: Int?
    ): Single<Boolean> {
        TODO("Not yet implemented")
    }

    override fun postCreateCredential(
        activity: FragmentActivity,
        command: ByteArray,
        verifyResult: Int?,
        signedResponse: ByteArray?,
        respCerts: List<ByteArray>
    ): Single<ByteArray> {
        TODO("Not yet implemented")
    }

    override fun preGetAssertion(
        activity: FragmentActivity,
        command: ByteArray,
        timeoutInMs: Int?
    ): Single<Boolean> {
        TODO("Not yet implemented")
    }

    override fun postGetAssertion(
        activity: FragmentActivity,
        command: ByteArray,
        verifyResult: Int?,
        signedResponse: ByteArray?,
        respCerts: List<ByteArray>
    ): Single<ByteArray> {
        TODO("Not yet implemented")
    }

    companion object {
        private const val TAG = "NoneAsfAuthenticator"
        /**
         * Marks credentials whose key alias is the bare rp id; alias() compares key handles
         * against it by content.
         */
        private val LEGACY_KEY_HANDLE = byteArrayOf(0x01, 0x02, 0x03, 0x04, 0x05)
    }
}
