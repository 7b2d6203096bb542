/*
 * Service unbind operation that fixes the operation code to 11, fills every other constructor
 * argument from AuthenticateArgs, and holds an auth token for the caller that stays null until
 * setAuthToken runs.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;

public class SvcUnbindOperation extends SvcOperations {
    private static final String TAG = SvcUnbindOperation.class.getSimpleName();
    private String mAuthToken = null;

    public SvcUnbindOperation(Context context, int callingUid, int callingPid, AuthenticateArgs authenticateArgs) {
        super(context, callingUid, callingPid, 11, authenticateArgs.getAppId(), authenticateArgs.getAppVer(), authenticateArgs.getSvcUserId(), authenticateArgs.getSvcEventId(), authenticateArgs.getSvcBizCode(), authenticateArgs.getAuthenticator(), authenticateArgs.getAdditionalData());
    }

    public String getAuthToken() {
        return this.mAuthToken;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Always reports the defined verification type, because a used type can never be recorded on
     * this operation.
     */
    @Override
    public String getVerificationType() {
        PSLog.d(TAG, "define - " + getDefinedVerificationType());
        return getDefinedVerificationType();
    }

    public void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }

    /**
     * Throws AssertionError unconditionally, so callers must not try to record a used verification
     * type here.
     */
    @Override
    public void setUsedVerificationType(String verificationType) {
        throw new AssertionError("Not support api");
    }
}
