/*
 * Prepares a MACI login transaction before FIDO authentication. run() asks the server for the
 * app's CI status, and ExistCIResponse either sends the transaction at once or, when no CI exists,
 * first opens the CI agreement activity, whose callback sends it on success. doPrepareOperation
 * handles the transaction reply: it stores the Samsung event id, the expiry and the sent time,
 * then starts the FIDO prepare step. completePrepareOperation records the UAF request, registers
 * the arguments with AuthenticateManager under the calling uid and returns a result built from the
 * stored expiry and sent time. Network errors pass their own code to sendErrorCode; every other
 * failure shown here reports 255.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import helper.KeyUtil;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.activity.PassActivityManager;
import com.samsung.android.authfw.pass.activity.PassActivityResult;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.args.SimpleLoginTransactionResult;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.CIStatusResponse;
import com.samsung.android.authfw.pass.net.message.MaciTransactionRequest;
import com.samsung.android.authfw.pass.net.message.MaciTransactionResponse;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

class MaciPreAuthenticate extends SaasPreAuthenticate {
    /**
     * Placed as the op code in the ResultDataArgs that sendPrepareResult sends.
     */
    private static final int OP_CODE = 4098;

    private static final String TAG = "MaciPreAuthenticate";

    private final int mCallingUid;
    private final MaciOperationArgs mArgs;

    /**
     * Set only by doPrepareOperation and read by sendPrepareResult, so the transaction reply must
     * be handled before completePrepareOperation runs; until then both hold 0.
     */
    private int mExpireSec;
    private long mSentTime;

    /**
     * Network listener for the CI status query. It keeps the app id so that the agreement activity
     * can be opened for the same app.
     */
    public class ExistCIResponse implements NetworkOperationResponseListener {
        private final String mAppId;

        private ExistCIResponse(String appId) {
            this.mAppId = appId;
        }

        @Override
        public void onError(int errorCode) {
            PSLog.e(getTag(), "onError");
            // The network layer's error code is forwarded unchanged instead of being mapped to
            // 255.
            sendErrorCode(errorCode);
        }

        @Override
        public void onResult(String inResponse) {
            CIStatusResponse ciResponse;
            try {
                ciResponse = CIStatusResponse.fromJson(inResponse);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(getTag(), "CIStatusResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
                // A reply that cannot be parsed ends the operation with 255, and no transaction is
                // sent.
                sendErrorCode(255);
                return;
            }

            PSLog.v(getTag(), "Response " + ciResponse.toString());
            try {
                // Without an existing CI the user must pass the agreement activity first; with
                // one, the transaction goes out directly.
                if (!ciResponse.isExistCI()) {
                    getAgreementByPass(ciResponse.getServerCert(), ciResponse.getServiceRootCert());
                } else {
                    sendTransaction();
                }
            } catch (Exception e){
                String tag = getTag();
                KeyUtil.logException(e, new StringBuilder("Exception - "), tag);
                sendErrorCode(255);
            }
        }

        private void getAgreementByPass(String serverCertEnc, String serviceRootCertEnc) {
            PassActivityManager.collectCI(this.mAppId, serverCertEnc, serviceRootCertEnc, new SamsungPassAgreementCIActivityCallback());
        }
    }

    /**
     * Receives the agreement activity's outcome. Result 0 continues to the transaction; any other
     * value is logged by its ErrorCode name and reported as 255 rather than as itself.
     */
    public class SamsungPassAgreementCIActivityCallback implements PassActivityResult {
        private SamsungPassAgreementCIActivityCallback() {
        }

        public void onFinished(int result, Intent data) {
            if (result == 0) {
                sendTransaction();
            } else {
                PSLog.e(getTag(), "Error - " + ErrorCode.stringValueOf(Integer.valueOf(result)));
                sendErrorCode(255);
            }
        }
    }

    public MaciPreAuthenticate(Context context, int pid, int callingUid, MaciOperationArgs argsOfOperation, IOperationAuthListener authListener) {
        super(context, pid, callingUid, argsOfOperation, authListener);
        this.mArgs = argsOfOperation;
        this.mCallingUid = callingUid;
    }

    private void getCiStatus() {
        // The app id, version and certificate hash come from the base arguments, which resolved
        // the hash from the calling uid.
        SamsungPassNetworkOperations.getCiStatus(getOperationArgs().getAppId(), getOperationArgs().getAppVer(), getOperationArgs().getAppCertHash(), new ExistCIResponse(getOperationArgs().getAppId()));
    }

    private int getExpireSec() {
        return this.mExpireSec;
    }

    private long getSentTime() {
        return this.mSentTime;
    }

    private String getTransactionBody() {
        // The body combines the service event id, transaction type 142, the encrypted session key,
        // the CI flag and the attachment.
        return MaciTransactionRequest.newBuilder(getOperationArgs().getSvcEventId(), getTransactionType(), this.mArgs.getSessionKeyEnc(), this.mArgs.getIsUseCi()).setAttachment(this.mArgs.getAttachment()).build().toJson();
    }

    private void sendPrepareResult() {
        try {
            // Uses the expiry and sent time stored by doPrepareOperation; any exception while
            // building or sending the result becomes 255.
            SimpleLoginTransactionResult result = SimpleLoginTransactionResult.newBuilder(getExpireSec(), getSentTime()).build();
            sendResult(ResultDataArgs.newBuilder(getOpCode(), 0).setAuthenticateResult(result.toJson()).build().toJson());
        } catch (Exception e) {
            PSLog.e(getTag(), e.getMessage());
            sendErrorCode(255);
        }
    }

    public void completePrepareOperation(ReturnUafRequest request) {
        // The UAF request is stored first, so the arguments registered on the next line already
        // carry it when sendPrepareResult reports success.
        getOperationArgs().setReturnUafRequest(request);
        AuthenticateManager.getInstance().setOperationArgs(this.mCallingUid, this.mArgs);
        sendPrepareResult();
    }

    public void doPrepareOperation(String inResponse) {
        MaciTransactionResponse response;
        try {
            response = MaciTransactionResponse.fromJson(inResponse);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // On a parse failure prepareFidoAuthenticate is never reached, and the expiry and sent
            // time keep their earlier values.
            PSLog.e(getTag(), "MaciTransactionResponse.fromJson(asmResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        PSLog.v(getTag(), "MaciTransactionResponse(" + response.toString() + ")");
        // The server's seId becomes the Samsung event id that later steps read from the shared
        // arguments.
        getOperationArgs().setSamsungEventId(response.getSeId());
        this.mExpireSec = response.getExpireSec();
        this.mSentTime = response.getSenttime();
        // Called last, so the FIDO step starts only after the event id, expiry and sent time are
        // all in place.
        prepareFidoAuthenticate();
    }

    public int getOpCode() {
        return OP_CODE;
    }

    public String getTag() {
        return TAG;
    }

    public int getTransactionType() {
        return 142;
    }

    /**
     * Reaching either process method throws AssertionError instead of reporting an error code.
     */
    public void postProcessOperation(String inResponse) {
        throw new AssertionError("postProcessOperation()");
    }

    public void processOperation() {
        throw new AssertionError("processOperation()");
    }

    public void run() {
        // The operation starts with the CI status query, not with the transaction itself.
        getCiStatus();
    }

    public void sendTransaction() {
        try {
            // Building the request also builds the body, so an exception from either step is
            // logged and reported as 255.
            sendPassRequest(SvcNetworkOperationArgs.newBuilder(SvcNetworkOperationTypes.MCI_TRANSACTION, getOperationArgs().getAppId(), getOperationArgs().getAppVer(), getOperationArgs().getAppCertHash(), getTransactionBody()).build(), new SaasOperation.TransactionListener());
        } catch (Exception e) {
            String tag = getTag();
            KeyUtil.logException(e, new StringBuilder("Exception : "), tag);
            sendErrorCode(255);
        }
    }
}
