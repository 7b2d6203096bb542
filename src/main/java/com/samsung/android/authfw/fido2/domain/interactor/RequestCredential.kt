/*
 * Runs a get-assertion request as Rx Singles. It takes a client data hash from the caller or
 * derives one, picks the first detected authenticator, checks and encodes a CBOR get-assertion
 * command, and sends it. In the build and postBuild paths, a non-empty reply is decoded into an
 * AuthenticatorAssertionResponse. The three entry points share the pre-steps and command
 * composition and differ in which Authenticator call sends the command. Two mutable collections
 * link the steps across each chain: savedCredentialIds carries a chosen credential id from
 * composition to decoding, and issuedRequests records authenticators that can still be cancelled
 * on timeout, abort or a decoded reply.
 */
package com.samsung.android.authfw.fido2.domain.interactor

import androidx.fragment.app.FragmentActivity

import com.google.gson.GsonBuilder
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt
import com.samsung.android.authfw.crosscuttingconcern.tools.hash.Hash
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAssertionResponse
import com.samsung.android.authfw.domain.fido2.shared.dictionary.CollectedClientData
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions
import com.samsung.android.authfw.domain.fido2.shared.dictionary.UserVerificationRequirement
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.AbortException
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.NotAllowedException
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.UnknownException
import com.samsung.android.authfw.domain.fido2.util.ClientDataUtil
import com.samsung.android.authfw.fido2.domain.authenticator.Authenticator
import com.samsung.android.authfw.fido2.domain.authenticator.AuthenticatorDetector
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorData
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertion
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertionRequest
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertionResponse
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorOptions
import com.samsung.android.authfw.fido2.domain.util.TimeoutUtil
import com.samsung.android.authfw.fido2.domain.util.UserVerificationRequirementUtil

import java.util.ArrayList
import java.util.HashSet
import java.util.Optional
import java.util.concurrent.TimeUnit

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * authenticatorDetector supplies the candidate authenticators. clientExtensionProcess produces
 * extension inputs before the command is built and extension outputs after the reply is decoded.
 */
class RequestCredential(
    private val authenticatorDetector: AuthenticatorDetector,
    private val clientExtensionProcess: ClientExtensionProcess
) : UseCase<RequestCredential.Param, AuthenticatorAssertionResponse>() {

    /**
     * Written only when allowCredentials holds exactly one descriptor, and cleared for an
     * authenticator each time a command is composed for it. doPostStepsBeforeInvokingAuthenticator
     * reads it before falling back to the credential id in the reply.
     */
    internal val savedCredentialIds = mutableMapOf<Authenticator, ByteArray>()
    /**
     * Filled at the end of doStepsWhenAuthenticatorIsAvailable. An entry is removed when its send
     * fails or its reply is decoded. cancelRemainingAuthenticator sends authenticatorCancel to
     * every member still present.
     */
    internal val issuedRequests = mutableSetOf<Authenticator>()

    /**
     * activity is handed to each Authenticator send call. option supplies the challenge, rpId,
     * pkcs source, timeout and user verification fields used throughout.
     */
    data class Param(val activity: FragmentActivity, val option: PublicKeyCredentialRequestOptions)

    /**
     * The whole chain shares one timeout, in milliseconds, taken from TimeoutUtil using
     * option.timeout and option.userVerification. A reply arriving after it has elapsed is
     * discarded, and the subscriber gets NotAllowedException instead.
     */
    override fun buildUseCaseObservable(param: Param): Single<AuthenticatorAssertionResponse> {
        Logger.i(TAG, "build")
        // firstElement takes the first authenticator the detector emits. An empty detection or
        // an empty assertion result ends in NoSuchElementException, not in a response.
        return doPreStepsBeforeInvokingAuthenticator(param).flatMap { clientDataHash ->
            authenticatorDetector.detectAuthenticator()
                .firstElement()
                .flatMapSingle { authenticator ->
                    doStepsWhenAuthenticatorIsAvailable(param.option, authenticator, clientDataHash)
                        // Request Send part
                        .flatMap { command -> authenticator.getAssertion(param.activity, command) }
                        .doOnError {
                            // doOnError only observes, so the original error still reaches the
                            // subscriber. Dropping the authenticator first keeps a later cancel
                            // sweep from reaching the one that already failed.
                            issuedRequests.remove(authenticator)
                            handleError(it)
                        }
                        .filter { result -> result.isNotEmpty() }
                        .flatMapSingle { bytes ->
                            doPostStepsBeforeInvokingAuthenticator(param, bytes, authenticator)
                        }
                        .toSingle()
                }
                .toSingle()
                .timeout(
                    TimeoutUtil.getTimeout(param.option.timeout, param.option.userVerification),
                    TimeUnit.MILLISECONDS,
                    Single.error {
                        // The error supplier runs only when the timeout fires, so outstanding
                        // requests are cancelled at expiry, before NotAllowedException is
                        // delivered.
                        cancelRemainingAuthenticator()
                        NotAllowedException()
                    }
                )
        }
    }

    /**
     * Identical to buildUseCaseObservable except for the send call. postGetAssertion also receives
     * option.uvType, option.authToken and option.sakCertificates.
     */
    override fun postBuildUseCaseObservable(param: Param): Single<AuthenticatorAssertionResponse> {
        Logger.i(TAG, "postBuildUseCaseObservable")
        return doPreStepsBeforeInvokingAuthenticator(param)
          .flatMap { clientDataHash ->
            authenticatorDetector.detectAuthenticator()
              .firstElement()
              .flatMapSingle { authenticator ->
                doStepsWhenAuthenticatorIsAvailable(param.option, authenticator, clientDataHash)
                  // Request Send part
                  .flatMap { command -> authenticator.postGetAssertion(param.activity, command, param.option.uvType, param.option.authToken, param.option.sakCertificates) }
                  .doOnError {
                    issuedRequests.remove(authenticator)
                    handleError(it)
                  }
                  .filter { result -> result.isNotEmpty() }
                  .flatMapSingle { bytes ->
                    doPostStepsBeforeInvokingAuthenticator(param, bytes, authenticator)
                  }
                  .toSingle()
              }
              .toSingle()
              .timeout(
                TimeoutUtil.getTimeout(param.option.timeout, param.option.userVerification),
                TimeUnit.MILLISECONDS,
                Single.error {
                  cancelRemainingAuthenticator()
                  NotAllowedException()
                }
              )
          }
    }

    /**
     * Returns the flag from preGetAssertion. Nothing is decoded, and the request stays in
     * issuedRequests on success.
     */
    override fun preBuildUseCaseObservable(param: Param): Single<Boolean> {
        Logger.i(TAG, "preBuild")
        // No empty-reply filter and no post steps run here. The savedCredentialIds entry written
        // during composition is therefore not read on this path.
        return doPreStepsBeforeInvokingAuthenticator(param)
            .flatMap { clientDataHash ->
                authenticatorDetector.detectAuthenticator()
                    .firstElement()
                    .flatMapSingle { authenticator ->
                        doStepsWhenAuthenticatorIsAvailable(param.option, authenticator, clientDataHash)
                            // Request Send part
                            .flatMap { command ->
                                authenticator.preGetAssertion(
                                    param.activity,
                                    command,
                                    param.option.uvType
                                )
                            }
                            .doOnError {
                                issuedRequests.remove(authenticator)
                                handleError(it)
                            }
                    }
                    .toSingle()
                    .timeout(
                        TimeoutUtil.getTimeout(param.option.timeout, param.option.userVerification),
                        TimeUnit.MILLISECONDS,
                        Single.error {
                            cancelRemainingAuthenticator()
                            NotAllowedException()
                        }
                    )
            }
    }

    /**
     * Entries are not removed by this loop. doPostStepsBeforeInvokingAuthenticator removes the
     * answering authenticator before calling it, so only the others are cancelled.
     */
    internal fun cancelRemainingAuthenticator() {
        for (issuedRequestor in issuedRequests) {
            issuedRequestor.authenticatorCancel()
        }
    }

    /**
     * The challenge is base64url-encoded and the origin comes from ClientDataUtil using rpId,
     * which must be non-null. The data is typed "webauthn.get" and serialized with its own
     * registered serializer. The SHA-256 of the JSON's bytes is returned. A null JSON string
     * becomes UnknownException.
     */
    private fun createClientDataHash(options: PublicKeyCredentialRequestOptions): ByteArray {
        val challenge = Base64Kt.encodeBase64Url(options.challenge)
        val callerOrigin = ClientDataUtil.getCallerOrigin(options.rpId!!, options.callerOrigin)
        val collectedClientData = CollectedClientData(
            "webauthn.get",
            challenge,
            callerOrigin
        )
        return Optional.ofNullable(
            GsonBuilder()
                .registerTypeAdapter(CollectedClientData::class.java, collectedClientData.serializer)
                .create()
                .toJson(collectedClientData)
        )
            .map { Hash.sha256(it.toByteArray())!! }
            .orElseThrow { UnknownException() }
    }

    /**
     * The order matters. The requestor leaves issuedRequests before the cancel sweep so it is not
     * cancelled itself. The CBOR reply must parse, or UnknownException is thrown. The authData
     * must decode, or checkNotNull fails. The response then pairs the raw authData and signature
     * with a client data JSON rebuilt from option.
     */
    internal fun doPostStepsBeforeInvokingAuthenticator(
        param: Param,
        bytes: ByteArray,
        requestor: Authenticator
    ): Single<AuthenticatorAssertionResponse> {
        issuedRequests.remove(requestor)

        val options = param.option
        val response = AuthenticatorGetAssertionResponse.fromCbor(bytes) ?: throw UnknownException()
        // For example, if allowCredentials held only descriptor A, A's id is returned even when
        // the reply names a credential. With two or more descriptors, the reply's credential id is
        // used and must be present.
        val credentialId =
            savedCredentialIds[requestor] ?: response.credential?.id!!
        cancelRemainingAuthenticator()
        // A size other than 37 is only logged, and decoding still goes ahead.
        if (response.authData.size != 37)
            Logger.w(TAG, "decoded byte size is wrong with ${response.authData.size}")
        val decodedAuthData = checkNotNull(AuthenticatorData.decode(response.authData))
        val clientExtensionOutputs =
            clientExtensionProcess.processingAuthenticationAfterInvokingAuthenticator(
                decodedAuthData
            )

        // Inside run, counter is the decoded AuthenticatorData's value. userHandle is taken from
        // option.pkcs, not from the reply.
        val authenticatorData = AuthenticatorData.decode(response.authData)?.run {
            // The client data is rebuilt exactly as in createClientDataHash, but its JSON bytes
            // are returned instead of their hash.
            AuthenticatorAssertionResponse(
                response.authData,
                response.signature,
                options.pkcs!!.userHandle,
                credentialId,
                CollectedClientData(
                    "webauthn.get",
                    Base64Kt.encodeBase64Url(options.challenge),
                    ClientDataUtil.getCallerOrigin(options.rpId!!, options.callerOrigin)
                ).let { clientData ->
                    Optional.ofNullable(
                        GsonBuilder()
                            .registerTypeAdapter(CollectedClientData::class.java, clientData.serializer)
                            .create()
                            .toJson(clientData)
                    ).get()
                }.toByteArray(),
                counter,
                clientExtensionOutputs
            )
        }
        return Single.just(authenticatorData!!)
    }

    /**
     * Looks up stored sources by the descriptor id and emits one Boolean per source, true when
     * both rpId and type match. An empty lookup result emits nothing.
     */
    private fun isCredentialBoundToAuthenticator(
        rpId: String,
        allowCredential: PublicKeyCredentialDescriptor,
        authenticator: Authenticator
    ): Observable<Boolean> {
        return authenticator.lookupCredSource(allowCredential.id).toObservable()
            .flatMap { list ->
                Observable.fromIterable(list)
            }
            .map { source ->
                (rpId == source.rpId) and (source.type == allowCredential.type)
            }
    }

    /**
     * createClientDataHash is evaluated eagerly as the argument to Single.just. Its exceptions are
     * therefore thrown while the chain is being assembled rather than emitted as Rx errors.
     */
    private fun doPreStepsBeforeInvokingAuthenticator(param: Param): Single<ByteArray> {
        val options = param.option
        return if (options.clientDataHash != null) {
            Single.just(options.clientDataHash!!)
        } else {
            Single.just(createClientDataHash(options))
        }
    }

    /**
     * The steps run in this order: clear any saved id, reject an authenticator that cannot meet
     * required user verification, resolve the uv flag, and gather extension inputs. A CBOR
     * AuthenticatorGetAssertionRequest is then built around the option's pkcs source, which must
     * be non-null.
     */
    internal fun doStepsWhenAuthenticatorIsAvailable(
        options: PublicKeyCredentialRequestOptions,
        authenticator: Authenticator,
        clientDataHash: ByteArray
    ): Single<ByteArray> {
        savedCredentialIds.remove(authenticator)
        // If the requireUserVerification member of this CI_getAssertion.options is present and set to true
        validateAuthenticator(options.userVerification, authenticator)
        val uv =
            UserVerificationRequirementUtil.getUserVerification(options.userVerification, authenticator)

        Logger.i(TAG, "allowCredentials size:${options.allowCredentials?.size}")
        val authenticatorExtensionsInput =
            clientExtensionProcess.processingBeforeInvokingAuthenticator(options)

        val result =
            if (options.allowCredentials.isNullOrEmpty()) {
                val getAssertion =
                    AuthenticatorGetAssertion(
                        options.rpId!!,
                        clientDataHash,
                        null,
                        authenticatorExtensionsInput,
                        AuthenticatorOptions(up = true, uv = uv)
                    )
                val pkcs = options.pkcs!!
                val command = AuthenticatorGetAssertionRequest(
                    getAssertion,
                    PublicKeyCredentialSource(
                        credentialId = pkcs.credentialId,
                        keyHandle = pkcs.keyHandle,
                        rpId = pkcs.rpId,
                        userHandle = pkcs.userHandle,
                        displayName = pkcs.displayName,
                        icon = pkcs.icon,
                        name = pkcs.name,
                        signCounter = pkcs.signCounter
                    )
                ).toCbor() ?: throw UnknownException()
                Single.just(command)
            } else {

                val allowCredentialDescriptorList = ArrayList<PublicKeyCredentialDescriptor>()

                // The non-empty branch runs lazily on subscription, copying each descriptor into
                // allowCredentialDescriptorList in order.
                Observable.fromIterable(options.allowCredentials)
                    .map { descriptor -> allowCredentialDescriptorList.add(descriptor) }
                    .toList()
                    .map {
                        // For example, with allowCredentials [A], savedCredentialIds maps this
                        // authenticator to A's id. With [A, B], nothing is saved.
                        if (allowCredentialDescriptorList.size == 1) {
                            savedCredentialIds[authenticator] = allowCredentialDescriptorList[0].id
                        }
                    }
                    .map { makeTransportSet(allowCredentialDescriptorList) }
                    .map { distinctTransports ->
                        distinctTransports.isEmpty()
                        // The command carries the full descriptor list gathered above.
                        val getAssertion =
                            AuthenticatorGetAssertion(
                                options.rpId!!,
                                clientDataHash,
                                allowCredentialDescriptorList,
                                authenticatorExtensionsInput,
                                AuthenticatorOptions(up = true, uv = uv)
                            )
                        val pkcs = options.pkcs!!
                        val command = AuthenticatorGetAssertionRequest(
                            getAssertion,
                            PublicKeyCredentialSource(
                                credentialId = pkcs.credentialId,
                                keyHandle = pkcs.keyHandle,
                                rpId = pkcs.rpId,
                                userHandle = pkcs.userHandle,
                                displayName = pkcs.displayName,
                                icon = pkcs.icon,
                                name = pkcs.name,
                                signCounter = pkcs.signCounter
                            )
                        ).toCbor()
                        Logger.i(TAG, "compose AGAR")
                        // A null encoding inside map becomes an UnknownException error on the
                        // returned Single.
                        command ?: throw UnknownException()
                    }
            }

        // The add happens when the chain is assembled, before the lazy branch is subscribed or the
        // command is sent. A timeout during composition therefore still cancels this
        // authenticator.
        issuedRequests.add(authenticator)
        return result
    }

    /**
     * Collects the union of transports across all descriptors and skips those with null
     * transports. For example, ["usb","nfc"] and ["nfc"] give {usb, nfc}.
     */
    private fun makeTransportSet(
        allowCredentialDescriptorList: ArrayList<PublicKeyCredentialDescriptor>
    ): HashSet<String> {
        val transports = HashSet<String>()
        for (descriptor in allowCredentialDescriptorList) {
            descriptor.transports?.forEach { transport -> transports.add(transport) }
        }
        return transports
    }

    private fun validateAuthenticator(
        userVerificationRequirement: String?,
        authenticator: Authenticator
    ) {
        // Only the Required value combined with an authenticator that cannot verify users is
        // rejected. Null or any other requirement passes.
        if ((userVerificationRequirement == UserVerificationRequirement.Required.value)
            && !authenticator.canPerformingUserVerification()
        )
            throw NotAllowedException()

    }

    /**
     * Only AbortException triggers a cancel sweep of the remaining authenticators. Any other error
     * is left untouched and still propagates from the caller's doOnError.
     */
    internal fun handleError(it: Throwable) {
        when (it) {
            is AbortException -> {
                cancelRemainingAuthenticator()
            }
            else -> {
            }
        }
    }

    companion object {
        private const val TAG = "RequestCredential"
    }

}
