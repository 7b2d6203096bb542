/*
 * Implements an Authenticator whose CTAP make-credential and get-assertion commands run inside a
 * TrustZone application. Each incoming CBOR command is parsed and wrapped with a pinUvAuthParam
 * and custom parameters, then sent through tz.executeCtap. The TA's CBOR reply is rewritten into
 * the external response, with its raw signature converted to ASN.1. The pre* methods only check
 * readiness or set the challenge; createCredential and getAssertion add a biometric consent step;
 * the post* methods skip consent and take the uvType, auth token and certificates from the caller.
 * Every method that yields response bytes is wrapped by one shared cancel operator, so
 * authenticatorCancel can reach it.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import androidx.fragment.app.FragmentActivity
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.FidoKeyInfo
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAttachment
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.UnknownException
import com.samsung.android.authfw.fido2.biometric.Biometric
import com.samsung.android.authfw.fido2.domain.authenticator.Authenticator
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationObject
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormatPacked
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorData
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertion
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertionRequest
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertionResponse
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorMakeCredential
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorMakeCredentialResponse
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorOptions
import com.samsung.android.authfw.fido2.domain.authenticator.message.CtapStatusCode
import com.samsung.android.authfw.fido2.ext.authenticator.operator.AuthenticatorCancelOperator
import com.samsung.android.authfw.fido2.ext.authenticator.packed.message.AuthenticatorGetAssertionCommandCustomParam
import com.samsung.android.authfw.fido2.ext.authenticator.packed.message.AuthenticatorMakeCredentialCommandCustomParam
import com.samsung.android.authfw.fido2.ext.authenticator.packed.message.TzAuthenticatorGetAssertion
import com.samsung.android.authfw.fido2.ext.authenticator.packed.message.TzAuthenticatorGetAssertionResponse
import com.samsung.android.authfw.fido2.ext.authenticator.packed.message.TzAuthenticatorMakeCredential
import com.samsung.android.authfw.fido2.ext.authenticator.packed.message.TzAuthenticatorMakeCredentialResponse
import com.samsung.android.authfw.fido2.ext.authenticator.repository.Repository
import com.samsung.android.authfw.fido2.ext.authenticator.util.AsnUtil
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.rx3.rxSingle

/**
 * Holds no per-request state besides the cancel operator, so one instance serves successive
 * commands; each public method parses its own command bytes and builds a fresh Rx chain that does
 * nothing until subscribed.
 */
class TzAuthenticator(
        private val tz: TrustZoneApplication,
        private val biometric: Biometric,
        private val repository: Repository,
        private val kpm: KeyProvisioningManager
) : Authenticator {

    /**
     * Shared by all four response-producing operations through createOperation, and the only
     * target of authenticatorCancel; operations that were never wrapped by it cannot be cancelled
     * that way.
     */
    private val cancelOperator = AuthenticatorCancelOperator()

    /**
     * Reported as a platform authenticator, which matches the fixed true answers for user
     * verification and client-side resident keys below.
     */
    override fun getAuthenticatorAttachment() = AuthenticatorAttachment.Platform

    /* Public interface */

    override fun canPerformingUserVerification(): Boolean {
        return true
    }

    override fun canStoringClientSideResidentPublicKey(): Boolean {
        return true
    }

    /**
     * Lookup is delegated to the repository as is; an empty list, not an error, is whatever the
     * repository returns when nothing matches.
     */
    override fun lookupCredSource(credentialId: ByteArray): Single<List<PublicKeyCredentialSource>> {
        return repository.getCredentials(credentialId)
    }

    /**
     * Returns false rather than an error when the command does not parse, so callers can treat a
     * bad command the same as an unusable authenticator.
     */
    override fun preCreateCredential(activity: FragmentActivity, command: ByteArray, uvType: Int?): Single<Boolean> {
        Logger.i(TAG, "preCreateCredential")
        val makeCredential = AuthenticatorMakeCredential.fromCbor(command)
            ?: return Single.just(false)
        return Single.just(1)
            .flatMap {
                // Passcode verification (type 4) only needs the challenge to be set in the TA
                if (uvType == 4) doSetChallenge(makeCredential.clientDataHash)
                else doPreStepBeforeMakeCredential(makeCredential)
            }
    }

    /**
     * Parse failure surfaces as an UnknownException inside the returned Single, not as a thrown
     * exception, so the subscriber's error path handles it.
     */
    override fun createCredential(activity: FragmentActivity, command: ByteArray): Single<ByteArray> {
        Logger.i(TAG, "createCredential")
        val makeCredential = AuthenticatorMakeCredential.fromCbor(command)
            ?: return Single.error(UnknownException())
        // Readiness check, then consent: the Boolean from the readiness step is not inspected, and
        // the chain emits true only after doObtainUserConsent completes, so a failed or cancelled
        // biometric prompt ends the whole operation with an error.
        val userConsent = Single.just(1)
            .flatMap { doPreStepBeforeMakeCredential(makeCredential) }
            .flatMap {
                doObtainUserConsent(makeCredential.clientDataHash, activity).andThen(Single.just(true))
            }
        // Single.zip subscribes to both consent and key provisioning and waits for both; the
        // consent flag is dropped and only the ProvisionedKey moves on. The null arguments make
        // createTzMakeCredentialRequest use type 2 with the wrapped client data hash.
        return createOperation(Single.zip(userConsent, getAttestationKeyPair()) { _: Boolean, key: ProvisionedKey -> key }
            .flatMap { key: ProvisionedKey ->
                doMakeCredential(makeCredential, key, null, null, null)
            })
    }

    /**
     * Same readiness/challenge split as preCreateCredential, but the non-passcode branch only
     * checks the uv option; there is no separate make-credential pre-step for assertions.
     */
    override fun preGetAssertion(activity: FragmentActivity, command: ByteArray, uvType: Int?): Single<Boolean> {
        Logger.i(TAG, "preGetAssertion")
        val assertionRequest = AuthenticatorGetAssertionRequest.fromCbor(command)
            ?: return Single.just(false)
        return Single.just(1)
            .flatMap {
                // Passcode verification (type 4) only needs the challenge to be set in the TA
                if (uvType == 4) doSetChallenge(assertionRequest.authenticatorGetAssertion.clientDataHash)
                else canUseAuthenticator(assertionRequest.authenticatorGetAssertion.authenticatorOptions)
            }
    }

    /**
     * The request carries both the GetAssertion command and the stored credential source; the
     * assertion is rebuilt before the chain starts so that source's credential id is in its allow
     * list.
     */
    override fun getAssertion(activity: FragmentActivity, command: ByteArray): Single<ByteArray> {
        Logger.i(TAG, "getAssertion")
        val assertionRequest = AuthenticatorGetAssertionRequest.fromCbor(command)
            ?: return Single.error(UnknownException())
        val publicKeyCredentialSource = assertionRequest.publicKeyCredentialSource
        var assertion = preProcessAssertionCommand(assertionRequest.authenticatorGetAssertion, publicKeyCredentialSource)

        // Order is pre-step (yields a one-element credential list), then consent on the rebuilt
        // assertion's clientDataHash, then the TA call; the credential list is carried unchanged
        // through the consent step by andThen.
        return createOperation(Single.just(1)
            .flatMap { doPreStepBeforeGetAssertion(assertion, publicKeyCredentialSource) }
            .flatMap { credentialOptions ->
                doObtainUserConsent(assertion.clientDataHash, activity).andThen(Single.just(credentialOptions))
            }
            .flatMap { credentialOptions -> doGetAssertion(assertion, credentialOptions, null, null, null) })
    }

    override fun authenticatorCancel() {
        Logger.d(TAG, "authenticatorCancel()")
        // Only affects operations created through createOperation.
        cancelOperator.cancelOperation()
    }

    /**
     * Unlike createCredential, no biometric consent step runs here; user verification is expressed
     * by the uvType, authToken and sakCertificates passed into the TA request.
     */
    override fun postCreateCredential(
        activity: FragmentActivity,
        command: ByteArray,
        uvType: Int?,
        authToken: ByteArray?,
        sakCertificates: List<ByteArray>?
    ): Single<ByteArray> {
        Logger.i(TAG, "postCreateCredential")
        val makeCredential = AuthenticatorMakeCredential.fromCbor(command)
            ?: return Single.error(UnknownException())
        // Zipping with Single.just(1) only serves to unwrap the provisioned key. If provisioning
        // fails, getAttestationKeyPair yields an empty key, and the request builder then throws
        // UnknownException.
        return createOperation(Single.zip(Single.just(1), getAttestationKeyPair()) { _: Int, key: ProvisionedKey -> key }
        .flatMap { key: ProvisionedKey ->
            doMakeCredential(makeCredential, key, uvType, authToken, sakCertificates)
        })
    }

    /**
     * The assertion counterpart of postCreateCredential: no consent step, and the caller's
     * verification data goes straight into createTzGetAssertionRequest.
     */
    override fun postGetAssertion(
            activity: FragmentActivity,
            command: ByteArray,
            uvType: Int?,
            authToken: ByteArray?,
            sakCertificates: List<ByteArray>?
    ): Single<ByteArray> {
        Logger.i(TAG, "postGetAssertion")
        val assertionRequest = AuthenticatorGetAssertionRequest.fromCbor(command)
            ?: return Single.error(UnknownException())
        val publicKeyCredentialSource = assertionRequest.publicKeyCredentialSource
        var preProcessedAssertion = preProcessAssertionCommand(assertionRequest.authenticatorGetAssertion, publicKeyCredentialSource)
        // For uvType 4 the auth token and certificates must both be non-null, or the request
        // builder throws a NullPointerException that arrives as an error of this Single.
        return createOperation(Single.just(1)
            .flatMap { doPreStepBeforeGetAssertion(preProcessedAssertion, publicKeyCredentialSource) }
            .flatMap { credentialOptions -> doGetAssertion(preProcessedAssertion, credentialOptions, uvType, authToken, sakCertificates) })
    }

    /* Private functions */

    private fun createOperation(operation: Single<ByteArray>): Single<ByteArray> {
        // Single funnel to cancelOperator, so every cancellable operation is registered the same
        // way.
        return cancelOperator.createCancellableOperation(operation)
    }

    /**
     * Runs the option check on the io scheduler because canUseAuthenticator queries biometric
     * availability.
     */
    private fun doPreStepBeforeMakeCredential(makeCredential: AuthenticatorMakeCredential): Single<Boolean> {
        Logger.i(TAG, "preMakeCredential")
        return canUseAuthenticator(makeCredential.authenticatorOptions)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Builds a list holding only the given source; doGetAssertion reads index 0, so this list must
     * never be empty.
     */
    private fun doPreStepBeforeGetAssertion(assertion: AuthenticatorGetAssertion, publicKeyCredentialSource: PublicKeyCredentialSource): Single<List<PublicKeyCredentialSource>> {
        Logger.i(TAG, "preGetAssertion")

        val firstList = ArrayList<PublicKeyCredentialSource>().apply { add(publicKeyCredentialSource) }

        // Wrapping in Single.just(...).map defers handing over the list until subscription,
        // keeping it in the Rx chain.
        return Single.just(1).map { firstList }
    }

    /**
     * Returns a new command rather than changing the input; every field except the allow list is
     * copied over unchanged.
     */
    private fun preProcessAssertionCommand(assertion: AuthenticatorGetAssertion, publicKeyCredentialSource: PublicKeyCredentialSource): AuthenticatorGetAssertion {
        Logger.i(TAG, "preGetAssertion")
        // The stored credential's id goes first, then any descriptors already in the command
        // follow without de-duplication. Example: a command with 2 allow entries yields 3, the
        // stored id at index 0; a null list yields exactly 1.
        val allowCredDescList = ArrayList<PublicKeyCredentialDescriptor>().apply { add(PublicKeyCredentialDescriptor("public-key", publicKeyCredentialSource.credentialId)) }
        assertion.allowCredentialDescriptorList?.let { allowCredDescList.addAll(it) }
        val newAssertion = AuthenticatorGetAssertion(
            assertion.rpId,
            assertion.clientDataHash,
            allowCredDescList,
            assertion.authenticatorExtensionsInput,
            assertion.authenticatorOptions,
            assertion.pinUvAuthParam,
            assertion.pinUvAuthProtocol,
            assertion.enterpriseAttestation,
            assertion.attestationFormatsPreference)
        Logger.i(TAG, "acdList length:${newAssertion.allowCredentialDescriptorList?.size}, before:${assertion.allowCredentialDescriptorList?.size}")
        return newAssertion
    }

    /**
     * Internal rather than private, so other code in the module can set a challenge without going
     * through a pre* method; the TA's result becomes the Single's value.
     */
    internal fun doSetChallenge(challenge: ByteArray): Single<Boolean> {
        return rxSingle {
            tz.setChallenge(challenge)
        }.map { it }
    }

    /**
     * Both results are discarded, the setChallenge value by map and the biometric result by
     * flatMapCompletable, so only an error from either step stops completion.
     */
    private fun doObtainUserConsent(clientDataHash: ByteArray, activity: FragmentActivity): Completable {
        // Sets the challenge in the TA first, then asks the user for biometric verification.
        return rxSingle {
            tz.setChallenge(clientDataHash)
        }.map { }
            .flatMap {
                biometric.authenticate(Biometric.Param(activity, null))
            }
            .flatMapCompletable { Completable.complete() }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Build request, execute in the TA, convert the response, all in one coroutine on the io
     * scheduler. The response is returned to the caller but not written to the repository here.
     */
    private fun doMakeCredential(credential: AuthenticatorMakeCredential, key: ProvisionedKey,
        uvType: Int?, authToken: ByteArray?, sakCertificates: List<ByteArray>?): Single<ByteArray> {

        Logger.i(TAG, "makeCredential")
        return rxSingle {
            val tzMakeCred: ByteArray = createTzMakeCredentialRequest(credential, key, uvType, authToken, sakCertificates)
            val tzResponse: TzAuthenticatorMakeCredentialResponse = executeMakeCredential(tzMakeCred)
            val cMakeCredRes = createAuthenticatorMakeCredentialResponse(credential, tzResponse)
            cMakeCredRes
        }.subscribeOn(Schedulers.io())
    }

    private suspend fun executeMakeCredential(tzMakeCred: ByteArray): TzAuthenticatorMakeCredentialResponse {
        // A suspend call inside rxSingle, so its exceptions become errors of the enclosing Single.
        val tzResponse = tz.executeCtap(tzMakeCred)
        if (!CtapStatusCode.isOK(tzResponse)) {
            // Reports the status byte when one exists; an empty response gives "null" in the
            // message rather than an index failure.
            val message = "Ctap status code is invalid: ${if (tzResponse.isNotEmpty()) tzResponse[0] else "null"}"
            throw UnknownException(message)
        }

        // The first byte is the CTAP status code
        val tzPacked = tzResponse.copyOfRange(1, tzResponse.size)
        Logger.showByteArray(TAG, "response", tzPacked)
        // Example: a TA reply of status byte plus N CBOR bytes yields a copy of those N bytes for
        // decoding; a decode result of null becomes UnknownException.
        return TzAuthenticatorMakeCredentialResponse.fromCbor(tzPacked) ?: throw UnknownException()
    }

    private suspend fun createTzMakeCredentialRequest(
        credential: AuthenticatorMakeCredential,
        key: ProvisionedKey,
        uvType: Int?,
        authToken: ByteArray?,
        sakCertificates: List<ByteArray>?
    ): ByteArray {

        // The log line prints uvType as is, before the null-to-2 defaulting below.
        Logger.i(TAG, "uvType:" + if (uvType != null) uvType.toString() else "null")
        // Before TZ makeCredential, make sure keyHandle and certificate are not empty.
        val keyHandle = key.keyHandle
        val cert = key.certificate
        // An empty key here is what getAttestationKeyPair returns after a provisioning failure, so
        // that failure surfaces at this point as an UnknownException.
        if (keyHandle.isEmpty() || cert.isEmpty()) {
            throw UnknownException("keyHandle or certificate is empty")
        }

        // Null maps to 2; any other given value, including 4, passes through and is also written
        // into the custom parameter.
        val type = if (uvType == null) 2 else uvType

        // Passcode verification (type 4) uses the given auth token instead of the wrapped client data hash
        lateinit var pinUvAuthParam: ByteArray
        if (type == 4) {
            Logger.i(TAG, "uvType is Registry.USER_VERIFY_PASSCODE")
            // Both the token and the certificate list are needed in the passcode case even though
            // only the token becomes pinUvAuthParam; the certificates travel in the custom
            // parameter.
            if (authToken == null || sakCertificates == null) {
                throw NullPointerException("uvType or authToken or sakCertificates is null")
            }
            pinUvAuthParam = authToken
        } else {
            // The TA wraps the client data hash itself; this runs after the challenge was set in
            // doObtainUserConsent for createCredential.
            pinUvAuthParam = tz.getWrappedObject(credential.clientDataHash)
        }

        // The single attestation certificate is sent as a one-element list; sakCertificates is
        // passed even when it is null, as in the non-passcode path.
        val tzMakeCredential = TzAuthenticatorMakeCredential(credential, pinUvAuthParam, 0, customParam = AuthenticatorMakeCredentialCommandCustomParam(false, type, 0, keyHandle, listOf(cert), null, sakCertificates))
        return tzMakeCredential.toCbor() ?: throw UnknownException()
    }

    /**
     * Converts the TA reply into the external response and builds the credential source the caller
     * receives alongside the attestation object.
     */
    private fun createAuthenticatorMakeCredentialResponse(
        credential: AuthenticatorMakeCredential,
        response: TzAuthenticatorMakeCredentialResponse
    ): ByteArray {

        Logger.i(TAG, "genMakeCredentialRes")

        // Convert the raw signature to ASN.1 format
        val packedOriginal = response.attStmt as AttestationStatementFormatPacked
        val attStmt = AttestationStatementFormatPacked(
                packedOriginal.alg,
                AsnUtil.convertRawSignatureToAsnFormat(packedOriginal.sig),
                packedOriginal.x5c,
                packedOriginal.ecdaaKeyId)
        // Create AttestationObject
        val attestationObject = AttestationObject(response.fmt, attStmt, response.authData)
        // Create AuthenticatorMakeCredentialResponse
        val credentialId = response.customParam.credentialId
        val userKeyHandle = response.customParam.userKeyHandle
        val authenticatorData = AuthenticatorData.decode(response.authData)
        // rp.id must be non-null and authData must decode, or the !! operators throw a
        // NullPointerException that fails the Single. The initial counter comes from the decoded
        // authData.
        val pubKeyCredSrc = PublicKeyCredentialSource(
                credentialId,
                userKeyHandle,
                credential.rp.id!!,
                credential.user.id,
                credential.user.displayName,
                credential.user.icon,
                credential.user.name,
                authenticatorData!!.counter)
        val authenticatorMakeCredentialResponse = AuthenticatorMakeCredentialResponse(attestationObject, pubKeyCredSrc)
        val externalResponse = authenticatorMakeCredentialResponse.toCbor() ?: throw UnknownException()
        Logger.showByteArray(TAG, "authenticatorMakeCredentialResponse", externalResponse)
        return externalResponse
    }

    /**
     * Exactly one credential is used: with more than one option only the first is taken after a
     * warning, and an empty list would throw IndexOutOfBoundsException before the Single is built.
     */
    private fun doGetAssertion(
        assertion: AuthenticatorGetAssertion,
        credentialOptions: List<PublicKeyCredentialSource>,
        uvType: Int?,
        authToken: ByteArray?,
        sakCertificates: List<ByteArray>?
    ): Single<ByteArray> {

        Logger.i(TAG, "getAssertion")
        if (credentialOptions.size > 1) {
            Logger.w(TAG, "credentialOptions is more than one")
        }
        val credentialOption = credentialOptions[0]

        return rxSingle {
            val tzGetAssertion = createTzGetAssertionRequest(assertion, credentialOption, uvType, authToken, sakCertificates)
            val tzResponse = executeGetAssertion(tzGetAssertion)
            val cGetAssertionRes = createGetAssertionResponse(tzResponse)
            cGetAssertionRes
        }.subscribeOn(Schedulers.io())
    }

    private suspend fun executeGetAssertion(tzGetAssertion: ByteArray): TzAuthenticatorGetAssertionResponse {
        // Same status-byte check and stripping as executeMakeCredential, without logging the
        // payload.
        val tzResponse = tz.executeCtap(tzGetAssertion)
        if (!CtapStatusCode.isOK(tzResponse)) {
            val message = "Ctap status code is invalid: ${if (tzResponse.isNotEmpty()) tzResponse[0] else "null"}"
            throw UnknownException(message)
        }

        // The first byte is the CTAP status code
        val tzPacked = tzResponse.copyOfRange(1, tzResponse.size)
        return TzAuthenticatorGetAssertionResponse.fromCbor(tzPacked) ?: throw UnknownException()
    }

    /**
     * Mirrors createTzMakeCredentialRequest, but carries the stored credential's sign counter and
     * key handle instead of the attestation key and certificate.
     */
    private suspend fun createTzGetAssertionRequest(
        assertion: AuthenticatorGetAssertion,
        credentialOption: PublicKeyCredentialSource,
        uvType: Int?,
        authToken: ByteArray?,
        sakCertificates: List<ByteArray>?
    ): ByteArray {

        Logger.i(TAG, "uvType:" + if (uvType != null) uvType.toString() else "null")
        // Same null-to-2 default as in the make-credential path, written with the elvis operator.
        val type = uvType ?: 2

        // Passcode verification (type 4) uses the given auth token instead of the wrapped client data hash
        lateinit var pinUvAuthParam: ByteArray
        if (type == 4) {
            Logger.i(TAG, "uvType is Registry.USER_VERIFY_PASSCODE")
            if (authToken == null || sakCertificates == null) {
                throw NullPointerException("uvType or authToken or sakCertificates is null")
            }
            pinUvAuthParam = authToken
        } else {
            // In getAssertion this hash is the one the consent step just set as the challenge in
            // the TA.
            pinUvAuthParam = tz.getWrappedObject(assertion.clientDataHash)
        }
        // The key handle and signCounter come from the PublicKeyCredentialSource chosen in
        // doGetAssertion, so the TA signs with the key stored at registration.
        val tzGetAssertion = TzAuthenticatorGetAssertion(assertion, pinUvAuthParam, 0, customParam = AuthenticatorGetAssertionCommandCustomParam(false, type, credentialOption.signCounter, credentialOption.keyHandle, null, null, null, sakCertificates))
        return tzGetAssertion.toCbor() ?: throw UnknownException()
    }

    private fun createGetAssertionResponse(response: TzAuthenticatorGetAssertionResponse): ByteArray {
        Logger.i(TAG, "genGetAssertionRes")
        // Only the signature is changed, from the TA's raw form to ASN.1; credential, authData,
        // user and numberOfCredentials are copied across.
        val authenticatorGetAssertionResponse = AuthenticatorGetAssertionResponse(response.credential, response.authData, AsnUtil.convertRawSignatureToAsnFormat(response.signature), response.user, response.numberOfCredentials)
        return authenticatorGetAssertionResponse.toCbor() ?: throw UnknownException()
    }

    /**
     * Returns every stored credential with no filter; canCreateNewCredential filters the result
     * itself.
     */
    private fun getAllCredSources(): Single<List<PublicKeyCredentialSource>> {
        return repository.getCredentials()
    }

    /**
     * Requests a V2 fingerprint-type ECC P-256 FIDO key; getOrThrow turns a failed Result into an
     * exception that onErrorReturn then catches.
     */
    private fun getAttestationKeyPair(): Single<ProvisionedKey> {
        return rxSingle {
                val info = FidoKeyInfo(FidoKeyInfo.Version.V2, FidoKeyInfo.UserVerifyType.Fingerprint, false, FidoKeyInfo.Algorithm.ECC_P256)
                kpm.provisionFidoKey(info).getOrThrow()
            }
            .onErrorReturn {
                Logger.e(TAG, "Provision Key Error: " + it.message)
                // The failure is swallowed here and becomes an empty keyHandle and certificate,
                // which createTzMakeCredentialRequest rejects later.
                return@onErrorReturn ProvisionedKey(byteArrayOf(), byteArrayOf())
            }
    }

    /**
     * Builds the same credential source as createAuthenticatorMakeCredentialResponse, but an
     * authData that fails to decode gives Single.error instead of a thrown NullPointerException.
     */
    private fun insertPubKeyCredSource(response: TzAuthenticatorMakeCredentialResponse, credential: AuthenticatorMakeCredential): Single<Boolean> {
        // Create PublicKeyCredentialSource to store internal capability
        val authenticatorData = AuthenticatorData.decode(response.authData) ?: return Single.error(UnknownException())
        val pubKeyCredSrc = PublicKeyCredentialSource(
            response.customParam.credentialId,
            response.customParam.userKeyHandle,
            credential.rp.id!!,
            credential.user.id,
            credential.user.displayName,
            credential.user.icon,
            credential.user.name,
            authenticatorData.counter
        )

        // Insert the credential source into the repository
        return repository.insertCredential(pubKeyCredSrc)
            .map(InsertPubKeyCredSourceCheck)
    }

    /**
     * The counter row is keyed by rpId and userHandle of the stored source, and the new value is
     * the signCount the TA reported.
     */
    private fun updatePubKeyCredSource(response: TzAuthenticatorGetAssertionResponse, publicKeyCredentialSource: PublicKeyCredentialSource): Single<Boolean> {
        // Update Credential Counter in Repository
        return repository.updateCounter(publicKeyCredentialSource.rpId, publicKeyCredentialSource.userHandle, response.customParam.signCount)
            .map(UpdatePubKeyCredSourceCheck)
    }

    /**
     * False only when uv is true and biometric verification is unavailable. Because `and` does not
     * short-circuit, the biometric check runs whenever options is non-null. Example: uv=true and
     * no biometric gives false; uv=false or null gives true.
     */
    private fun canUseAuthenticator(options: AuthenticatorOptions?): Single<Boolean> {
        var available = true
        if (options != null) { // without options the check is skipped : always possible
            // uv option check
            available = !((options.uv == true) and !biometric.isUserVerifyingPlatformAuthenticatorAvailable())
        }
        return Single.just(available).map { it }
    }

    /**
     * Same pattern as canUseAuthenticator for the rk option: false only when rk is true and the
     * repository reports it cannot be used.
     */
    private fun canUseRepository(options: AuthenticatorOptions?): Single<Boolean> {
        var available = true
        if (options != null) { // without options the check is skipped : always possible
            // rk option check
            available = !((options.rk == true) and !repository.canUseRepository())
        }
        return Single.just(available).map { it }
    }

    /**
     * For each excluded descriptor, reloads all stored credentials and keeps those with the same
     * rpId and byte-equal credentialId; true means no match. Example: a null or empty exclude list
     * emits no items, so toList is empty and the result is true.
     */
    private fun canCreateNewCredential(rpId: String, excludeList: List<PublicKeyCredentialDescriptor>?): Single<Boolean> {
        return Observable.fromIterable(excludeList ?: emptyList())
                .flatMap { excludeCredential ->
                    getAllCredSources()
                        .flattenAsObservable { it }
                        .filter { it.rpId == rpId && it.credentialId.contentEquals(excludeCredential.id) }
                }
                .toList()
                .map {
                    it.isEmpty()
                }
    }

    companion object {
        private const val INITIAL_COUNTER_VALUE = 0L
        private const val TAG = "TzAuthenticator"
    }
}
