/*
 * Holds the per-request operation arguments as one shared instance, keyed by request code, and is
 * the entry point for starting an authentication. startAuthenticate refuses to run on a tampered
 * device and otherwise hands the request to AuthenticationFactory; any failure is reported to the
 * listener as a JSON ResultDataArgs with code 255. getChallenge and setUserVerificationType each
 * take the stored arguments out of the map, use or change them, and put them back while holding
 * the instance lock. AuthenticationFactory also takes entries out of this map when it resumes a
 * transaction.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import helper.KeyUtil;

import android.content.Context;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.util.concurrent.ConcurrentHashMap;

public class AuthenticateManager {
    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static AuthenticateManager Instance;
    private static final String TAG = AuthenticateManager.class.getSimpleName();

    /**
     * The concurrent map lets entries be read and written from more than one thread; a take and
     * put back sequence is guarded by the instance lock.
     */
    private ConcurrentHashMap<Integer, OperationArgs> mOperationArgsMap = new ConcurrentHashMap<>();

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private AuthenticateManager(){
    }

    /**
     * Logs only the length of wrappedData, not its bytes. AuthenticationFactory.start throws
     * IllegalArgumentException for an unsupported opcode, and startAuthenticate catches that.
     */
    private void doAuthenticate(int userId, int opcode, String operationArgs, int requestCode, IOperationAuthListener listener, byte[] wrappedData) {
        PSLog.d(TAG, "doAuthenticate(" + opcode + ", " + operationArgs + ", " + requestCode + ", " + (wrappedData == null ? "null" : wrappedData.length) + ")");

        AuthenticationFactory.start(userId, opcode, operationArgs, requestCode, listener, wrappedData);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized AuthenticateManager getInstance() {
        if (Instance == null) {
            Instance = new AuthenticateManager();
        }
        return Instance;
    }

    /**
     * Puts the opcode and error code into a ResultDataArgs, serializes it to JSON and passes it to
     * the listener with the user id as the first argument.
     */
    private void sendError(int userId, int opcode, int errorCode, IOperationAuthListener listener) {
        ResultDataArgs resultArgs = ResultDataArgs.newBuilder(opcode, errorCode).build();
        String resultDataArgs = resultArgs.toJson();
        listener.onFinished(userId, errorCode, resultDataArgs);
    }

    /**
     * Returns the challenge bytes, or null if anything fails: a missing entry, a missing
     * ReturnUafRequest, a null challenge, or an exception from UafClient.
     */
    public synchronized byte[] getChallenge(final Context context, int requestCode) {
        try {
            PSLog.d(TAG, "getChallenge(" + requestCode + ")");

            // The entry is absent from the map while it is in use. It is put back only when a
            // challenge was produced, so on any failure it stays removed.
            OperationArgs operationArgs = removeOperationArgs(requestCode);
            Checks.checkArgument("operationArgs is invalid", operationArgs != null);

            ReturnUafRequest returnUafRequest = operationArgs.getReturnUafRequest();
            Checks.checkArgument("returnUafRequest is invalid", returnUafRequest != null);

            byte[] challenge = UafClient.generateChallenge(context, returnUafRequest);
            Checks.checkArgument("challenge is invalid", challenge != null);

            PSLog.d(TAG, "challenge {" + Encoding.Base64.encode(challenge) + "}");

            setOperationArgs(requestCode, operationArgs);

            return challenge;
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            return null;
        }
    }

    /**
     * Not synchronized. Returns null if no entry exists, or while getChallenge or
     * setUserVerificationType has taken the entry out.
     */
    public OperationArgs getOperationArgs(int i) {
        return mOperationArgsMap.get(i);
    }

    public OperationArgs removeOperationArgs(int i) {
        return mOperationArgsMap.remove(i);
    }

    public void setOperationArgs(int i, OperationArgs operationArgs) {
        mOperationArgsMap.put(i, operationArgs);
    }

    /**
     * Checks the authenticator type before touching the map, so an unknown type leaves the stored
     * entry as it was. Failures are only logged and nobody is notified.
     */
    public synchronized void setUserVerificationType(int requestCode, String authenticatorType){
        try {
            PSLog.d(TAG, "setUserVerificationType(" + requestCode + ", " + authenticatorType + ")");
            Checks.checkArgument("Authenticator type is invalid", AuthenticatorType.contains(authenticatorType));

            // If the entry was never stored, the check below fails and nothing is put back.
            OperationArgs operationArgs = removeOperationArgs(requestCode);
            Checks.checkArgument("operationArgs is invalid", operationArgs != null);

            operationArgs.setUserVerificationType(authenticatorType);

            setOperationArgs(requestCode, operationArgs);
        } catch (Exception e) {
            PSLog.e(TAG, e.getMessage());
        }
    }

    /**
     * No result is returned to the caller. Errors reach the listener through sendError, and
     * success is reported later by the started operation.
     */
    public void startAuthenticate(int userId, int opcode, String operationArgs, int requestCode, IOperationAuthListener listener, byte[] wrappedData) {
        try {
            // On a tampered device no operation is created and the listener gets error 255 right
            // away.
            if (PassInjection.isOnTamperedDev()) {
                PSLog.e(TAG, "device is tampered");
                sendError(userId, opcode, 255, listener);
                return;
            }

            doAuthenticate(userId, opcode, operationArgs, requestCode, listener, wrappedData);
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            sendError(userId, opcode, 255, listener);
        }
    }
}
