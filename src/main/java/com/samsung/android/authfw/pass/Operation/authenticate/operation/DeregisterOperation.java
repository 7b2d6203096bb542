/*
 * Deregistration operation built from RegisterArgs with transaction code 1 and a null service user
 * id, event id and biz code; everything else is inherited from Operations.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.RegisterArgs;

public class DeregisterOperation extends Operations {

    private static final String TAG = DeregisterOperation.class.getSimpleName();

    public DeregisterOperation(Context context, int callingUid, int operationCode, RegisterArgs args) {
        super(context, callingUid, operationCode, 1, args.getAppId(), args.getAppVer(), null, null,
                null, args.getAuthenticator(), args.getAdditionalData());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
