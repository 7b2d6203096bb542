/*
 * Prepares an authentication by getting a FIDO "Auth" request and saving it for a later step. The
 * constructor copies the caller's arguments into a new OperationArgs, putting "None" in the eighth
 * position and carrying over the event id only when it is non-empty. run checks appId, appVer and
 * appCertHash; it then sends a transaction to obtain an event id, or skips that and uses the event
 * id that was already supplied. completePrepareOperation stores the returned UAF request in the
 * copied arguments, files them with AuthenticateManager under the calling uid, and reports 0. The
 * verify and complete steps are not part of this flow and throw AssertionError.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.pass.PassCallback;

class PassPreAuthenticate extends PassOperation {
    private static final String TAG = PassPreAuthenticate.class.getSimpleName();

    /**
     * Sent as the transaction type in the request body.
     */
    private static final int TX_CODE = 2;
    private static final int OP_CODE = 18;

    /**
     * A separate copy, so the setters used in this class do not change the caller's OperationArgs.
     */
    final private OperationArgs mArgs;
    final private int mCallingUid;

    PassPreAuthenticate(Context context, int callingUid, OperationArgs args, PassCallback callback) {
        super(context, callback);
        mCallingUid = callingUid;
        mArgs = new OperationArgs(context,
                args.getCallingUid(),
                args.getAppId(),
                args.getAppVer(),
                args.getSvcUserId(),
                args.getSvcEventId(),
                args.getSvcBizCode(),
                "None",
                args.getAdditionalData());

        if (!TextUtils.isEmpty(args.getSamsungEventId())) {
            mArgs.setSamsungEventId(args.getSamsungEventId());
        }
    }

    @Override
    public void doFidoPrepareOperation(String samsungEventId) {
        PSLog.v(TAG, "completeTransaction(" + samsungEventId + ")");

        // Overwrites any event id copied in the constructor with the one from the server, or sets
        // the same value again on the direct path.
        mArgs.setSamsungEventId(samsungEventId);

        sendUafRequest("Auth");
    }

    @Override
    void doFidoVerifyOperation(Intent mResponseIntent) {
        throw new AssertionError("doFidoVerifyOperation()");
    }

    @Override
    void completeFidoOperation(ServerResponse response) {
        throw new AssertionError("completeFidoOperation()");
    }

    @Override
    void processFido() {
        throw new AssertionError("processFido()");
    }

    @Override
    void completePrepareOperation(ReturnUafRequest response) {
        mArgs.setReturnUafRequest(response);

        // Filed under the uid given to this constructor, which can differ from the uid held inside
        // the arguments.
        AuthenticateManager.getInstance().setOperationArgs(mCallingUid, mArgs);

        // 0 reports success to the callback.
        sendErrorCode(0);
    }

    @Override
    int getTransactionType() {
        return TX_CODE;
    }

    @Override
    int getOpCode() {
        return OP_CODE;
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
    String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        try {
            // checkArgument throws IllegalArgumentException on an empty value; a null value throws
            // on isEmpty(). Both are caught below and reported as 255.
            Preconditions.checkArgument(
                    !mArgs.getAppId().isEmpty(),
                    "appId is invalid");
            Preconditions.checkArgument(
                    !mArgs.getAppVer().isEmpty(),
                    "appVer is invalid");
            Preconditions.checkArgument(
                    !mArgs.getAppCertHash().isEmpty(),
                    "appCertHash is invalid");

        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
            return;
        }

        // With no event id, one is fetched by a transaction first. Otherwise the transaction is
        // skipped and the prepare request is sent at once.
        if (TextUtils.isEmpty(mArgs.getSamsungEventId())) {
            sendTransaction();
        } else {
            PSLog.i(TAG, "authenticate for mde");
            doFidoPrepareOperation(mArgs.getSamsungEventId());
        }
    }
}
