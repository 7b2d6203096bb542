/*
 * Unbinds a service user through the server and then clears the matching local key record. run()
 * sends operation 4 with the user id, authenticator type, audit block and service event id. The
 * reply is parsed into an auth token, which is wrapped into an AuthenticateResult and
 * ResultDataArgs. The post-unbind step then deletes the stored KeyInfo and, when an external
 * certificate is required, verifies the FIDO auth token. Success stores the result on the
 * operation and reports 0, and any failure reports 255.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.SvcUnbindOperation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.db.DBOperations;
import com.samsung.android.authfw.pass.db.KeyInfo;
import com.samsung.android.authfw.pass.net.message.UnbindRequest;
import com.samsung.android.authfw.pass.net.message.UnbindResponse;

public class SvcUnbind extends SvcProcess {
    private final SvcUnbindOperation mOperation;
    private static final String TAG = SvcUnbind.class.getSimpleName();

    public SvcUnbind(Context context, Operation operation, OperationCallback callback) {
        super(context, operation, callback);
        // The cast throws ClassCastException unless the supplied Operation is a
        // SvcUnbindOperation.
        mOperation = (SvcUnbindOperation) getOperation();
        // Clears any verify token left on the operation, so none carries over unless verification
        // below sets a new one.
        mOperation.setFidoAuthVerifyToken(null);
    }

    @Override
    public void run() {
        sendServerRequest(4, getUnbindBody());
    }

    @Override
    protected void completeServerResponse(String inResponse) {
        UnbindResponse unbindResponse = null;
        try {
            unbindResponse = UnbindResponse.fromJson(inResponse);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            PSLog.e(getTag(), "UnbindResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        // The token is stored before post-processing, so it stays on the operation even when the
        // post-unbind step fails.
        mOperation.setAuthToken(unbindResponse.getAuthToken());
        AuthenticateResult authenticateResult =
            AuthenticateResult.newBuilder(mOperation.getSvcUserId(), unbindResponse.getAuthToken(),
                                          mOperation.getVerificationType())
                .setSvcEventId(mOperation.getSvcEventId()).build();

        ResultDataArgs resultDataArgs =
            ResultDataArgs.newBuilder(getOperation().getProcessCode(), 0)
                .setAuthenticateResult(authenticateResult.toJson())
                .build();

        // The result is attached to the operation only on success, so a 255 report leaves no svc
        // result set by this step.
        if (!processPostUnbind(authenticateResult)) {
            PSLog.e(TAG, "processPostBind failed");
            sendErrorCode(255);
        } else {
            mOperation.setSvcResult(resultDataArgs);
            sendErrorCode(0);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Every checkState failure throws IllegalStateException, which processPostUnbind turns into
     * false and completeServerResponse into 255. The process code must be 37 or 41. A failed key
     * deletion only logs a warning, and the unbind still continues. The auth token and signature
     * are cleared in both branches after use.
     */
    private boolean doProcessPostUnbind(AuthenticateResult authenticateResult) {
        boolean processResult = false;
        mOperation.setFidoAuthVerifyToken(null);
        Preconditions.checkState(37 == mOperation.getProcessCode()
            || 41 == mOperation.getProcessCode());
        Preconditions.checkState(mOperation.getAppCertHash() != null && mOperation.getAppCertHash().length() > 0);
        Preconditions.checkState(mOperation.getAppId() != null && mOperation.getAppId().length() > 0);
        Preconditions.checkState(mOperation.getSvcUserId() != null && mOperation.getSvcUserId().length() > 0);
        Preconditions.checkState(mOperation.getSamsungEventId() != null && mOperation.getSamsungEventId().length() > 0);
        Preconditions.checkState(mOperation.getSvcEventId() != null && mOperation.getSvcEventId().length() > 0);
        // A null server token makes length() throw NullPointerException, which is caught in
        // processPostUnbind like the checks above.
        if (authenticateResult == null || authenticateResult.getSvcAuthToken().length() == 0) {
            PSLog.e(TAG, "authenticateResult is invalid");
        } else {
            KeyInfo keyInfo = new KeyInfo(mOperation.getApplicationGroup(), mOperation.getAppCertHash(),
                                          mOperation.getSvcUserId(), mOperation.getVerificationType());
            PSLog.v(TAG, "keyInfo : " + keyInfo.toString());
            if (!DBOperations.getDatabase(DBOperations.KEY_INFO).delete(getContext(), keyInfo)) {
                PSLog.w(TAG, "dks");
            }
            if (isExternalCertificateRequired()) {
                // verifyAuthAuthToken can also throw on missing ids or bad base64. Those
                // exceptions end here as a false result.
                byte[] verifyToken = verifyAuthAuthToken();
                mOperation.setFidoAuthAuthToken(null);
                mOperation.setFidoAuthAuthTokenSignature(null);
                if (verifyToken == null || verifyToken.length == 0) {
                    PSLog.e(TAG, "verifyAuthAuthToken failed");
                } else {
                    mOperation.setFidoAuthVerifyToken(verifyToken);
                    mOperation.setIsExternalCertificateRequired();
                    processResult = true;
                }
            } else {
                mOperation.setFidoAuthAuthToken(null);
                mOperation.setFidoAuthAuthTokenSignature(null);
                processResult = true;
            }
        }
        return processResult;
    }

    private String getUnbindBody() {
        UnbindRequest.Builder unbindRequestBuilder = UnbindRequest
                .newBuilder(mOperation.getSvcUserId(), AuthenticatorType.integerValueOf(mOperation.getVerificationType()),
                        getPartnerAuditSupport());
        unbindRequestBuilder.setSvcEventId(mOperation.getSvcEventId());

        return unbindRequestBuilder.build().toJson();
    }

    /**
     * Turns any exception from the post-unbind work into false, so the caller only has to handle a
     * boolean.
     */
    private boolean processPostUnbind(AuthenticateResult authenticateResult) {
        boolean processResult;
        try {
            processResult = doProcessPostUnbind(authenticateResult);
        } catch (Exception exception) {
            PSLog.e(TAG, "doProcessPostUnbind failed : " + exception.getMessage());
            processResult = false;
        }
        return processResult;
    }
}
