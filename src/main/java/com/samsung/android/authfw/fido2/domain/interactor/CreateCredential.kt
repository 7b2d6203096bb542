/*
 * Runs WebAuthn-style credential registration: it takes or computes a client data hash, picks the
 * first authenticator the detector reports, sends it a CBOR make-credential command and turns the
 * CBOR reply into an attestation response. The three build methods share one pipeline: pre steps,
 * per-authenticator command encoding and an authenticator call. In two of them, post steps then
 * adjust attestation and assemble the response. Each pipeline runs under a timeout that cancels
 * outstanding authenticators and fails with NotAllowedException. The shared state is
 * issuedRequests: an authenticator is added once its command is encoded and removed when it errors
 * or answers. Everything still in it is cancelled on timeout, on abort or invalid-state errors,
 * and after a successful answer.
 */
package com.samsung.android.authfw.fido2.domain.interactor

import androidx.fragment.app.FragmentActivity
import com.google.gson.GsonBuilder
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt
import com.samsung.android.authfw.crosscuttingconcern.tools.hash.Hash
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AttestationConveyancePreference
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAttachment
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAttestationResponse
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorSelectionCriteria
import com.samsung.android.authfw.domain.fido2.shared.dictionary.CollectedClientData
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialType
import com.samsung.android.authfw.domain.fido2.shared.dictionary.UserVerificationRequirement
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSourceClient
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.AbortException
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.InvalidStateException
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.NotAllowedException
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.UnknownException
import com.samsung.android.authfw.domain.fido2.util.ClientDataUtil
import com.samsung.android.authfw.fido2.domain.authenticator.Authenticator
import com.samsung.android.authfw.fido2.domain.authenticator.AuthenticatorDetector
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationObject
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormatIdentifier
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormatNone
import com.samsung.android.authfw.fido2.domain.authenticator.message.AttestationStatementFormatPacked
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorData
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorMakeCredential
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorMakeCredentialResponse
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorOptions
import com.samsung.android.authfw.fido2.domain.util.TimeoutUtil
import com.samsung.android.authfw.fido2.domain.util.UserVerificationRequirementUtil
import io.reactivex.rxjava3.core.Single
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SecureRandom
import java.util.Arrays
import java.util.Optional
import java.util.concurrent.TimeUnit

/**
 * Use case driven by the activity and creation options in Param; the detector supplies
 * authenticators, and clientExtensionProcess turns extension inputs into authenticator extensions
 * before the call and into client extension results after it.
 */
class CreateCredential(
    private val authenticatorDetector: AuthenticatorDetector,
    private val clientExtensionProcess: ClientExtensionProcess
) : UseCase<CreateCredential.Param, AuthenticatorAttestationResponse>() {
    /**
     * The activity is passed through to the authenticator calls; option supplies the challenge,
     * RP, user, algorithms, selection criteria, attestation preference, timeout and the optional
     * precomputed clientDataHash.
     */
    data class Param(
        val activity: FragmentActivity,
        val option: PublicKeyCredentialCreationOptions
    )

    /**
     * Authenticators with a command in flight. It lives on the use case instance, so every build
     * method and subscription of that instance shares it; the linked set keeps insertion order,
     * which is the order cancelRemainingAuthenticator cancels in, and adding an authenticator
     * twice keeps one entry.
     */
    private val issuedRequests: MutableSet<Authenticator> = linkedSetOf()

    /**
     * Full registration path: the encoded command goes to postCreateCredential with uvType,
     * authToken and sakCertificates from the options, and the reply bytes go through the post
     * steps. Only the first authenticator emitted by detectAuthenticator is used; if detection
     * completes without one, toSingle fails with NoSuchElementException.
     */
    override fun postBuildUseCaseObservable(param: Param): Single<AuthenticatorAttestationResponse> {
        Logger.i(TAG, "postBuild")
        /**
         * The pre steps run synchronously when this method is called, so a failure in algorithm
         * filtering or client data hashing is thrown here rather than delivered through the
         * returned Single.
         */
        return doPreStepsBeforeInvokingAuthenticator(param)
            .flatMap { (clientDataHash, credTypesAndPubKeyAlgs): Pair<ByteArray, List<PublicKeyCredentialParameters>> ->
                val authenticatorSingle = authenticatorDetector.detectAuthenticator()
                    .firstElement()
                    .flatMapSingle { authenticator: Authenticator ->
                        val makeCredentialSingle = doStepsWhenAuthenticatorIsAvailable(
                                param.option, authenticator, clientDataHash, credTypesAndPubKeyAlgs
                            )
                            .flatMap { makeCredentialCmdBytes: ByteArray ->
                                authenticator.postCreateCredential(
                                    param.activity, makeCredentialCmdBytes, param.option.uvType,
                                    param.option.authToken, param.option.sakCertificates
                                )
                            }
                        // doOnError sits before the post-step flatMap, so it covers only the
                        // authenticator call. A validation or encoding error thrown by
                        // doStepsWhenAuthenticatorIsAvailable happens before this chain exists and
                        // reaches flatMapSingle without running it.
                        makeCredentialSingle
                            .doOnError { t: Throwable ->
                                issuedRequests.remove(authenticator)
                                handleError(t)
                            }
                            .flatMap { makeCredentialRespBytes: ByteArray ->
                                doPostStepsBeforeInvokingAuthenticator(param, makeCredentialRespBytes, authenticator)
                            }
                    }
                    .toSingle()
                // If no result arrives within the time TimeoutUtil derives from the option timeout
                // and the user verification preference, the fallback cancels every authenticator
                // still in issuedRequests, and the caller sees NotAllowedException instead of the
                // pending result.
                authenticatorSingle.timeout(
                    TimeoutUtil.getTimeout(
                        param.option.timeout, param.option.authenticatorSelection?.userVerification
                    ),
                    TimeUnit.MILLISECONDS,
                    Single.error {
                        // The supplier runs only when the timeout fires, so cancellation happens
                        // at that moment and not when the chain is built.
                        cancelRemainingAuthenticator()
                        NotAllowedException()
                    }
                )
            }
    }

    /**
     * Preparation path: the command is encoded the same way, but the bytes go to
     * preCreateCredential with uvType and its Boolean is returned directly. No attestation
     * processing runs, so nothing here removes the authenticator from issuedRequests after a
     * successful call.
     */
    override fun preBuildUseCaseObservable(param: Param): Single<Boolean> {
        Logger.i(TAG, "preBuild")
        return doPreStepsBeforeInvokingAuthenticator(param)
            .flatMap { (clientDataHash, credTypesAndPubKeyAlgs): Pair<ByteArray, List<PublicKeyCredentialParameters>> ->
                val authenticatorSingle = authenticatorDetector.detectAuthenticator()
                    .firstElement()
                    .flatMapSingle { authenticator: Authenticator ->
                        val makeCredentialSingle = doStepsWhenAuthenticatorIsAvailable(
                                param.option, authenticator, clientDataHash, credTypesAndPubKeyAlgs
                            )
                            .flatMap { makeCredentialCmdBytes: ByteArray ->
                                authenticator.preCreateCredential(
                                    param.activity, makeCredentialCmdBytes, param.option.uvType
                                )
                            }
                        makeCredentialSingle
                            .doOnError { t: Throwable ->
                            issuedRequests.remove(authenticator)
                            handleError(t)
                        }
                    }
                    .toSingle()
                authenticatorSingle.timeout(
                    TimeoutUtil.getTimeout(
                        param.option.timeout,
                        param.option.authenticatorSelection?.userVerification
                    ),
                    TimeUnit.MILLISECONDS,
                    Single.error {
                        cancelRemainingAuthenticator()
                        NotAllowedException()
                    }
                )
            }
    }

    /**
     * Plain registration path: the command goes to createCredential with only the activity, and
     * the reply bytes take the same post steps as in postBuildUseCaseObservable.
     */
    override fun buildUseCaseObservable(param: Param): Single<AuthenticatorAttestationResponse> {
        Logger.i(TAG, "build")
        return doPreStepsBeforeInvokingAuthenticator(param)
            .flatMap { (clientDataHash, credTypesAndPubKeyAlgs): Pair<ByteArray, List<PublicKeyCredentialParameters>> ->
                val authenticatorSingle = authenticatorDetector.detectAuthenticator()
                    .firstElement()
                    .flatMapSingle { authenticator: Authenticator ->
                        val makeCredentialSingle = doStepsWhenAuthenticatorIsAvailable(
                                param.option, authenticator, clientDataHash, credTypesAndPubKeyAlgs
                            )
                            .flatMap { makeCredentialCmdBytes: ByteArray ->
                                authenticator.createCredential(param.activity, makeCredentialCmdBytes)
                            }
                        makeCredentialSingle
                            .doOnError { t: Throwable ->
                                issuedRequests.remove(authenticator)
                                handleError(t)
                            }
                            .flatMap { makeCredentialRespBytes: ByteArray ->
                                doPostStepsBeforeInvokingAuthenticator(param, makeCredentialRespBytes, authenticator)
                            }
                    }
                    .toSingle()
                authenticatorSingle.timeout(
                    TimeoutUtil.getTimeout(
                        param.option.timeout,
                        param.option.authenticatorSelection?.userVerification
                    ),
                    TimeUnit.MILLISECONDS,
                    Single.error {
                        cancelRemainingAuthenticator()
                        NotAllowedException()
                    }
                )
            }
    }

    /**
     * Entries are not removed here; removal happens only in the error handlers and the post steps.
     */
    private fun cancelRemainingAuthenticator() {
        for (authenticator in issuedRequests) {
            authenticator.authenticatorCancel()
        }
    }

    /**
     * Produces the hash and the filtered algorithm list used for whichever authenticator is
     * picked. A hash supplied in the options is used as given, and no client data is built for it.
     */
    private fun doPreStepsBeforeInvokingAuthenticator(
        param: Param
    ): Single<Pair<ByteArray, List<PublicKeyCredentialParameters>>> {
        val options = param.option
        val credTypesAndPubKeyAlgs = getCredTypesAndPubKeyAlgs(options.pubKeyCredParams)
        // createClientDataHash either returns a hash or throws, so the !! only satisfies its
        // nullable return type.
        val clientDataHash = (options.clientDataHash
            ?: createClientDataHash(options))!!

        return Single.just(Pair(clientDataHash, credTypesAndPubKeyAlgs))
    }

    /**
     * Checks the authenticator against the selection criteria, resolves user verification for it,
     * then encodes the make-credential command to CBOR. The authenticator is added to
     * issuedRequests only as the last step, so a rejection or an encoding failure leaves the set
     * untouched.
     */
    private fun doStepsWhenAuthenticatorIsAvailable(
        options: PublicKeyCredentialCreationOptions, authenticator: Authenticator,
        clientDataHash: ByteArray, algs: List<PublicKeyCredentialParameters>
    ): Single<ByteArray> {
        validateAuthenticatorSelection(options.authenticatorSelection, authenticator)
        val uvRequirementValue = UserVerificationRequirementUtil.getUserVerification(
            options.authenticatorSelection?.userVerification, authenticator
        )
        val excludeCredentialList =
            getExcludeCredentialDescriptorList(options.excludeCredentials, authenticator)
        val extensions =
            clientExtensionProcess.processingBeforeInvokingAuthenticator(options)

        // The first AuthenticatorOptions value is true only when requireResidentKey is true and
        // null otherwise, so false and absent are sent the same way; the second value is always
        // true.
        val makeCredentialCmd = AuthenticatorMakeCredential(
            clientDataHash, options.rp, options.user, algs,
            excludeCredentialList, extensions,
            AuthenticatorOptions(
                if (options.authenticatorSelection?.requireResidentKey == true) true else null,
                true,
                uvRequirementValue
            )
        )

        // A null encoding becomes UnknownException.
        val makeCredentialCmdBytes = makeCredentialCmd.toCbor() ?: throw UnknownException()
        val single = Single.just(makeCredentialCmdBytes)
        issuedRequests.add(authenticator)
        return single
    }

    /**
     * Builds client data with type "webauthn.create", the base64url challenge and the origin from
     * ClientDataUtil, serializes it with Gson using the class's own serializer, and returns the
     * SHA-256 of its UTF-8 bytes. rp.id must be non-null, or the !! throws.
     */
    private fun createClientDataHash(
        options: PublicKeyCredentialCreationOptions
    ): ByteArray? {
        val base64Challenge = Base64Kt.encodeBase64Url(options.challenge)

        val clientData = CollectedClientData(
            "webauthn.create", base64Challenge, ClientDataUtil.getCallerOrigin(
                options.rp.id!!, options.callerOrigin
            )
        )

        val clientDataJSON = Optional.ofNullable(
            GsonBuilder().apply { registerTypeAdapter(CollectedClientData::class.java, clientData.serializer) }.create().toJson(clientData)
        )

        // A null JSON string becomes UnknownException through orElseThrow; a null hash result
        // throws from the !! instead.
        return clientDataJSON
            .map { Hash.sha256(it!!.toByteArray(Charsets.UTF_8))!! }
            .orElseThrow { UnknownException() }
    }

    /**
     * Throws NotAllowedException at the first unmet criterion; null criteria, or a null field
     * within them, skip that check.
     */
    private fun validateAuthenticatorSelection(
        authenticatorSelection: AuthenticatorSelectionCriteria?,
        authenticator: Authenticator
    ) {
        if (authenticatorSelection != null) {
            authenticatorSelection.authenticatorAttachment?.run {
                // This only checks that the attachment value is one of the known values; the
                // authenticator's own attachment is not compared.
                if (!AuthenticatorAttachment.contains(this)) {
                    throw NotAllowedException()
                }
            }

            // Only an explicit true demands client-side resident key storage; false passes every
            // authenticator.
            authenticatorSelection.requireResidentKey?.run {
                if (this && !authenticator.canStoringClientSideResidentPublicKey()) {
                    throw NotAllowedException()
                }
            }

            // Only the Required value needs the authenticator to support user verification; any
            // other string passes.
            authenticatorSelection.userVerification?.run {
                if (this == UserVerificationRequirement.Required.value) {
                    if (!authenticator.canPerformingUserVerification()) {
                        throw NotAllowedException()
                    }
                }
            }
        }
    }

    /**
     * Returns a new list. With no parameters it falls back to two PublicKey entries with
     * algorithms -7 then -257. Otherwise entries keep their order, and any entry whose type is not
     * a known PublicKeyCredentialType is dropped. For example, [(known type, -7), (unknown type,
     * 1)] gives one entry, and a list holding only unknown types gives an empty list, not the
     * defaults.
     */
    private fun getCredTypesAndPubKeyAlgs(
        credentialParameters: List<PublicKeyCredentialParameters>
    ): ArrayList<PublicKeyCredentialParameters> {
        val credentialParametersBuf = arrayListOf<PublicKeyCredentialParameters>()
        if (credentialParameters.isEmpty()) {
            PublicKeyCredentialType.PublicKey.run {
                credentialParametersBuf.add(PublicKeyCredentialParameters(value, -7))
                credentialParametersBuf.add(PublicKeyCredentialParameters(value, -257))
            }
        } else {
            for (param in credentialParameters) {
                if (PublicKeyCredentialType.contains(param.type)) {
                    credentialParametersBuf.add(PublicKeyCredentialParameters(param.type, param.alg))
                }
            }
        }
        return credentialParametersBuf
    }

    /**
     * Copies every descriptor in order without consulting the authenticator. A null or empty input
     * returns null rather than an empty list, so the command carries no exclude list.
     */
    private fun getExcludeCredentialDescriptorList(
        excludeCredentials: List<PublicKeyCredentialDescriptor>?,
        authenticator: Authenticator
    ): ArrayList<PublicKeyCredentialDescriptor>? {
        val excludeCredentialDescriptorListBuf = arrayListOf<PublicKeyCredentialDescriptor>()
        if (excludeCredentials != null) {
            for (descriptor in excludeCredentials) {
                // the transports are looked at but every descriptor is kept
                descriptor.transports?.isEmpty()
                excludeCredentialDescriptorListBuf.add(descriptor)
            }
        }
        return if (excludeCredentialDescriptorListBuf.isEmpty()) null else excludeCredentialDescriptorListBuf
    }

    /**
     * Turns the raw reply into the response. This authenticator is dropped from issuedRequests
     * first, so the cancellation step afterwards reaches only the others.
     */
    private fun doPostStepsBeforeInvokingAuthenticator(
        param: Param, makeCredentialRespBytes: ByteArray, authenticator: Authenticator
    ): Single<AuthenticatorAttestationResponse> {
        issuedRequests.remove(authenticator)

        val options = param.option
        val makeCredentialResp =
            buildAuthenticatorMakeCredentialResponseObject(options.attestation, makeCredentialRespBytes)

        // Runs after parsing and attestation adjustment; a CBOR parse failure throws before this
        // line, and the other authenticators are not cancelled.
        cancelRemainingAuthenticator()

        val authData =
            AuthenticatorData.decode(makeCredentialResp.attestationObject.authData)!!

        // The credential public key's COSE entries -2 and -3 are passed to makeDER as x and y; if
        // either is missing or not a ByteArray, the cast throws.
        val ser = makeDER(
            (AuthenticatorData.decode(makeCredentialResp.attestationObject.authData)
                ?.attCredData?.credentialPubKey?.coseMap?.get(-2L) as ByteArray),
            (authData.attCredData?.credentialPubKey?.coseMap?.get(-3L) as ByteArray)
        )

        val clientExtensionsResult = clientExtensionProcess
            .processingRegistrationAfterInvokingAuthenticator(options.extensions, authData)

        // Serialized after buildAuthenticatorMakeCredentialResponseObject may have replaced the
        // attestation, so the output carries any none-format change.
        val cborAttestationObject = makeCredentialResp.attestationObject.toCbor()!!

        val credentialId = makeCredentialResp.attestationObject.getCredentialId()
        val base64Challenge = Base64Kt.encodeBase64Url(options.challenge)
        val clientData = CollectedClientData(
            "webauthn.create", base64Challenge,
            ClientDataUtil.getCallerOrigin(
                options.rp.id!!,
                options.callerOrigin
            )
        )
        // Uses the same fields and serializer as createClientDataHash, so when the hash was
        // computed there, these bytes are exactly what was hashed.
        val clientDataJSON = Optional.ofNullable(
            GsonBuilder().apply { registerTypeAdapter(CollectedClientData::class.java, clientData.serializer) }.create().toJson(clientData)
        ).get()
            .toByteArray(Charsets.UTF_8)

        val source = makeCredentialResp.publicKeyCredentialSource
        // Copies the stored source fields but takes the relying party name from the request
        // options.
        val sourceClient = PublicKeyCredentialSourceClient(
            source.credentialId, source.keyHandle, source.rpId, options.rp.name,
            source.userHandle, source.displayName, source.icon, source.name, source.signCounter
        )

        // The same fixed list is returned whichever authenticator answered.
        val clientAndPlatformAttachments = listOf("internal", "hybrid")

        val authDataRaw = makeCredentialResp.attestationObject.authData

        // COSE entry 3 is read through its string form: a stored -7 becomes "-7" and then -7L. A
        // missing entry turns into the string "null", and toInt throws NumberFormatException.
        val alg = AuthenticatorData.decode(makeCredentialResp.attestationObject.authData)
            ?.attCredData?.credentialPubKey?.coseMap?.get(3L).toString().toInt().toLong()

        return Single.just(
            AuthenticatorAttestationResponse(
                cborAttestationObject, credentialId, clientDataJSON, sourceClient,
                clientAndPlatformAttachments, authDataRaw, alg, ser, clientExtensionsResult
            )
        )
    }

    /**
     * Builds an encoded public key from a 26-byte header plus the point. It generates a fresh
     * 256-bit EC key pair, copies the first 26 bytes of its standard encoding as the header, then
     * appends 0x04, x and y. The generated key's own point is not used. With 32-byte coordinates
     * the 91-byte array is filled exactly (26 + 1 + 32 + 32); longer coordinates overflow it with
     * ArrayIndexOutOfBoundsException, and shorter ones leave trailing zero bytes.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class)
    fun makeDER(x: ByteArray, y: ByteArray): ByteArray {
        // 26-byte key header, point format byte, then x and y
        val certDer = ByteArray(91)
        val headerBytes = ByteArray(26)
        val kpGen = KeyPairGenerator.getInstance("EC")
        kpGen.initialize(256, SecureRandom())
        val keyPair = kpGen.generateKeyPair()
        val pubKey = keyPair.public
        val encodedKey = pubKey.encoded
        System.arraycopy(encodedKey, 0, headerBytes, 0, 26)
        var offset = 0
        for (b in headerBytes) certDer[offset++] = b
        certDer[offset++] = 0x04 // means uncompressed
        for (b in x) certDer[offset++] = b
        for (b in y) certDer[offset++] = b
        return certDer
    }

    /**
     * Parses the CBOR reply and adjusts its attestation object in place according to the requested
     * conveyance preference; a reply that does not parse becomes UnknownException.
     */
    private fun buildAuthenticatorMakeCredentialResponseObject(
        attestationConveyancePreferenceValue: String?, makeCredentialRespBytes: ByteArray
    ): AuthenticatorMakeCredentialResponse {
        val makeCredentialResp =
            AuthenticatorMakeCredentialResponse.fromCbor(makeCredentialRespBytes)
                ?: throw UnknownException()

        val attestationConveyancePreference =
            AttestationConveyancePreference.valueOf(attestationConveyancePreferenceValue)

        when (attestationConveyancePreference) {
            AttestationConveyancePreference.Indirect -> {
                // no action
            }
            AttestationConveyancePreference.Direct -> {
                // the format is compared but not acted on
                makeCredentialResp.attestationObject.fmt == AttestationStatementFormatIdentifier.Packed.value
                makeCredentialResp.attestationObject.fmt == "tmp"
            }
            // For None, self attestation is kept. Any other statement is replaced with "none", and
            // the aaguid is zeroed.
            AttestationConveyancePreference.None -> {
                if (!canUseSelfAttestation(makeCredentialResp.attestationObject)) {
                    makeCredentialResp.attestationObject.setAAGUID(ByteArray(16) { 0 })
                    makeCredentialResp.attestationObject.fmt = "none"
                    makeCredentialResp.attestationObject.attStmt = AttestationStatementFormatNone()
                }
            }
            else -> {
                // Any other preference keeps self attestation and also keeps packed statements.
                // For example, a packed statement with x5c survives here but would be replaced
                // under None.
                if (!canUseSelfAttestation(makeCredentialResp.attestationObject) &&
                    makeCredentialResp.attestationObject.fmt != AttestationStatementFormatIdentifier.Packed.value
                ) {
                    makeCredentialResp.attestationObject.setAAGUID(ByteArray(16) { 0 })
                    makeCredentialResp.attestationObject.fmt = "none"
                    makeCredentialResp.attestationObject.attStmt = AttestationStatementFormatNone()
                }
            }
        }
        return makeCredentialResp
    }

    /**
     * True only when the AAGUID is 16 zero bytes, the format is packed, and the packed statement
     * carries neither x5c nor ecdaaKeyId; a missing authData, attested credential data or AAGUID
     * gives false.
     */
    private fun canUseSelfAttestation(attestationObject: AttestationObject): Boolean {
        val authData = AuthenticatorData.decode(attestationObject.authData)
        if (authData?.attCredData?.aaguid == null) {
            return false
        }
        val aaguid = authData.attCredData!!.aaguid!!
        if (Arrays.equals(aaguid, ByteArray(16) { 0 }) &&
            attestationObject.fmt == AttestationStatementFormatIdentifier.Packed.value
        ) {
            // A packed format is expected to hold an AttestationStatementFormatPacked statement;
            // any other class makes this cast throw.
            val attStmt = attestationObject.attStmt as AttestationStatementFormatPacked
            // neither x5c nor ecdaaKeyId: self attestation
            if (attStmt.x5c == null &&
                attStmt.ecdaaKeyId == null
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Only abort and invalid-state errors cancel the other authenticators; for any other error,
     * the only cleanup is the caller's doOnError removing the failing authenticator.
     */
    private fun handleError(t: Throwable) {
        when (t) {
            is AbortException, is InvalidStateException -> cancelRemainingAuthenticator()
        }
    }

    companion object {
        private const val TAG = "CreateCredential"
    }
}
