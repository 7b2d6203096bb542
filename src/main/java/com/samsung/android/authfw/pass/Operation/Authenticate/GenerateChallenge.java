/*
 * Derives a challenge from the operation's ReturnUafRequest through UafClient.generateChallenge,
 * synchronously on the caller's thread. The context and the request are read once, at
 * construction.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Context;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.utils.Encoding;

public class GenerateChallenge {
    private static final String TAG = GenerateChallenge.class.getSimpleName();

    private Context mContext = null;
    private ReturnUafRequest mReturnUafRequest = null;

    public GenerateChallenge(AuthenticateOperation operation) {
        mContext = operation.getContext();
        mReturnUafRequest = operation.getReturnUafRequest();
    }

    /**
     * Returns null when the context or the request is missing, or when generation fails, so
     * callers must check the result for null. The challenge is written to the log as Base64 only
     * at debug level.
     */
    public byte[] execute() {
        PSLog.i(TAG, "GC");

        byte[] challenge = null;

        if (mContext == null) {
            PSLog.e(TAG, "Context is null");
        } else if (mReturnUafRequest == null) {
            PSLog.e(TAG, "ReturnUafRequest is null");
        } else {
            challenge = UafClient.generateChallenge(mContext, mReturnUafRequest);

            if (challenge == null) {
                PSLog.e(TAG, "Generate challenge failed");
            } else {
                PSLog.d(TAG, "[CHALLENGE][" + Encoding.Base64.encode(challenge) + "]");
            }
        }

        return challenge;
    }

}
