/*
 * Builds trustzone commands from JSON requests for key-pair generation, signing, and wrapping or
 * unwrapping data, then runs each command through TzApp and turns the TLV reply back into a JSON
 * response. Each public method follows the same steps: it parses its request, encodes a TLV
 * command, and passes it to execSecurely. It then checks that the reply is non-empty, that its
 * status code is zero and that the payload is non-empty, and serializes the payload. Any failed
 * step yields an empty string, except that sign can instead throw InvalidBiometricException or
 * AccessDeniedException through handleTaError. wrapNwData and unwrapNwData are static
 * synchronized, so they share the class lock and never run at the same time as each other.
 */
package com.samsung.android.authfw.pass;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.AccessDeniedException;
import com.samsung.android.authfw.sdk.pass.message.GenerateKeyPairRequest;
import com.samsung.android.authfw.sdk.pass.message.GenerateKeyPairResponse;
import com.samsung.android.authfw.sdk.pass.message.InvalidBiometricException;
import com.samsung.android.authfw.sdk.pass.message.SignRequest;
import com.samsung.android.authfw.sdk.pass.message.SignResponse;
import com.samsung.android.authfw.sdk.pass.message.UnwrapNwDataRequest;
import com.samsung.android.authfw.sdk.pass.message.UnwrapNwDataResponse;
import com.samsung.android.authfw.sdk.pass.message.WrapNwDataRequest;
import com.samsung.android.authfw.sdk.pass.message.WrapNwDataResponse;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCryptoAlgorithm;
import com.samsung.android.authfw.trustzone.tlv.TlvGenerateKeyPairCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvGenerateKeyPairResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvKeyPolicy;
import com.samsung.android.authfw.trustzone.tlv.TlvKeyType;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKey;
import com.samsung.android.authfw.trustzone.tlv.TlvSignCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvSignResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvUnwrapNwDataCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvUnwrapNwDataResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvUviPolicy;
import com.samsung.android.authfw.trustzone.tlv.TlvWrapNwDataCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvWrapNwDataResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedData;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedPrivateKey;

import java.nio.charset.StandardCharsets;

/**
 * Static-only helper, and package-private, so only code in this package can call it.
 */
class PassCmpOperation {

    private static final String TAG = "PassCmpOperation";

    /**
     * This class cannot be instantiated.
     */
    private PassCmpOperation() {
        // Throwing here makes even reflective construction fail, not only ordinary calls.
        throw new AssertionError();
    }

    /**
     * Compound operation as follows.
     * 1) generateKeyPair
     */
    public static String generateKeyPair(String json) {
        // Parsing happens before the try block, so an exception from fromJson reaches the caller
        // instead of becoming an empty result.
        GenerateKeyPairRequest request = GenerateKeyPairRequest.fromJson(json);
        PSLog.i(TAG, "gkp");

        try {
            // The algorithm name is sent as its UTF-8 bytes together with the nonce and auth
            // verify token; a null or empty encoding means there is no command to send.
            byte[] command = TlvGenerateKeyPairCommand.newBuilder(
                    TlvCryptoAlgorithm.newBuilder(request.getAlgorithm().getBytes(StandardCharsets.UTF_8)).build(),
                    TlvNonce.newBuilder(request.getNonce()).build(),
                    TlvAuthVerifyToken.newBuilder(request.getAuthVerifyToken()).build())
                    .build()
                    .encode();
            if (command == null || command.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            // A zero-length reply is treated as an execution failure before any TLV parsing is
            // attempted.
            byte[] resp = TzApp.getInstance().execSecurely(command);
            if (resp.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return "";
            }

            TlvGenerateKeyPairResponse tzResp = new TlvGenerateKeyPairResponse(resp);

            short statusCode = tzResp.getTlvStatusCode().getStatusCode();
            // Any non-zero status is logged and ends the call with an empty string; unlike sign,
            // no status code is mapped to an exception here.
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                return "";
            }

            TlvPublicKey resultPublicKey = tzResp.getTlvPublicKey();
            if (resultPublicKey.getPublicKey().length == 0) {
                PSLog.e(TAG, "resultPublicKey failed");
                return "";
            }

            TlvWrappedPrivateKey resultWrappedPrivateKey = tzResp.getTlvWrappedPrivateKey();
            if (resultWrappedPrivateKey.getWrappedPrivateKey().length == 0) {
                PSLog.e(TAG, "resultWrappedPrivateKey failed");
                return "";
            }

            // The response carries both full TLV encodings back to back. For a 70-byte encoded
            // public key and a 120-byte encoded wrapped key, the array is 190 bytes and the
            // wrapped key starts at offset 70.
            byte[] resultEncodedPublicKey = resultPublicKey.encode();
            byte[] resultEncodedWrappedPrivateKey = resultWrappedPrivateKey.encode();
            byte[] combinedResult = new byte[resultEncodedPublicKey.length + resultEncodedWrappedPrivateKey.length];
            System.arraycopy(resultEncodedPublicKey, 0, combinedResult, 0, resultEncodedPublicKey.length);
            System.arraycopy(resultEncodedWrappedPrivateKey, 0, combinedResult,
                    resultEncodedPublicKey.length, resultEncodedWrappedPrivateKey.length);
            return GenerateKeyPairResponse.newBuilder(combinedResult).build().toJson();

        } catch (Exception e) {
            // Every other failure, including exceptions thrown while building or parsing TLVs, is
            // logged here and falls through to the empty result.
            PSLog.e(TAG, "generate key pair failed : " + e.getMessage());
        }

        return "";
    }

    /**
     * Maps a trustzone status to a checked exception: 4 becomes InvalidBiometricException and 2
     * becomes AccessDeniedException. Every other value returns normally, so the caller goes on to
     * return an empty string.
     */
    private static void handleTaError(int tzError) throws InvalidBiometricException, AccessDeniedException {
        // 4 is tested before 2; since the codes differ, at most one exception can be thrown per
        // call.
        handleTaErrorForInvalidBiometricException(tzError);
        handleTaErrorForAccessDeniedException(tzError);
    }

    private static void handleTaErrorForAccessDeniedException(int tzError) throws AccessDeniedException {
        if (tzError == 2) {
            PSLog.e(TAG, "AccessDeniedException is triggered");
            throw new AccessDeniedException("Access via biometric authentication is denied. "
                    + "Make sure the user is the correct authentication method.");
        }
    }

    private static void handleTaErrorForInvalidBiometricException(int tzError) throws InvalidBiometricException {
        if (tzError == 4) {
            PSLog.e(TAG, "InvalidBiometricException is triggered");
            throw new InvalidBiometricException("Invalid biometric found due to UVI mismatch, which means that "
                    + "all contents on secure storage have been revoked and invalidated. "
                    + "After removing all of them, they need to be newly stored again");
        }
    }

    /**
     * Signs plainData inside the trustzone with the caller-supplied wrapped private key and public
     * key under the given key policy. Returns the signature as JSON, or an empty string on
     * failure.
     */
    public static String sign(String json) throws InvalidBiometricException, AccessDeniedException {
        SignRequest request = SignRequest.fromJson(json);

        String algorithm = request.getAlgorithm();
        byte[] plainData = request.getPlainData();
        byte[] wrappedPrivateKey = request.getWrappedPrivateKey();
        byte[] rawPublicKey = request.getRawPublicKey();
        byte[] nonce = request.getNonce();
        byte[] authVerifyToken = request.getAuthVerifyToken();
        int keyPolicy = request.getKeyPolicy();
        boolean allowMultiMatch = request.getAllowMultiMatch();

        PSLog.i(TAG, "sign");

        try {
            // Checked before building the command because the algorithm is encoded with getBytes,
            // which needs a non-null string; an empty name is rejected as well.
            if (algorithm == null || algorithm.length() == 0) {
                PSLog.e(TAG, "algorithm is invalid");
                return "";
            }

            TlvSignCommand.Builder builder = TlvSignCommand.newBuilder(
                    TlvCryptoAlgorithm.newBuilder(algorithm.getBytes(StandardCharsets.UTF_8)).build(),
                    TlvPlainData.newBuilder(plainData).build(),
                    TlvWrappedPrivateKey.newBuilder(wrappedPrivateKey).build(),
                    TlvPublicKey.newBuilder(rawPublicKey).build(),
                    TlvNonce.newBuilder(nonce).build(),
                    TlvAuthVerifyToken.newBuilder(authVerifyToken).build(),
                    TlvKeyPolicy.newBuilder(keyPolicy).build());
            // The UVI policy entry, with value 1, is added only when multiple matches are allowed;
            // otherwise the command carries no UVI policy at all.
            if (allowMultiMatch) {
                builder.setTlvUviPolicy(TlvUviPolicy.newBuilder(1).build());
            }
            byte[] command = builder.build()
                    .encode();

            if (command == null || command.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            byte[] resp = TzApp.getInstance().execSecurely(command);
            if (resp.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return "";
            }

            TlvSignResponse tzResp = new TlvSignResponse(resp);

            short statusCode = tzResp.getTlvStatusCode().getStatusCode();
            // The short status is widened to int for handleTaError. Only requests with
            // allowMultiMatch turn status 2 or 4 into exceptions: status 4 with allowMultiMatch
            // false just yields an empty string, and other non-zero codes return empty either way.
            if (statusCode != 0) {
                if (allowMultiMatch)
                        handleTaError(statusCode);
                return "";
            }

            byte[] resultSignature = tzResp.getTlvSignature().getSignature();
            // An empty signature counts as failure even when the status code was zero.
            if (resultSignature.length == 0) {
                PSLog.e(TAG, "resultAlgorithm failed");
                return "";
            }

            return SignResponse.newBuilder(resultSignature).build().toJson();

        } catch (InvalidBiometricException | AccessDeniedException e) {
            // Rethrown so the broader catch below does not turn these two exceptions into an empty
            // result.
            throw e;
        } catch (Exception e) {
            PSLog.e(TAG, "sign failed : " + e.getMessage());
        }
        return "";
    }

    /**
     * Unwraps wrappedData inside the trustzone using the given key type, nonce and auth verify
     * token, and returns the plain data as JSON. Every failure, including a thrown exception,
     * returns an empty string without logging.
     */
    public static synchronized String unwrapNwData(String json) {
        UnwrapNwDataRequest request = UnwrapNwDataRequest.fromJson(json);

        try {
            byte[] command = TlvUnwrapNwDataCommand.newBuilder(
                    TlvWrappedData.newBuilder(request.getWrappedData()).build(),
                    TlvKeyType.newBuilder(request.getKeyType()).build(),
                    TlvNonce.newBuilder(request.getNonce()).build(),
                    TlvAuthVerifyToken.newBuilder(request.getAuthVerifyToken()).build())
                    .build()
                    .encode();

            if (command == null || command.length == 0) {
                return "";
            }

            byte[] resp = TzApp.getInstance().execSecurely(command);
            if (resp.length == 0) {
                return "";
            }

            TlvUnwrapNwDataResponse tzResp = new TlvUnwrapNwDataResponse(resp);
            short error = tzResp.getTlvStatusCode().getStatusCode();
            if (error != 0) {
                return "";
            }

            byte[] plainData = tzResp.getTlvPlainData().getPlainData();
            // Both null and empty plain data are rejected before the response is built.
            if (plainData == null || plainData.length == 0) {
                return "";
            }

            return UnwrapNwDataResponse.newBuilder(plainData).build().toJson();

        } catch (Exception e) {
            //noop
        }
        return "";
    }

    /**
     * Counterpart of unwrapNwData that wraps plainData and returns the wrapped bytes as JSON.
     * Because it shares the class lock with unwrapNwData, the two never run concurrently, while
     * generateKeyPair and sign take no lock.
     */
    public static synchronized String wrapNwData(String json) {
        WrapNwDataRequest request = WrapNwDataRequest.fromJson(json);

        try {
            byte[] command = TlvWrapNwDataCommand.newBuilder(
                    TlvPlainData.newBuilder(request.getPlainData()).build(),
                    TlvKeyType.newBuilder(request.getKeyType()).build(),
                    TlvNonce.newBuilder(request.getNonce()).build(),
                    TlvAuthVerifyToken.newBuilder(request.getAuthVerifyToken()).build())
                    .build()
                    .encode();

            if (command == null || command.length == 0) {
                return "";
            }

            byte[] resp = TzApp.getInstance().execSecurely(command);
            if (resp.length == 0) {
                return "";
            }

            TlvWrapNwDataResponse tzResp = new TlvWrapNwDataResponse(resp);
            short statusCode = tzResp.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                return "";
            }

            byte[] wrappedData = tzResp.getTlvWrappedData().getWrappedData();
            // An empty wrapped result is treated as failure even when the status is zero.
            if (wrappedData.length == 0) {
                return "";
            }

            return WrapNwDataResponse.newBuilder(wrappedData).build().toJson();
        } catch (Exception e) {
            //noop
        }
        return "";
    }
}
