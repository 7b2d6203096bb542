/*
 * Pre-authentication step that sends its transaction when run and reports code 0 once the prepare
 * result arrives. Before reporting, it stores the returned UAF request in its own args and
 * registers those args with AuthenticateManager under the calling uid. It keeps the uid and args
 * it was built with and returns them, together with the fixed op code and transaction type,
 * through the getters that SaasOperation calls.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;

class SaasPreAuthenticate extends SaasOperation {
    private static final String TAG = SaasPreAuthenticate.class.getSimpleName();
    private final OperationArgs mArgs;
    private final int mCallingUid;
    private static final int OP_CODE = 34;
    private static final int TX_CODE = 12;

    public SaasPreAuthenticate(Context context, int txId, int callingUid, OperationArgs args,
            IOperationAuthListener authListener) {
        super(context, txId, authListener);
        mArgs = args;
        mCallingUid = callingUid;
    }

    @Override
    public void completePrepareOperation(ReturnUafRequest returnUafRequest) {
        // The request must be stored before the args are registered, so that the registered args
        // already carry it.
        getOperationArgs().setReturnUafRequest(returnUafRequest);
        AuthenticateManager.getInstance().setOperationArgs(mCallingUid, mArgs);
        sendErrorCode(0);
    }

    @Override
    public void run() {
        sendTransaction();
    }

    @Override
    public int getCallingUid() {
        return mCallingUid;
    }

    @Override
    public OperationArgs getOperationArgs() {
        return mArgs;
    }

    @Override
    public int getOpCode() {
        return OP_CODE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public int getTransactionType() {
        return TX_CODE;
    }

    @Override
    public void postProcessOperation(String result) {
        // This step ends in completePrepareOperation, so reaching either process step throws
        // AssertionError.
        throw new AssertionError("postProcessOperation()");
    }

    @Override
    public void processOperation() {
        throw new AssertionError("processOperation()");
    }
}
