/*
 * Keeps SaasPreBind's inherited behaviour, changing only the opcode and tag returned by its two
 * overrides.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.pass.PassCallback;

class ChnlPreBind extends SaasPreBind {
    /**
     * 12288 is the lowest of the six opcodes declared in these files; ChnlBind uses the next
     * value, 12289.
     */
    private static final int OP_CODE = 12288;
    private static final String TAG;

    static {
        TAG = ChnlPreBind.class.getSimpleName();
    }

    /**
     * Forwards all four arguments unchanged to SaasPreBind, with no checks of its own.
     */
    ChnlPreBind(Context context, int callingUid, OperationArgs operationArgs, PassCallback callback) {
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
