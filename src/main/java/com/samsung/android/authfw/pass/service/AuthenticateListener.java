/*
 * Receives authenticator callbacks for one request, checks that the reported request code matches
 * the one given at construction, and posts a Runnable on the main looper to finish the work.
 * PrepareOperationResultRunner stores the prepare token and challenge for the calling UID in
 * PassOperationsV1 and acknowledges with a bare success result. AuthenticationResultRunner picks a
 * reply shape by operation code and sends JSON through PassOperationsV1.sendResult. Both runners
 * need operation args already stored for the UID in PassOperationsV1, and every failure is
 * reported through PassOperationsV1.sendError.
 */
package com.samsung.android.authfw.pass.service;

import util.KeyUtil;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;
import com.samsung.android.pass.PassCallback;

/**
 * The authentication result listener used for {@link PassOperationsV1}
 */
final class AuthenticateListener implements IAuthenticateListener {
    private static final String TAG = "AuthenticateListener";

    public static String getTag() {
        return AuthenticateListener.TAG;
    }

    /**
     * These four values are fixed at construction and copied into each posted runner, so one
     * listener serves a single UID, operation code and request code.
     */
    private final int mCallingUid;
    private final int mOperationCode;
    private final int mRequestCode;
    private final PassCallback mAppListener;

    /**
     * The constructor of {@link AuthenticateListener} used for {@link PassOperationsV1}
     *
     * @param callingUid    The calling UID
     * @param operationCode The operation code
     * @param requestCode   The request code for authentication
     * @param appListener   The application listener
     */
    public AuthenticateListener(int callingUid, int operationCode, int requestCode, PassCallback appListener) {
        this.mCallingUid = callingUid;
        this.mOperationCode = operationCode;
        this.mRequestCode = requestCode;
        this.mAppListener = appListener;
    }

    /**
     * A mismatched request code is answered with error 255 at once on the calling thread. A
     * matching code is handed to the main looper, so its result reaches the app listener from the
     * main thread.
     */
    @Override
    public void onAuthenticationFinished(int requestCode, int errorCode, AuthenticationResult authenticationResult) {
        if (mRequestCode != requestCode) {
            PSLog.w(getTag(), "request code is invalid");
            PassOperationsV1.sendError(mCallingUid, mOperationCode, 255, mAppListener);
            return;
        }
        // A new Handler bound to the main looper is created for each callback. Posting means the
        // runner executes later on that thread, not inside this callback.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new AuthenticationResultRunner(mCallingUid, mOperationCode, errorCode, authenticationResult, mAppListener));
    }

    /**
     * Uses the same request-code check as onAuthenticationFinished, but hands the prepare result
     * to PrepareOperationResultRunner instead.
     */
    @Override
    public void onPrepareFinished(int requestCode, int errorCode, PrepareAuthResult prepareAuthResult) {
        if (mRequestCode != requestCode) {
            PSLog.w(getTag(), "request code is invalid");
            PassOperationsV1.sendError(mCallingUid, mOperationCode, 255, mAppListener);
            return;
        }
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new PrepareOperationResultRunner(mCallingUid, mOperationCode, errorCode, prepareAuthResult, mAppListener));
    }

    /**
     * The internal class of {@link AuthenticateListener}.<br>
     * This class handles prepare results on the main thread.
     */
    public static final class PrepareOperationResultRunner implements Runnable {
        /**
         * These values are captured when the callback arrives and read later, when run executes on
         * the main thread.
         */
        private final int mCallingUid;
        private final int mOperationCode;
        private final int mErrorCode;
        private final PassCallback mAppListener;
        private final PrepareAuthResult mPrepareAuthResult;

        /**
         * The constructor of {@link PrepareOperationResultRunner} used for {@link AuthenticateListener}
         *
         * @param callingUid        The calling UID
         * @param operationCode     The operation code
         * @param errorCode         The error code
         * @param prepareAuthResult The prepare result from authentication
         * @param appListener       The application listener
         */
        PrepareOperationResultRunner(int callingUid, int operationCode, int errorCode, PrepareAuthResult prepareAuthResult,
                                     PassCallback appListener) {
            this.mCallingUid = callingUid;
            this.mOperationCode = operationCode;
            this.mErrorCode = errorCode;
            this.mAppListener = appListener;
            this.mPrepareAuthResult = prepareAuthResult;
        }

        /**
         * Requires operation args already stored for this UID, then stores the prepare token and
         * the challenge under the UID, in that order. It replies with a ResultDataArgs holding
         * only the operation code and status 0, so the token and challenge are kept in
         * PassOperationsV1 and not sent to the app. The token is stored before the challenge is
         * checked, so a null challenge leaves the token stored while error 255 is sent.
         */
        private void doReturnPrepareResult(PrepareAuthResult prepareAuthResult) {
            OperationArgs operationArgs = PassOperationsV1.getOperationArgs(mCallingUid);
            if (operationArgs == null) {
                PSLog.w(AuthenticateListener.getTag(), "OperationArgs is null");
                sendUnknownError();
                return;
            }
            PassOperationsV1.setOperationArgs(mCallingUid, operationArgs);

            String prepareToken = prepareAuthResult.getPreToken();
            if (prepareToken == null) {
                PSLog.w(AuthenticateListener.getTag(), "PrepareToken is null");
                sendUnknownError();
                return;
            }
            PassOperationsV1.setPrepareToken(mCallingUid, prepareToken);

            byte[] challenge = prepareAuthResult.getChallenge();
            if (challenge == null) {
                PSLog.w(AuthenticateListener.getTag(), "challenge is null");
                sendUnknownError();
                return;
            }
            PassOperationsV1.setChallenge(mCallingUid, challenge);

            ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(mOperationCode, 0).build();
            String resultDataArgsString = resultDataArgs.toJson();
            PassOperationsV1.sendResult(mAppListener, resultDataArgsString);
        }

        /**
         * All prepare-path failures in this runner use code 255 with this runner's UID and
         * operation code.
         */
        private void sendUnknownError() {
            PassOperationsV1.sendError(mCallingUid, mOperationCode, 255, mAppListener);
        }

        @Override
        public void run() {
            // A nonzero error code from the authenticator is forwarded unchanged, and the prepare
            // result is not looked at.
            if (mErrorCode != 0) {
                PassOperationsV1.sendError(mCallingUid, mOperationCode, mErrorCode, mAppListener);
                return;
            }

            // Each listed code takes the prepare path. Any other code throws
            // IllegalArgumentException out of run on the main thread, and nothing is sent to the
            // app listener for it.
            switch (mOperationCode) {
                case 16:
                case 18:
                case 32:
                case 34:
                case 36:
                case 4096:
                case 4101:
                case 4103:
                case 4105:
                case 12288:
                case 12290:
                case 12292:
                    if (mPrepareAuthResult == null) {
                        PSLog.w(AuthenticateListener.getTag(), "PrepareAuthResult is null");
                        sendUnknownError();
                        return;
                    }

                    doReturnPrepareResult(mPrepareAuthResult);
                    return;

                default:
                    throw new IllegalArgumentException("Not supported operation");
            }
        }
    }

    /**
     * The internal class of {@link AuthenticateListener}.<br>
     * This class handles authentication results on the main thread.
     */
    public static final class AuthenticationResultRunner implements Runnable {
        private final int mCallingUid;
        private final int mOperationCode;
        private final int mErrorCode;
        private final PassCallback mAppListener;
        private final AuthenticationResult mAuthenticationResult;

        /**
         * The constructor of {@link AuthenticationResultRunner} used for {@link AuthenticateListener}
         *
         * @param callingUid           The calling UID
         * @param operationCode        The operation code
         * @param errorCode            The error code
         * @param authenticationResult The authentication result
         * @param appListener          The application listener
         */
        AuthenticationResultRunner(int callingUid, int operationCode, int errorCode, AuthenticationResult authenticationResult,
                                   PassCallback appListener) {
            this.mCallingUid = callingUid;
            this.mOperationCode = operationCode;
            this.mErrorCode = errorCode;
            this.mAppListener = appListener;
            this.mAuthenticationResult = authenticationResult;
        }

        /**
         * Success for these codes is reported by passing status 0 through sendError, with no
         * result payload and no use of the authentication result.
         */
        private void doReturnPassOperationResult() {
            sendErrorCode(0);
        }

        /**
         * Reads the UID's operation args without removing them, so they stay stored for later
         * calls. It combines the stored service user id, verification type and service event id
         * with the auth token from the result.
         */
        private void doReturnSaasAuthResult(AuthenticationResult authenticationResult) {
            OperationArgs operationArgs = PassOperationsV1.getOperationArgs(mCallingUid);
            if (operationArgs == null) {
                PSLog.w(AuthenticateListener.getTag(), "OperationArgs is null");
                sendErrorCode(255);
                return;
            }

            // This runs before the reply is built, so a certification token is saved for the UID
            // even if the build below fails.
            setSignatureArguments(mCallingUid, authenticationResult);
            String authToken = authenticationResult.getAuthToken();

            // Any exception from building or serializing the result is logged and replaced by
            // error 255, so the app gets an error instead of a partial reply.
            try {
                AuthenticateResult authenticateResult = AuthenticateResult.newBuilder(operationArgs.getSvcUserId(), authToken,
                        operationArgs.getVerificationType())
                        .setSvcEventId(operationArgs.getSvcEventId())
                        .build();
                ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(
                        mOperationCode, 0)
                        .setAuthenticateResult(authenticateResult.toJson())
                        .build();
                PassOperationsV1.sendResult(mAppListener, resultDataArgs.toJson());
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), AuthenticateListener.getTag());
                sendErrorCode(255);
            }
        }

        /**
         * Works like doReturnSaasAuthResult but also copies the device root key certificate,
         * account key certificate and bind assertion into the result. They are passed to the
         * builder as read, with no null checks here.
         */
        private void doReturnSaasBindResult(AuthenticationResult authenticationResult) {
            OperationArgs operationArgs = PassOperationsV1.getOperationArgs(mCallingUid);
            if (operationArgs == null) {
                PSLog.w(AuthenticateListener.getTag(), "OperationArgs is null");
                sendErrorCode(255);
                return;
            }

            setSignatureArguments(mCallingUid, authenticationResult);
            String authToken = authenticationResult.getAuthToken();

            String deviceRootKeyCert = authenticationResult.getDeviceRootKeyCert();
            String accountKeyCert = authenticationResult.getAccountKeyCert();
            String bindAssertion = authenticationResult.getBindAssertion();

            try {
                AuthenticateResult authenticateResult = AuthenticateResult.newBuilder(operationArgs.getSvcUserId(), authToken,
                        operationArgs.getVerificationType())
                        .setSvcEventId(operationArgs.getSvcEventId())
                        .setDeviceRootKeyCert(deviceRootKeyCert)
                        .setAccountKeyCert(accountKeyCert)
                        .setBindAssertion(bindAssertion)
                        .build();

                ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(
                        mOperationCode, 0)
                        .setAuthenticateResult(authenticateResult.toJson())
                        .build();
                PassOperationsV1.sendResult(mAppListener, resultDataArgs.toJson());
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), AuthenticateListener.getTag());
                sendErrorCode(255);
            }
        }

        /**
         * Builds the same payload as doReturnSaasAuthResult; the two differ only in which
         * operation codes route to them.
         */
        private void doReturnSaasUnbindResult(AuthenticationResult authenticationResult) {
            OperationArgs operationArgs = PassOperationsV1.getOperationArgs(mCallingUid);
            if (operationArgs == null) {
                PSLog.w(AuthenticateListener.getTag(), "OperationArgs is null");
                sendErrorCode(255);
                return;
            }

            setSignatureArguments(mCallingUid, authenticationResult);
            String authToken = authenticationResult.getAuthToken();

            try {
                AuthenticateResult authenticateResult = AuthenticateResult.newBuilder(operationArgs.getSvcUserId(), authToken,
                        operationArgs.getVerificationType())
                        .setSvcEventId(operationArgs.getSvcEventId())
                        .build();
                ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(
                        mOperationCode, 0)
                        .setAuthenticateResult(authenticateResult.toJson())
                        .build();
                PassOperationsV1.sendResult(mAppListener, resultDataArgs.toJson());
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), AuthenticateListener.getTag());
                sendErrorCode(255);
            }
        }

        /**
         * Unlike the other paths, this removes the UID's operation args, challenge and prepare
         * token, which ends the stored session. The reply carries only the auth token, set as the
         * simple-login token. If the args are already gone, error 255 is sent and the challenge
         * and token are left in place.
         */
        private void doReturnWebAuthOperationResult(AuthenticationResult authenticationResult) {
            OperationArgs operationArgs = PassOperationsV1.removeOperationArgs(mCallingUid);
            if (operationArgs == null) {
                PSLog.w(AuthenticateListener.getTag(), "OperationArgs is null");
                sendErrorCode(255);
                return;
            }
            PassOperationsV1.removeChallenge(mCallingUid);
            PassOperationsV1.removePrepareToken(mCallingUid);

            String authToken = authenticationResult.getAuthToken();

            try {
                ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(
                        mOperationCode, 0)
                        .setSimpleLoginAuthToken(authToken)
                        .build();
                PassOperationsV1.sendResult(mAppListener, resultDataArgs.toJson());
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), AuthenticateListener.getTag());
                sendErrorCode(255);
            }
        }

        /**
         * Every error from this runner is reported against its own UID and operation code.
         */
        private void sendErrorCode(int errorCode) {
            PassOperationsV1.sendError(mCallingUid, mOperationCode, errorCode, mAppListener);
        }

        /**
         * A null certification token leaves any token already stored for the UID unchanged.
         */
        private void setSignatureArguments(int callingUid, AuthenticationResult authenticationResult) {
            String certToken = authenticationResult.getCertificationToken();
            if (certToken != null) {
                PSLog.i(AuthenticateListener.getTag(), "setCertToken");
                PassOperationsV1.setCertificationToken(callingUid, certToken);
            }
        }

        @Override
        public void run() {
            // A nonzero error code is forwarded as is, before any dispatch by operation code.
            if (mErrorCode != 0) {
                PassOperationsV1.sendError(mCallingUid, mOperationCode, mErrorCode, mAppListener);
                return;
            }

            // Codes 17, 19 and 20 need no result object and skip the null check. Every other
            // supported group sends 255 when the result is null, before it dispatches. Any code
            // not listed throws IllegalArgumentException from run, and no reply reaches the app
            // listener.
            switch (mOperationCode) {
                case 17:
                case 19:
                case 20:
                    doReturnPassOperationResult();
                    return;

                case 37:
                case 41:
                case 12293:
                    if (mAuthenticationResult == null) {
                        PSLog.w(AuthenticateListener.getTag(), "AuthenticationResult is null");
                        sendErrorCode(255);
                        return;
                    }

                    doReturnSaasUnbindResult(mAuthenticationResult);
                    return;

                case 33:
                case 39:
                case 12289:
                    if (mAuthenticationResult == null) {
                        PSLog.w(AuthenticateListener.getTag(), "AuthenticationResult is null");
                        sendErrorCode(255);
                        return;
                    }

                    doReturnSaasBindResult(mAuthenticationResult);
                    return;

                case 35:
                case 38:
                case 40:
                case 12291:
                    if (mAuthenticationResult == null) {
                        PSLog.w(AuthenticateListener.getTag(), "AuthenticationResult is null");
                        sendErrorCode(255);
                        return;
                    }

                    doReturnSaasAuthResult(mAuthenticationResult);
                    return;

                case 4097:
                case 4102:
                case 4104:
                case 4112:
                    if (mAuthenticationResult == null) {
                        PSLog.w(AuthenticateListener.getTag(), "AuthenticationResult is null");
                        sendErrorCode(255);
                        return;
                    }

                    doReturnWebAuthOperationResult(mAuthenticationResult);
                    return;

                default:
                    throw new IllegalArgumentException("Not supported operation");
            }
        }
    }
}
