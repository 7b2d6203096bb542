/*
 * Runs the prepare step that comes before an unbind, in the same way as the bind prepare step but
 * with its own transaction and op codes. The constructor replaces the user verification type with
 * the pre user verification type. `run()` checks that the authenticator type is known and enabled,
 * then calls `sendTransaction()`. `completePrepareOperation()` saves the returned
 * `ReturnUafRequest`, registers the arguments with `AuthenticateManager` for the calling uid, and
 * reports code 0. Both server-phase callbacks throw `AssertionError`.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;

class SaasPreUnbind extends SaasOperation {

    private static final String TAG = SaasPreUnbind.class.getSimpleName();
    /**
     * Shares transaction code 11 with `SaasUnbind`; `OP_CODE` 36 marks this prepare step.
     */
    private static final int TX_CODE = 11;
    private static final int OP_CODE = 36;

    // Arguments
    private final OperationArgs mArgs;
    private final int mCallingUid;

    SaasPreUnbind(final Context context, final int callingUid,
                  final OperationArgs args, final PassCallback callback) {
        super(context, callback);
        mArgs = args;
        mCallingUid = callingUid;
        // Changes the shared arguments object as soon as the operation is constructed.
        mArgs.setUserVerificationType(mArgs.getPreUserVerificationType());
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    int getTransactionType() {
        return TX_CODE;
    }

    @Override
    int getCallingUid() {
        return mCallingUid;
    }

    @Override
    OperationArgs getOperationArgs() {
        return mArgs;
    }

    @Override
    void completePrepareOperation(final ReturnUafRequest returnUafRequest) {
        getOperationArgs().setReturnUafRequest(returnUafRequest);
        // Keyed by calling uid, so a later registration for the same uid goes through the same
        // `setOperationArgs` call.
        AuthenticateManager.getInstance().setOperationArgs(mCallingUid, mArgs);
        // Signals success with code 0; failures in `run()` report 255.
        sendErrorCode(0);
    }

    @Override
    void processOperation() {
        throw new AssertionError("processOperation()");
    }

    @Override
    void postProcessOperation(final String responseString) {
        throw new AssertionError("postProcessSaas()");
    }

    @Override
    public void run() {
        try {
            Preconditions.checkArgument(AuthenticatorType.contains(mArgs.getVerificationType()),
                    "authenticatorType is invalid : " + mArgs.getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance()
                            .isEnabled(mArgs.getVerificationType()),
                    "Not enabled authenticator : " + PassAuthenticatorManager.getInstance()
                            .getEnabledAuthenticatorList());
            // Any exception from the checks or from `sendTransaction()` is reported as error 255.
            sendTransaction();
        } catch (final Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }
}
