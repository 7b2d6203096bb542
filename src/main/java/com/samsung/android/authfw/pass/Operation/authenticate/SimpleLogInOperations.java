/*
 * Parses a simple-login JSON request and starts the matching partner CI operation. authenticate
 * first unwraps the outer SamsungPassRequest and reads its operation as an AuthenticationRequest.
 * It then picks by type: "type_pre" builds a prepare operation from SimpleLogInPreInfo, and
 * "type_post" builds the full operation from SimpleLogInPostInfo. In both branches the only
 * accepted operation name is "authentication_ci_auth". Results come back through
 * SimpleLogInCallback, which forwards each finished event to the caller's ISimpleLogInListener.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.partner.PartnerOperations;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationRequest;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SamsungPassRequest;
import com.samsung.android.authfw.pass.sdk.v2.message.SimpleLogInPostInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SimpleLogInPreInfo;

public class SimpleLogInOperations {
    private static final String TAG = SimpleLogInOperations.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns true only after an operation has been started. It returns false on a JSON failure,
     * an unknown type or any other operation name, and in those cases the listener is never handed
     * to an operation, so it receives no callback.
     */
    public static boolean authenticate(int callingUid, String json,
            String operationName, int callingPid, RpInfo rpInfo, ISimpleLogInListener listener
            ) {
        String logTag = TAG;
        PSLog.i(logTag, "authenticate");

        AuthenticationRequest request;
        try {
            // Two-level parse, the outer wrapper first and then its operation string; an exception
            // from either step ends the call with false.
            request = AuthenticationRequest.fromJson(SamsungPassRequest.fromJson(json).getOperation());
        } catch (Exception e) {
            PSLog.e(logTag, "authenticate - Json fail");
            e.printStackTrace();
            return false;
        }

        AuthenticateOperation authOperation;
        switch (request.getType()) {
            // Example: a type_pre request with operation name "authentication_ci_auth" yields
            // getPrepareCiOperation, whose result reaches the listener through onPrepareFinished.
            case "type_pre":
                SimpleLogInPreInfo simpleLogInPreInfo = getSimpleLogInPreInfo(request.getRequest());
                if (simpleLogInPreInfo == null) {
                    return false;
                }

                if ("authentication_ci_auth".equals(operationName)) {
                    authOperation = PartnerOperations.getPrepareCiOperation(callingUid, callingPid,
                            rpInfo, simpleLogInPreInfo, new SimpleLogInCallback(listener));
                } else {
                    PSLog.e(logTag, "authenticate - Not supported[1] : " + operationName);
                    return false;
                }
                break;
            case "type_post":
                SimpleLogInPostInfo simpleLogInPostInfo = getSimpleLogInPostInfo(request.getRequest());
                if (simpleLogInPostInfo == null) {
                    return false;
                }

                if ("authentication_ci_auth".equals(operationName)) {
                    authOperation = PartnerOperations.getCiOperation(callingUid, callingPid,
                            rpInfo, simpleLogInPostInfo, new SimpleLogInCallback(listener));
                } else {
                    PSLog.e(logTag, "authenticate - Not supported[2] : " + operationName);
                    return false;
                }
                break;
            default:
                PSLog.e(logTag, "authenticate - Not supported[3] : " + request.getType());
                return false;
        }

        // start is reached only when one of the two branches built an operation; every other path
        // has already returned.
        authOperation.start();
        return true;
    }

    /**
     * Returns null instead of throwing when the JSON cannot be parsed, and authenticate turns that
     * null into false.
     */
    private static SimpleLogInPostInfo getSimpleLogInPostInfo(String request) {
        SimpleLogInPostInfo simpleLogInPostInfo = null;
        try {
            simpleLogInPostInfo = SimpleLogInPostInfo.fromJson(request);
        } catch (Exception e) {
            PSLog.e(TAG, "getSaasPostInfo - Json fail");
            e.printStackTrace();
        }
        return simpleLogInPostInfo;
    }

    /**
     * Same null-on-failure contract as getSimpleLogInPostInfo, used for the pre step.
     */
    private static SimpleLogInPreInfo getSimpleLogInPreInfo(String request) {
        SimpleLogInPreInfo simpleLogInPreInfo = null;
        try {
            simpleLogInPreInfo = SimpleLogInPreInfo.fromJson(request);
        } catch (Exception e) {
            PSLog.e(TAG, "getSaasPostInfo - Json fail");
            e.printStackTrace();
        }
        return simpleLogInPreInfo;
    }

    /**
     * Adapter from IAuthenticateListener to ISimpleLogInListener that passes uid, pid and result
     * through unchanged. Its constructor is private, so instances come only from authenticate.
     */
    public static final class SimpleLogInCallback implements IAuthenticateListener {
        private final ISimpleLogInListener callback;

        private SimpleLogInCallback(ISimpleLogInListener listener) {
            this.callback = listener;
        }

        @Override
        public void onAuthenticationFinished(int callingUid, int callingPid, AuthenticationResult result) {
            PSLog.i(SimpleLogInOperations.getTag(), "SimpleLogInCallback - onAuthenticationFinished");
            callback.onAuthenticationFinished(callingUid, callingPid, result);
        }

        @Override
        public void onPrepareFinished(int callingUid, int callingPid, PrepareAuthResult result) {
            PSLog.i(SimpleLogInOperations.getTag(), "SimpleLogInCallback - onPrepareFinished");
            callback.onPrepareFinished(callingUid, callingPid, result);
        }
    }
}
