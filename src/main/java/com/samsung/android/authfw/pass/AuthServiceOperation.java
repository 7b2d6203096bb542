/*
 * Checks a biometric challenge request: the caller string is parsed as JSON into a
 * BioChallengeRequest, and its challenge bytes go to the backend's verifyData, reached through
 * AuthManager with the application context from PassInjection.
 */
package com.samsung.android.authfw.pass;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.BioChallengeRequest;

import app.trusted.AuthManager;

class AuthServiceOperation {

    private static final String TAG = AuthServiceOperation.class.getSimpleName();

    public AuthServiceOperation() {}

    public static boolean setChallenge(String caller) {
        PSLog.d(TAG, "setChallenge");

        BioChallengeRequest challengeResp = BioChallengeRequest.fromJson(caller);

        byte[] finalChallenge = challengeResp.getChallenge();
        // A null or empty challenge skips verification and returns false; otherwise the backend's
        // result is returned as is.
        if ((finalChallenge != null) && (finalChallenge.length != 0)) {
            boolean ret = AuthManager.getInstance(PassInjection.getAppContext()).backend.verifyData(finalChallenge);
            if (!ret) {
                PSLog.e(TAG, "setChallenge failed.");
                return false;
            }
            return true;
        } else {
            PSLog.e(TAG, "getFinalChallenge fail");
        }

        return false;
    }
}
