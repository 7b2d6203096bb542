/*
 * Reuses the inherited SaasAuthenticate behaviour unchanged and overrides only getOpCode and
 * getTag, so this class differs from its parent just in the opcode and tag it reports.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.pass.PassCallback;

class ChnlAuthenticate extends SaasAuthenticate {
    /**
     * Fixed opcode 12291, one above ChnlPreAuthenticate's 12290 and one below ChnlPreUnbind's
     * 12292.
     */
    private static final int OP_CODE = 12291;
    private static final String TAG;

    static {
        TAG = ChnlAuthenticate.class.getSimpleName();
    }

    ChnlAuthenticate(Context context, int callingUid, OperationArgs operationArgs, PassCallback callback) {
        super(context, callingUid, operationArgs, callback);
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    @Override
    String getTag() {
        return TAG;
    }
}
