/*
 * Mwci pre-authentication operation: run checks that the verification type is a known
 * AuthenticatorType and then calls prepareFidoAuthenticate; unlike the Mwbi pre-bind and
 * pre-unbind runs, it does not check that the authenticator is enabled.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;

class MwciPreAuthenticate extends SaasPreAuthenticate {

    private static final String TAG = MwciPreAuthenticate.class.getSimpleName();
    private static final int OP_CODE = 4096;

    MwciPreAuthenticate(final Context context, final int callingUid, final MwciOperationArgs args, final PassCallback callback) {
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
        try {
            // A failed type check or any exception from prepareFidoAuthenticate is caught, logged
            // and reported as error 255.
            Preconditions.checkArgument(AuthenticatorType.contains(getOperationArgs().getVerificationType()), "authenticatorType is invalid : " + getOperationArgs().getVerificationType());
            prepareFidoAuthenticate();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
}
