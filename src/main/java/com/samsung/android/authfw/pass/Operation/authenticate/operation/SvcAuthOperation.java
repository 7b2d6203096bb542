/*
 * Service authentication operation built from AuthenticateArgs with transaction code 12. It adds a
 * string auth token that starts null and is filled later through setAuthToken.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;

public class SvcAuthOperation extends SvcOperations {

    private static final String TAG = SvcAuthOperation.class.getSimpleName();
    private String mAuthToken = null;

    public SvcAuthOperation(Context context, int callingUid, int operationCode, AuthenticateArgs args) {
        super(context, callingUid, operationCode, 12,
                args.getAppId(), args.getAppVer(), args.getSvcUserId(), args.getSvcEventId(), args.getSvcBizCode(),
                args.getAuthenticator(), args.getAdditionalData());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }
}
