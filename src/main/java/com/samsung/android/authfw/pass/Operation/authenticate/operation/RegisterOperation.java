/*
 * Registration operation built from RegisterArgs with transaction code 0 and a null service user
 * id, event id and biz code; everything else comes from Operations.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.RegisterArgs;

public class RegisterOperation extends Operations {

    private static final String TAG = RegisterOperation.class.getSimpleName();

    public RegisterOperation(Context context, int callingUid, int operationCode, RegisterArgs args) {
        super(context, callingUid, operationCode, 0, args.getAppId(), args.getAppVer(), null, null,
                null, args.getAuthenticator(), args.getAdditionalData());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
