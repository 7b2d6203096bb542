/*
 * Serves as the binder-side entry point for pass operations, and each public call first checks
 * that the caller holds a fixed permission. The generic execute path reads an operation name and
 * an optional message string from a request Intent. It checks a TA update through TaUpdateManager,
 * then looks up a handler in a map that is built once in the constructor, and the handler writes
 * its result into a fresh response Intent. Almost every handler is a static method that passes the
 * message to an operation class and stores what comes back under "message_response". Separate bulk
 * encrypt and decrypt calls, and device key provisioning, reply through AIDL callbacks instead of
 * a returned Intent.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Base64;

import com.samsung.android.authfw.common.appupdate.TaUpdateManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmStatus;
import com.samsung.android.authfw.pass.kpm.KeyManager;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.mde.MultiDeviceEnvironmentSupport;
import com.samsung.android.authfw.sdk.pass.dkp.DeviceKeyType;
import com.samsung.android.authfw.sdk.pass.message.AccessDeniedException;
import com.samsung.android.authfw.sdk.pass.message.BiometricTokenExpiredException;
import com.samsung.android.authfw.sdk.pass.message.InvalidBiometricException;
import com.samsung.android.authfw.sdk.pass.message.PassOperationException;
import com.samsung.android.authfw.sdk.pass.message.UpdateNavigationBarReqeust;
import com.samsung.android.authfw.trustzone.TzApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Binder stub implementation, so calls can arrive from other processes; every overridden entry
 * point calls enforceCallingPermission before doing any work.
 */
public class PassOperation extends IPassOperation.Stub {

    private static final String TAG = PassOperation.class.getSimpleName();

    private static final int major = 0;
    /**
     * getVersion reports this value, 5; the major value is not part of what it returns.
     */
    private static final int minor = 5;

    /**
     * enforceCallingPermission throws a SecurityException with the message below when the binder
     * caller lacks this permission, so nothing after the check runs for such callers.
     */
    private static final String PERMISSION_MANAGE_PASS = "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE";
    private static final String PERMISSION_DENIED_STRING = "Not permitted application.";

    private final KeyManager keyManager;
    /**
     * Maps operation name to handler. Only the constructor writes it; execute only reads it. A
     * plain HashMap is therefore enough for concurrent binder calls as long as nothing adds
     * entries later.
     */
    private final Map<String, Executable> sTasks;
    private final Context mContext;

    /**
     * Both functions wrap the static list helpers at the bottom of the class and keep element
     * order, so result i always matches input i.
     */
    private final Function<List<String>, List<byte[]>> base64decodeList = PassOperation::mapListForward;
    private final Function<List<byte[]>, List<String>> base64encodeList = PassOperation::mapListBackward;

    /**
     * Both fields are assigned before the map is built; the device-key-check lambda reads
     * keyManager through this instance each time it runs, not when it is registered.
     */
    public PassOperation(Context context, KeyManager keyManager) {
        this.mContext = context;

        this.keyManager = keyManager;
        this.sTasks = this.buildExecutableMap();
    }

    /**
     * Each key is the exact value a caller puts in the "operation" extra, matched
     * case-sensitively. A second put with the same key would silently replace the first handler.
     * Adding an operation means writing a handler with the Executable signature and registering it
     * here.
     */
    private Map<String, Executable> buildExecutableMap() {
        Map<String, Executable> map = new HashMap<>();

        map.put("operation_device_check_tamper", PassOperation::handleIsOnTamperedDevice);

        map.put("operation_account_make_pub_key", PassOperation::handleMakeAccountPubKey);
        map.put("operation_account_make_wrapped_kek", PassOperation::handleMakeAccountKeyEncryptionKey);
        map.put("operation_account_sign_up", PassOperation::handleAccountSignUp);

        map.put("operation_account_sign_in", PassOperation::handleAccountSignIn);
        map.put("operation_account_confirm_pin", PassOperation::handleAccountConfirmPin);
        map.put("operation_account_generate_psk", PassOperation::handleGeneratePsk);
        map.put("operation_account_recovery_key", PassOperation::handleRecoveryKey);

        map.put("operation_kmx_generate_credential", PassOperation::handleGenerateCredential);
        map.put("operation_kmx_pre_recover_credential", PassOperation::handlePreRecoverCredential);
        map.put("operation_kmx_recover_credential", PassOperation::handleRecoverCredential);

        map.put("operation_encryption_create_nonce", PassOperation::handleCreateNonce);
        map.put("operation_encryption_encrypt", PassOperation::handleEncrypt);
        map.put("operation_encryption_decrypt", PassOperation::handleDecrypt);
        map.put("operation_encryption_encrypt_passkey", PassOperation::handleEncryptPasskey);

        map.put("operation_encryption_decrypt_passkey", PassOperation::handleDecryptPasskey);

        map.put("operation_saas_bind_process_pre_bind", PassOperation::handleProcessPreBind);
        map.put("operation_saas_operation_create_fido_auth_auth_token", PassOperation::handleCreateFidoAuthAuthToken);
        map.put("operation_fido_verify_operation", PassOperation::handleFidoVerifyOperation);
        map.put("operation_create_auth_token", PassOperation::handleCreateAuthToken);

        map.put("operation_verify_auth_auth_token", PassOperation::handleVerifyAuthAuthToken);
        map.put("operation_verify_auth_auth_token_with_assertion", PassOperation::handleVerifyAuthAuthTokenWithAssertion);
        map.put("operation_verify_crypto_auth_token", PassOperation::handleVerifyCryptoAuthToken);

        map.put("operation_cmp_generate_key_pair", PassOperation::handleGenerateKeyPair);
        map.put("operation_cmp_warp_nw_data", PassOperation::handleWrapNwData);
        map.put("operation_cmp_unwarp_nw_data", PassOperation::handleUnwrapNwData);

        map.put("operation_sign_continuos", PassOperation::handleSignContinuous);
        map.put("operation_sign_full", PassOperation::handleSignFull);

        map.put("operation_mdl_get_random_number", PassOperation::handleGetRandomNumber);
        map.put("operation_cmp_sign", PassOperation::handleSign);

        map.put("operation_mdl_encrypt_chunk", PassOperation::handleEncryptChunk);
        map.put("operation_mdl_encrypt_chunk_list", PassOperation::handleEncryptChunkList);
        map.put("operation_mdl_decrypt_chunk", PassOperation::handleDecryptChunk);
        map.put("operation_mdl_decrypt_chunk_list", PassOperation::handleDecryptChunkList);
        map.put("operation_mdl_ensure_create_device_key", PassOperation::handleEnsureCreateDeviceKey);
        map.put("operation_mdl_create_rsa_keys", PassOperation::handleCreateRsaKeys);
        map.put("operation_mdl_rsa_sign", PassOperation::handleRsaSign);
        map.put("operation_mdl_rsa_verify", PassOperation::handleRsaVerify);

        map.put("operation_set_fingerprint_challenge", PassOperation::handleSetChallenge);
        map.put("operation_update_navigation_bar", PassOperation::handleUpdateNavigationBar);

        map.put("operation_pass_open_ta", PassOperation::handleOpenTa);
        map.put("operation_pass_close_ta", PassOperation::handleCloseTa);

        map.put("operation_create_data_exchange_key", PassOperation::handleCreateDataExchangeKey);
        map.put("operation_get_encrypted_user_keys", PassOperation::handleGetEncryptedUserKeys);
        map.put("operation_recover_user_keys", PassOperation::handleRecoverUserKeys);

        // The only handler bound to the instance, because it needs keyManager. The message must be
        // the exact name of a DeviceKeyType constant. Enum.valueOf throws IllegalArgumentException
        // for an unknown name and NullPointerException for a null message, and execute catches
        // neither.
        map.put("operation_check_device_key_exist", (context, responseIntent, nullableMessageRequest) ->
                responseIntent.putExtra("message_response",
                        keyManager.checkDeviceKeyExist(DeviceKeyType.valueOf(nullableMessageRequest))));

        return map;
    }

    /**
     * Rejects the whole list if any single element is null or the empty string; for example ["x",
     * ""] fails. The bulk methods catch the resulting IllegalArgumentException and reply with an
     * empty list. A null list throws NullPointerException from contains instead, which their catch
     * clauses do not cover.
     */
    private void checkInputList(List<String> list) {
        if (list.contains(null) || list.contains("")) {
            throw new IllegalArgumentException("Input list contains empty/null value");
        }
    }

    /**
     * A null manager instance lets the check pass. A false result from update(false) becomes an
     * IllegalStateException, which the bulk methods catch. execute makes the same test inline but
     * logs and returns instead of throwing.
     */
    private void checkTaUpdateManager() {
        TaUpdateManager taUpdateManager = TaUpdateManager.getInstance();
        if (taUpdateManager != null && !taUpdateManager.update(false))
            throw new IllegalStateException("TA install fail");
    }

    @Override
    public Intent execute(Intent request) {
        // Runs before the null checks, so a caller without permission gets a SecurityException
        // even for a null request, and the TA update is never attempted for it.
        mContext.enforceCallingPermission(PERMISSION_MANAGE_PASS, PERMISSION_DENIED_STRING);

        Intent response = new Intent();

        if (request == null) {
            PSLog.e(TAG, "request is null");
            return response;
        }

        String operation = request.getStringExtra("operation");

        if (operation == null) {
            PSLog.e(TAG, "OperationCode is empty");
            return response;
        }

        TaUpdateManager taUpdateManager = TaUpdateManager.getInstance();
        // If the update fails, the operation is not echoed, so the caller sees an entirely empty
        // Intent, just as for a null request.
        if (taUpdateManager != null && !taUpdateManager.update(false)) {
            PSLog.e(TAG, "TA install fail");
            return response;
        }

        // Echoing the operation lets the caller tell a dispatched-but-unsupported request, which
        // carries only this extra, from one rejected before dispatch, which carries none.
        response.putExtra("operation", operation);

        // Null when the extra is absent. The null is passed to the handler unchanged, and most
        // handlers forward it straight to their operation class.
        String message = request.getStringExtra("message_request");
        
        Executable task = sTasks.get(operation);
        if (task != null) {
            // The handler fills the response in place. Any exception a handler does not catch
            // itself propagates out of execute, and no response is returned.
            task.execute(mContext, response, message);
        } else {
            PSLog.w(TAG, "Not support operation : " + operation);
        }

        return response;
    }

    @Override
    public int getVersion() {
        // Returns 5.
        return minor;
    }

    @Override
    public void provisionDeviceKey(String keyType, IProvisionDeviceKeyResultCallback callback) throws RemoteException {
        mContext.enforceCallingPermission(PERMISSION_MANAGE_PASS, PERMISSION_DENIED_STRING);

        try {
            DeviceKeyType deviceKeyType = DeviceKeyType.valueOf(keyType);
            keyManager.provisionDeviceKey(deviceKeyType, new Consumer<Integer>() {
                @Override
                public void accept(Integer status) {
                    try {
                        callback.complete(status);
                    } catch (RemoteException e) {
                        // Consumer.accept cannot declare checked exceptions, so a failed remote
                        // delivery is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            // Catches an unknown key type name from valueOf, and also any IllegalArgumentException
            // thrown directly by provisionDeviceKey.
            PSLog.e(TAG, "provisionDeviceKey fail: " + e.getMessage());
            // Completes the callback on the failure path too, with the UNKNOWN status code. A null
            // keyType throws NullPointerException from valueOf, which is not caught here.
            callback.complete(KpmStatus.UNKNOWN.getCode());
        }
    }

    @Override
    public void encryptBulk(List<String> plainText, byte[] key, IDecryptBulkCompleteCallback callback) throws RemoteException {
        mContext.enforceCallingPermission(PERMISSION_MANAGE_PASS, PERMISSION_DENIED_STRING);

        List<String> responses = new ArrayList<>();
        try {
            checkTaUpdateManager();
            checkInputList(plainText);

            // Base64.decode throws IllegalArgumentException on bad padding, which the catch below
            // turns into an empty reply.
            List<byte[]> decodedCipherText = base64decodeList.apply(plainText);
            List<byte[]> decryptedPlainText = PassCryptoOperation.encryptBulk(decodedCipherText, key);

            // Filled only after the whole list succeeds, so the reply is either the complete list
            // or empty, never a partial one.
            responses.addAll(base64encodeList.apply(decryptedPlainText));
        } catch (IllegalStateException | IllegalArgumentException e) {
            PSLog.e(TAG, "encryptBulk fail: " + e.getMessage());
        }

        callback.complete(responses);
    }

    @Override
    public void decryptBulk(List<String> cipherText, byte[] key, byte[] iv, IDecryptBulkCompleteCallback callback) throws RemoteException {
        mContext.enforceCallingPermission(PERMISSION_MANAGE_PASS, PERMISSION_DENIED_STRING);

        List<String> responses = new ArrayList<>();
        try {
            checkTaUpdateManager();
            checkInputList(cipherText);

            // A malformed element throws IllegalArgumentException here and is caught below, so the
            // callback receives an empty list.
            List<byte[]> decodedCipherText = base64decodeList.apply(cipherText);
            List<byte[]> decryptedPlainText = PassCryptoOperation.decryptBulk(decodedCipherText, key);

            responses.addAll(base64encodeList.apply(decryptedPlainText));
        } catch (IllegalStateException | IllegalArgumentException e) {
            PSLog.e(TAG, "decryptBulk fail: " + e.getMessage());
        }

        // On success the list holds one Base64 string per input element, in input order.
        callback.complete(responses);
    }

    @FunctionalInterface
    public interface Executable {
        /**
         * Handlers report success under "message_response" and the failures they catch under
         * "message_exception"; they never return a value.
         */
        void execute(Context context, Intent responseIntent, String nullableMessageRequest);
    }

    /**
     * Maps three exception types to the codes 1, 2 and 3 under "message_exception". Any other
     * PassOperationException subtype writes nothing, leaving only the echoed operation. For
     * example, AccessDeniedException from handleSign yields message_exception=3 and no
     * message_response.
     */
    private static void handlePassOperationException(PassOperationException exception, Intent responseIntent) {
        if (exception instanceof InvalidBiometricException) {
            responseIntent.putExtra("message_exception", 1);
        } else if (exception instanceof BiometricTokenExpiredException) {
            responseIntent.putExtra("message_exception", 2);
        } else if (exception instanceof AccessDeniedException) {
            responseIntent.putExtra("message_exception", 3);
        }
    }

    public static void handleDecryptPasskey(Context context, Intent responseIntent, String decodedMessageRequest) {
        // The putExtra overload, and so the extra's type, is chosen at compile time from the
        // return type of the delegated call.
        responseIntent.putExtra("message_response", PassCryptoOperation.decryptPasskey(decodedMessageRequest));
    }

    public static void handleCreateFidoAuthAuthToken(Context context, Intent responseIntent, String decodedMessageRequest) {
        // Forwards the raw message; exceptions from the call are not caught here and propagate out
        // of execute.
        responseIntent.putExtra("message_response", PassAuthOperation.createFidoAuthAuthToken(decodedMessageRequest));
    }

    public static void handleFidoVerifyOperation(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAuthOperation.fidoVerifyOperation(decodedMessageRequest));
    }

    public static void handleCreateAuthToken(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAuthOperation.createAuthToken(decodedMessageRequest));
    }

    public static void handleVerifyAuthAuthToken(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAuthOperation.verifyAuthAuthToken(decodedMessageRequest));
    }

    public static void handleVerifyAuthAuthTokenWithAssertion(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAuthOperation.verifyAuthAuthTokenWithAssertion(decodedMessageRequest));
    }

    public static void handleVerifyCryptoAuthToken(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAuthOperation.verifyCryptoAuthToken(decodedMessageRequest));
    }

    /**
     * Catches only the invalid-biometric and access-denied types, so the reply carries code 1 or
     * 3. Other failures propagate.
     */
    public static void handleSign(Context context, Intent responseIntent, String decodedMessageRequest) {
        try {
            responseIntent.putExtra("message_response", PassCmpOperation.sign(decodedMessageRequest));
        } catch (InvalidBiometricException | AccessDeniedException e) {
            handlePassOperationException(e, responseIntent);
        }
    }

    /**
     * The three account-key handlers here forward the message unchanged and catch nothing.
     */
    public static void handleMakeAccountPubKey(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAccountOperation.makeAccountPubKey(decodedMessageRequest));
    }

    public static void handleMakeAccountKeyEncryptionKey(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAccountOperation.makeAccountKeyEncryptionKey(decodedMessageRequest));
    }

    public static void handleAccountSignUp(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAccountOperation.accountSignUp(decodedMessageRequest));
    }

    /**
     * Unlike the chunk and RSA handlers below, this call catches no biometric exceptions.
     */
    public static void handleGetRandomNumber(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassMdlOperation.getRandomNumber(decodedMessageRequest));
    }

    /**
     * The chunk handlers catch the invalid and expired biometric types only, reported as code 1 or
     * 2, and then write no message_response.
     */
    public static void handleEncryptChunk(Context context, Intent responseIntent, String decodedMessageRequest) {
        try {
            responseIntent.putExtra("message_response", PassMdlOperation.encryptChunk(decodedMessageRequest));
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            handlePassOperationException(e, responseIntent);
        }
    }

    public static void handleEncryptChunkList(Context context, Intent responseIntent, String decodedMessageRequest) {
        // The list variant passes the whole message in one call, so a biometric failure reports a
        // single code for the batch.
        try {
            responseIntent.putExtra("message_response", PassMdlOperation.encryptChunkList(decodedMessageRequest));
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            handlePassOperationException(e, responseIntent);
        }
    }

    public static void handleDecryptChunk(Context context, Intent responseIntent, String decodedMessageRequest) {
        try {
            responseIntent.putExtra("message_response", PassMdlOperation.decryptChunk(decodedMessageRequest));
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            handlePassOperationException(e, responseIntent);
        }
    }

    public static void handleDecryptChunkList(Context context, Intent responseIntent, String decodedMessageRequest) {
        try {
            responseIntent.putExtra("message_response", PassMdlOperation.decryptChunkList(decodedMessageRequest));
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            handlePassOperationException(e, responseIntent);
        }
    }

    /**
     * Catches only the expired-token type, so only code 2 can be reported from this operation.
     */
    public static void handleEnsureCreateDeviceKey(Context context, Intent responseIntent, String decodedMessageRequest) {
        try {
            responseIntent.putExtra("message_response", PassMdlOperation.ensureCreateDeviceKey(decodedMessageRequest));
        } catch (BiometricTokenExpiredException e) {
            handlePassOperationException(e, responseIntent);
        }
    }

    /**
     * Reports code 1 or 2 like the chunk handlers.
     */
    public static void handleCreateRsaKeys(Context context, Intent responseIntent, String decodedMessageRequest) {
        try {
            responseIntent.putExtra("message_response", PassMdlOperation.createRsaKeys(decodedMessageRequest));
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            handlePassOperationException(e, responseIntent);
        }
    }

    /**
     * Reports code 1 or 2 like the chunk handlers.
     */
    public static void handleRsaSign(Context context, Intent responseIntent, String decodedMessageRequest) {
        try {
            responseIntent.putExtra("message_response", PassMdlOperation.rsaSign(decodedMessageRequest));
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            handlePassOperationException(e, responseIntent);
        }
    }

    public static void handleRsaVerify(Context context, Intent responseIntent, String decodedMessageRequest) {
        // Verification catches nothing, unlike signing just above.
        responseIntent.putExtra("message_response", PassMdlOperation.rsaVerify(decodedMessageRequest));
    }

    public static void handleSignContinuous(Context context, Intent responseIntent, String decodedMessageRequest) {
        // Both sign variants forward the message unchanged and catch nothing.
        responseIntent.putExtra("message_response", PassCryptoOperation.signContinuous(decodedMessageRequest));
    }

    public static void handleSignFull(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassCryptoOperation.signFull(decodedMessageRequest));
    }

    public static void handleGenerateKeyPair(Context context, Intent responseIntent, String decodedMessageRequest) {
        // The three CMP key and wrap handlers forward the message unchanged.
        responseIntent.putExtra("message_response", PassCmpOperation.generateKeyPair(decodedMessageRequest));
    }

    public static void handleWrapNwData(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassCmpOperation.wrapNwData(decodedMessageRequest));
    }

    public static void handleUnwrapNwData(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassCmpOperation.unwrapNwData(decodedMessageRequest));
    }

    public static void handleSetChallenge(Context context, Intent responseIntent, String decodedMessageRequest) {
        // Delegates to AuthServiceOperation instead of one of the pass operation classes.
        responseIntent.putExtra("message_response", AuthServiceOperation.setChallenge(decodedMessageRequest));
    }

    public static void handleProcessPreBind(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAuthOperation.processPreBind(decodedMessageRequest));
    }

    public static void handleIsOnTamperedDevice(Context context, Intent responseIntent, String decodedMessageRequest) {
        // Ignores the message; the reply depends only on device state.
        responseIntent.putExtra("message_response", PassInjection.isOnTamperedDev());
    }

    public static void handleOpenTa(Context context, Intent responseIntent, String decodedMessageRequest) {
        // Opening and closing both ignore the message and use the shared TzApp instance; nothing
        // in this class enforces that open precedes close.
        responseIntent.putExtra("message_response", TzApp.getInstance().openTA());
    }

    public static void handleCloseTa(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", TzApp.getInstance().closeTA());
    }

    public static void handleUpdateNavigationBar(Context context, Intent responseIntent, String nonNullableMessageRequest) {
        // The message is parsed as JSON with no null check, so a request without "message_request"
        // passes null to fromJson. The boolean read from it is passed to the navigation bar
        // update.
        responseIntent.putExtra("message_response", PassInjection.getSamsungExperience().getNavigationBar().update(UpdateNavigationBarReqeust.fromJson(nonNullableMessageRequest).getIsDisable()));
    }

    public static void handleAccountSignIn(Context context, Intent responseIntent, String decodedMessageRequest) {
        // The four account handlers below forward the message unchanged and catch nothing.
        responseIntent.putExtra("message_response", PassAccountOperation.accountSignIn(decodedMessageRequest));
    }

    public static void handleAccountConfirmPin(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAccountOperation.accountConfirmPin(decodedMessageRequest));
    }

    public static void handleGeneratePsk(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAccountOperation.generatePsk(decodedMessageRequest));
    }

    public static void handleRecoveryKey(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassAccountOperation.recoveryKey(decodedMessageRequest));
    }


    public static void handleGenerateCredential(Context context, Intent responseIntent, String decodedMessageRequest) {
        // The three KMX escrow steps are separate operations; this class keeps no state between
        // the pre-recover and recover calls.
        responseIntent.putExtra("message_response", PassKmxEscrowOperation.generateCredential(decodedMessageRequest));
    }

    public static void handlePreRecoverCredential(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassKmxEscrowOperation.preRecoverCredential(decodedMessageRequest));
    }

    public static void handleRecoverCredential(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassKmxEscrowOperation.recoverCredential(decodedMessageRequest));
    }

    public static void handleCreateNonce(Context context, Intent responseIntent, String decodedMessageRequest) {
        // The only static handler that uses the Context argument.
        responseIntent.putExtra("message_response", PassCryptoOperation.createNonce(context, decodedMessageRequest));
    }

    public static void handleEncrypt(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassCryptoOperation.encrypt(decodedMessageRequest));
    }

    public static void handleDecrypt(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassCryptoOperation.decrypt(decodedMessageRequest));
    }

    public static void handleEncryptPasskey(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", PassCryptoOperation.encryptPasskey(decodedMessageRequest));
    }

    // Multi Device Environment Operation handlers

    public static void handleCreateDataExchangeKey(Context context, Intent responseIntent, String decodedMessageRequest) {
        // The three multi-device handlers forward the message unchanged and catch nothing.
        responseIntent.putExtra("message_response", MultiDeviceEnvironmentSupport.createDataExchangeKey(decodedMessageRequest));
    }

    public static void handleGetEncryptedUserKeys(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", MultiDeviceEnvironmentSupport.getEncryptedUserKeys(decodedMessageRequest));
    }

    public static void handleRecoverUserKeys(Context context, Intent responseIntent, String decodedMessageRequest) {
        responseIntent.putExtra("message_response", MultiDeviceEnvironmentSupport.recoverUserKeys(decodedMessageRequest));
    }

    // Utils
    public static byte[] decodeBase64(String base64) {
        // The DEFAULT decoder ignores line breaks and throws IllegalArgumentException when the
        // padding is wrong.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static String encodeBase64(byte[] base64) {
        // The DEFAULT encoder wraps long output and ends with a line terminator, so compare
        // returned strings only after decoding.
        return Base64.encodeToString(base64, Base64.DEFAULT);
    }

    public static List<byte[]> mapListForward(List<String> list) {
        // Decodes element by element and keeps order. One malformed element throws, and the whole
        // mapping fails.
        return list.stream().map(PassOperation::decodeBase64).collect(Collectors.toList());
    }

    public static List<String> mapListBackward(List<byte[]> list) {
        // Encodes element by element and keeps order, so output i is the encoding of input i.
        return list.stream().map(PassOperation::encodeBase64).collect(Collectors.toList());
    }

}
