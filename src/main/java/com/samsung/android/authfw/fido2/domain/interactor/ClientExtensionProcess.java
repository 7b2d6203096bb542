/*
 * Converts WebAuthn PRF client extension inputs into authenticator extension inputs before an
 * authenticator call, and converts the authenticator's extension output back into client extension
 * outputs afterwards. For registration, a prf input becomes a request to create an hmac secret,
 * and the returned creation flag is reported as enabled. For authentication, the chosen PRF values
 * are hashed into one or two 32-byte salts, and the returned secret bytes are split back into
 * first and second results. The class has no fields, so the before and after methods share nothing
 * and each call stands alone.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt;
import com.samsung.android.authfw.crosscuttingconcern.tools.hash.Hash;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticationExtensionsClientInputs;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticationExtensionsClientOutputs;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticationExtensionsPRFInputs;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticationExtensionsPRFOutputs;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticationExtensionsPRFValues;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.NotSupportedException;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.SyntaxException;
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorData;
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorExtensionsInput;
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorExtensionsOutput;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.support.v4.media.session.Checks;

import kotlin.text.Charsets;

import kotlin.jvm.internal.Intrinsics;

public final class ClientExtensionProcess {
    /**
     * Returns null when the options carry no extensions at all. Otherwise it returns an input
     * whose salt is null and whose first value is true when prf is present and null when it is
     * absent. It throws NotSupportedException when prf carries evalByCredential.
     */
    public final AuthenticatorExtensionsInput processingBeforeInvokingAuthenticator(
            PublicKeyCredentialCreationOptions options)
            throws NotSupportedException
    {
        Intrinsics.checkNotNullParameter(options, "options");

        // This stays null when extensions exist without prf, so the caller gets an input holding
        // two nulls rather than a null input.
        Boolean hmacEnable = null;

        // First, check that Extension Input exist.
        // If there is no extension input, skip processing.
        final AuthenticationExtensionsClientInputs extensions =
                options.getExtensions();

        if (extensions == null) return null;

        // Next, check that PRF Extension Input exist.
        Intrinsics.checkNotNull(extensions);
        final AuthenticationExtensionsPRFInputs prf = extensions.getPrf();

        if (prf != null) {
            hmacEnable = registrationPrfExtensionProcessingBeforeInvokingAuthenticator(prf);
        }

        return new AuthenticatorExtensionsInput(hmacEnable, null);
    }

    /**
     * This has the same shape as the creation overload but fills only the salt. The salt is still
     * null when prf is present but neither an evalByCredential match nor eval supplies values.
     */
    public final AuthenticatorExtensionsInput processingBeforeInvokingAuthenticator(
            PublicKeyCredentialRequestOptions options)
            throws NotSupportedException, SyntaxException
    {
        Intrinsics.checkNotNullParameter(options, "options");

        byte[] hmacSalt = null;

        // First, check that Extension Input exist.
        // If there is no extension input, skip processing.
        final AuthenticationExtensionsClientInputs extensions =
                options.getExtensions();

        if (extensions == null) return null;

        // Next, check that PRF Extension Input exist.
        Intrinsics.checkNotNull(extensions);
        final AuthenticationExtensionsPRFInputs prf = extensions.getPrf();

        if (prf != null) {
            // The whole options object is passed, not just prf, because the helper also needs
            // allowCredentials and pkcs.
            hmacSalt = authenticationPrfExtensionProcessingBeforeInvokingAuthenticator(options);
        }

        return new AuthenticatorExtensionsInput(null, hmacSalt);
    }

    /**
     * The extensions argument may be null. The method returns null when the authenticator reported
     * no extension output. Otherwise it returns outputs whose prf part is null unless the client
     * asked for prf.
     */
    public final AuthenticationExtensionsClientOutputs processingRegistrationAfterInvokingAuthenticator(
            AuthenticationExtensionsClientInputs extensions,
            AuthenticatorData authenticatorData)
    {
        Intrinsics.checkNotNullParameter(authenticatorData, "authenticatorData");

        final AuthenticatorExtensionsOutput registrationOutput =
                authenticatorData.getExtensionOutput();

        if (registrationOutput == null) {
            return null;
        }

        // First, check if prf (client-created prf output) exist in Client Extension Input.
        final AuthenticationExtensionsPRFInputs prfInputs =
                extensions != null ? extensions.getPrf() : null;

        AuthenticationExtensionsPRFOutputs prfOutputs = null;

        // Report whether the authenticator created the hmac secret.
        if (prfInputs != null) {
            final Boolean hmacSecretOutput = registrationOutput.getHmacCreateSecret();
            // A null flag from the authenticator is reported as false, not omitted.
            prfOutputs = registrationPrfExtensionProcessingAfterInvokingAuthenticator(hmacSecretOutput);
        }

        return new AuthenticationExtensionsClientOutputs(prfOutputs);
    }

    /**
     * Unlike registration, this does not consult the client inputs. A prf output is built whenever
     * any extension output exists, and it is null when that output has no hmacGetSecret bytes.
     */
    public final AuthenticationExtensionsClientOutputs processingAuthenticationAfterInvokingAuthenticator(
            AuthenticatorData authenticatorData)
    {
        Intrinsics.checkNotNullParameter(authenticatorData, "authenticatorData");

        final AuthenticatorExtensionsOutput assertionOutput =
                authenticatorData.getExtensionOutput();

        if (assertionOutput == null) {
            return null;
        }

        AuthenticationExtensionsPRFOutputs prf =
                authenticationPrfExtensionProcessingAfterInvokingAuthenticator(
                        assertionOutput.getHmacGetSecret());

        return new AuthenticationExtensionsClientOutputs(prf);
    }

    /**
     * Any non-null evalByCredential is rejected, even an empty map. Otherwise the result is true.
     */
    private final boolean registrationPrfExtensionProcessingBeforeInvokingAuthenticator(
            AuthenticationExtensionsPRFInputs prf)
            throws NotSupportedException
    {
        // evalByCredential is not supported during credential registration.
        final Map<String, AuthenticationExtensionsPRFValues> evalByCredential =
                prf.getEvalByCredential();
        if (evalByCredential != null) {
            throw new NotSupportedException(null, 1, null);
        }

        return true;
    }

    private final AuthenticationExtensionsPRFOutputs registrationPrfExtensionProcessingAfterInvokingAuthenticator(
            Boolean hmacSecretOutput)
    {
        // For example, a null flag becomes false and TRUE stays true; the second constructor
        // argument (results) is unused at registration.
        boolean result = hmacSecretOutput != null ? hmacSecretOutput.booleanValue() : false;
        return new AuthenticationExtensionsPRFOutputs(Boolean.valueOf(result), null);
    }

    /**
     * The method validates evalByCredential against allowCredentials, picks one PRF value set, and
     * returns a 32-byte salt for first only, a 64-byte salt for first and second, or null when no
     * value set applies.
     */
    private final byte[] authenticationPrfExtensionProcessingBeforeInvokingAuthenticator(
            PublicKeyCredentialRequestOptions options)
            throws NotSupportedException, SyntaxException
    {
        final AuthenticationExtensionsClientInputs extensions = options.getExtensions();
        // The only caller returns earlier when extensions or prf is null, so both checks hold on
        // that path.
        Intrinsics.checkNotNull(extensions);
        final AuthenticationExtensionsPRFInputs prf = extensions.getPrf();

        Intrinsics.checkNotNull(prf);

        // evalByCredential is not supported when allowCredentials is absent or empty.
        if (prf.getEvalByCredential() != null) {
            Map<String, AuthenticationExtensionsPRFValues> evalByCredential = prf.getEvalByCredential();
            Intrinsics.checkNotNull(evalByCredential);

            // An empty map passes this check even when allowCredentials is missing. With no keys,
            // the loop below then does nothing.
            if (!evalByCredential.isEmpty()) {
                if (options.getAllowCredentials() == null || options.getAllowCredentials().isEmpty())
                {
                    throw new NotSupportedException("prf 1");
                }
            }
        }

        // If evalByCredential input exist, check its given CredId.
        Map<String, AuthenticationExtensionsPRFValues> evalByCredential2 = prf.getEvalByCredential();
        // A non-empty map reaching this point has a non-empty allowCredentials list, because of
        // the check above. That keeps the not-null check at the list lookup valid.
        if (evalByCredential2 != null) {
            // Every key must be a non-empty base64url credential id listed in allowCredentials.
            for (Map.Entry<String, AuthenticationExtensionsPRFValues> entry : evalByCredential2.entrySet()) {
                final String base64CredId = entry.getKey();
                // Empty keys are rejected before decoding, so an empty string never reaches the
                // decoder.
                if (base64CredId.length() == 0) {
                    throw new SyntaxException("prf2: evalByCredential key empty");
                }

                byte[] decodedBytes = null;
                boolean found = false;
                try {
                    // A key that does not decode is reported as a SyntaxException instead of
                    // leaking the IllegalArgumentException.
                    decodedBytes = Base64Kt.decodeBase64Url(base64CredId);
                } catch (IllegalArgumentException e) {
                    throw new SyntaxException("prf2: evalByCredential key decode fail: Incorrect Padding");
                }

                List<PublicKeyCredentialDescriptor> allowCredentials = options.getAllowCredentials();
                Intrinsics.checkNotNull(allowCredentials);
                if (!allowCredentials.isEmpty()) {
                    for (PublicKeyCredentialDescriptor allowCredential : allowCredentials) {
                        // Ids are compared by content, so a key matches when its decoded bytes
                        // equal any allowed descriptor id.
                        if (Arrays.equals(allowCredential.getId(), decodedBytes)) {
                            found = true;
                            break;
                        }
                    }
                }

                // A single unlisted key rejects the whole request, even if the other keys match.
                if (!found) {
                    throw new SyntaxException("prf2: key does not contain");
                }
            }
        }

        // Use the evalByCredential value of the credential the authenticator signs with: the
        // request's credential source, or else the only allowed credential. Otherwise eval.
        final Map<String, AuthenticationExtensionsPRFValues> evalByCredentialMap =
                prf.getEvalByCredential();
        AuthenticationExtensionsPRFValues prfValue = null;
        if (evalByCredentialMap != null && !evalByCredentialMap.isEmpty()) {
            List<PublicKeyCredentialDescriptor> allowCredentials = options.getAllowCredentials();
            // With pkcs set, its id is used. Without it, a one-element allowCredentials list
            // supplies the id. With two or more allowed credentials, usedCredentialId is null, no
            // decoded key equals it, and eval is used.
            byte[] usedCredentialId = options.getPkcs() != null ? options.getPkcs().getCredentialId()
                    : allowCredentials.size() == 1 ? allowCredentials.get(0).getId() : null;
            for (Map.Entry<String, AuthenticationExtensionsPRFValues> entry : evalByCredentialMap.entrySet()) {
                // Every key already decoded successfully in the validation loop, so decoding it
                // again here succeeds.
                if (Arrays.equals(Base64Kt.decodeBase64Url(entry.getKey()), usedCredentialId)) {
                    prfValue = entry.getValue();
                    break;
                }
            }
        }
        // Falls back to eval when evalByCredential is absent or has no value for that credential.
        if (prfValue == null) {
            prfValue = prf.getEval();
        }

        // This happens when neither evalByCredential nor eval gives values. The caller then sends
        // the authenticator a null salt.
        if (prfValue == null) {
            return null;
        }

        // Each salt is a SHA-256 digest and therefore 32 bytes long, whatever the length of first
        // or second.
        byte[] saltBytes = doCreateSalt(prfValue.getFirst());
        byte[] secondSalt = null;
        byte[] second = prfValue.getSecond();
        if (second != null) {
            secondSalt = doCreateSalt(second);
        }

        // Concatenate the first and second salts.
        if (secondSalt != null) {
            // 64 is two 32-byte digests. The first salt fills bytes 0 to 31 and the second fills
            // bytes 32 to 63.
            byte[] output = new byte[64];
            System.arraycopy(saltBytes, 0, output, 0, saltBytes.length);
            System.arraycopy(secondSalt, 0, output, saltBytes.length, secondSalt.length);
            saltBytes = output;
        }

        return saltBytes;
    }

    /**
     * The method hashes, with SHA-256, the UTF-8 bytes of the separator, one zero byte, and the
     * input. The separator is 12 bytes, so a 32-byte input gives a 45-byte buffer with the input
     * starting at offset 13.
     */
    private final byte[] doCreateSalt(byte[] input) {
        final String domainSeparator = "WebAuthn PRF";

        byte[] second = domainSeparator.getBytes(Charsets.UTF_8);

        Intrinsics.checkNotNullExpressionValue(second, "this as java.lang.String).getBytes(charset)");

        byte[] delimiter = new byte[]{0};

        final byte[] toHash = new byte[(second.length + delimiter.length + input.length)];

        System.arraycopy(second, 0, toHash, 0, second.length);
        System.arraycopy(delimiter, 0, toHash, second.length, delimiter.length);
        final int offset = second.length + delimiter.length;
        System.arraycopy(input, 0, toHash, offset, input.length);

        final byte[] hashedValues = Hash.Companion.sha256(toHash);
        Intrinsics.checkNotNull(hashedValues);
        return hashedValues;
    }

    /**
     * Returns null when the authenticator gave no secret. Otherwise it returns results with the
     * enabled flag null. Only a length of exactly 32 is read as a single result; any other length
     * is read as two results at offsets 0 and 32.
     */
    private final AuthenticationExtensionsPRFOutputs authenticationPrfExtensionProcessingAfterInvokingAuthenticator(
            byte[] hmacSecretOutputs)
    {
        if (hmacSecretOutputs == null) return null;

        AuthenticationExtensionsPRFValues prfValue = null;

        // A 32 byte output holds only the first result; otherwise both results are present.
        if (hmacSecretOutputs.length == 32) {
            final byte[] output1 = Checks.slice(0, 32, hmacSecretOutputs);
            prfValue = new AuthenticationExtensionsPRFValues(output1, null);
        } else {
            final byte[] output1 = Checks.slice(0, 32, hmacSecretOutputs);
            final byte[] output2 = Checks.slice(32, 64, hmacSecretOutputs);
            prfValue = new AuthenticationExtensionsPRFValues(output1, output2);
        }

        // The enabled flag is left null because it is reported only at registration.
        return new AuthenticationExtensionsPRFOutputs(null, prfValue);
    }

}
