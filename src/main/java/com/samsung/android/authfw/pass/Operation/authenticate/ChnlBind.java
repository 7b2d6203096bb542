/*
 * Keeps SaasBind's inherited behaviour and overrides only getOpCode and getTag, reporting its own
 * opcode and simple class name instead of the parent's values.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.pass.PassCallback;

class ChnlBind extends SaasBind {
    /**
     * Opcode 12289, one above ChnlPreBind's 12288 and one below ChnlPreAuthenticate's 12290.
     */
    private static final int OP_CODE = 12289;
    private static final String TAG;

    static {
        TAG = ChnlBind.class.getSimpleName();
    }

    ChnlBind(Context context, int callingUid, OperationArgs operationArgs, PassCallback callback) {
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
