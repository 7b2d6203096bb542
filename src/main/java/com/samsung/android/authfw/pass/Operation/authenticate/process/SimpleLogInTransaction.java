/*
 * Runs a simple-login transaction as a chain of asynchronous steps. run sends a network request
 * built from the app id, version and certificate hash, and the ExistCIResponse listener parses the
 * reply. If the reply says the CI exists, the transaction request is sent at once; otherwise the
 * pass activity is started with the server and root certificates, and PassActivityCallback sends
 * the transaction only on result 0. completeServerResponse copies the event id, expiry and sent
 * time from the reply into the shared SimpleLogInAppOperation before reporting 0. Parse and step
 * failures end in sendErrorCode with 255, while an HTTP error passes on its status code.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.SimpleLogInAppOperation;
import com.samsung.android.authfw.pass.activity.ActivityManager;
import com.samsung.android.authfw.pass.activity.PassActivityResult;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.net.ExistenceCiNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.message.CIStatusResponse;
import com.samsung.android.authfw.pass.net.message.SimpleLogInTransactionRequest;
import com.samsung.android.authfw.pass.net.message.SimpleLogInTransactionResponse;

public class SimpleLogInTransaction extends SvcProcess {

    private static final String TAG = SimpleLogInTransaction.class.getSimpleName();
    /**
     * Same object as the base-class operation, cast once so the transaction-specific getters and
     * setters can be used; the constructor throws ClassCastException for any other Operation type.
     */
    private final SimpleLogInAppOperation mOperation;

    public SimpleLogInTransaction(
            Context context,
            Operation operation,
            OperationCallback callback) {
        super(context, operation, callback);
        mOperation = (SimpleLogInAppOperation) operation;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Receives the pass activity's result: 0 continues with the transaction request, and any other
     * code is logged by name and replaced with 255, so the caller never sees the activity's own
     * code.
     */
    private class PassActivityCallback implements PassActivityResult {
        @Override
        public void onFinished(int errorCode) {
            if (errorCode == 0) {
                sendTransaction();
            } else {
                PSLog.e(TAG, "Error - " + ErrorCode.stringValueOf(errorCode));
                sendErrorCode(255);
            }
        }
    }

    @Override
    public void run() {
        PSLog.i(TAG, "[3][1]");

        // The existence check is keyed only on the calling app's id, version and certificate hash,
        // read through getOperation() rather than mOperation.
        ExistenceCiNetworkOperationArgs networkArgs = ExistenceCiNetworkOperationArgs
                .newBuilder(
                        getOperation().getAppId(),
                        getOperation().getAppVersion(),
                        getOperation().getAppCertHash())
                .build();

        // 5: request checking whether CI already exists
        NetworkOperations.createOperation(
                getContext(), 5, new ExistCIResponse(), networkArgs).sendRequest();
    }

    /**
     * Handles the reply to the existence check; onError forwards the HTTP status itself as the
     * error code instead of 255.
     */
    private class ExistCIResponse implements NetworkOperationResponseListener {
        @Override
        public void onError(int httpStatusCode) {
            PSLog.e(TAG, "onError");
            sendErrorCode(httpStatusCode);
        }

        @Override
        public void onResult(String inResponse) {
            CIStatusResponse existCIResponseMessage;
            try {
                existCIResponseMessage = CIStatusResponse.fromJson(inResponse);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.w(TAG, "CIStatusResponse.fromJson(inResponse=" + inResponse
                        + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }

            PSLog.v(TAG, "Response " + existCIResponseMessage.toString());

            // This try catches any exception from sendTransaction or from starting the activity,
            // so those failures are reported as 255 instead of escaping the listener.
            try {
                if (existCIResponseMessage.isExistCI()) {
                    sendTransaction();
                } else {
                    getAgreementByPass(existCIResponseMessage.getServerCert(), existCIResponseMessage.getServiceRootCert());
                }
            } catch (Exception e) {
                PSLog.e(TAG, "Exception - " + e.getMessage());
                sendErrorCode(255);
            }
        }
    }

    /**
     * Hands both certificates from the existence reply to the activity; the flow resumes in
     * PassActivityCallback.onFinished.
     */
    private void getAgreementByPass(String serviceCert, String serviceRootCert) {
        ActivityManager.getInstance().startSamsungPassActivityForCollectCI(getContext(), serviceCert, serviceRootCert, new PassActivityCallback());
    }

    private void sendTransaction() {
        final String body = getTransactionBody();
        final int requestMsgId = 21;

        sendServerRequest(requestMsgId, body);
    }

    /**
     * Builds the JSON body from the operation's event id, transaction code, encrypted session key
     * and use-CI flag, with the attachment set separately on the builder.
     */
    private String getTransactionBody() {
        SimpleLogInTransactionRequest requestMsg = SimpleLogInTransactionRequest.newBuilder
                (mOperation.getSvcEventId(),
                 mOperation.getTransactionCode(),
                 mOperation.getSessionKeyEnc(),
                 mOperation.isUseCI())
                .setAttachment(mOperation.getAttachment())
                .build();

        return requestMsg.toJson();
    }

    @Override
    protected void completeServerResponse(String asmResponse) {
        SimpleLogInTransactionResponse simpleLoginTransactionResponseMessage;
        try {
            simpleLoginTransactionResponseMessage = SimpleLogInTransactionResponse.fromJson(asmResponse);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.w(TAG, "SimpleLogInTransactionResponse.fromJson(asmResponse="
                    + asmResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        PSLog.v(TAG, "SimpleLogInTransactionResponse(" + simpleLoginTransactionResponseMessage.toString() + ")");

        // Results are stored on the shared operation before reporting 0, so whoever handles the
        // callback can read the event id, expiry seconds and sent time from it.
        mOperation.setSamsungEventId(simpleLoginTransactionResponseMessage.getSeId());
        mOperation.setTransactionResult(simpleLoginTransactionResponseMessage.getExpireSec(), simpleLoginTransactionResponseMessage.getSenttime());
        sendErrorCode(0);
    }
}
