/*
 * Mwbi pre-authentication operation that supplies its op code and tag and, when run, calls
 * prepareFidoAuthenticate directly, with no verification-type checks or exception handling of its
 * own.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.pass.PassCallback;

class MwbiPreAuthenticate extends SaasPreAuthenticate {

    private static final String TAG = MwbiPreAuthenticate.class.getSimpleName();
    private static final int OP_CODE = 4103;

    MwbiPreAuthenticate(final Context context, final int callingUid, final MwbiOperationArgs args, final PassCallback callback) {
        super(context, callingUid, args, callback);
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        prepareFidoAuthenticate();
    }
}
