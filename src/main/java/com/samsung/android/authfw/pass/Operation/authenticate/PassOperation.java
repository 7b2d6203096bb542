/*
 * Runs the transaction round trip with the service that comes before a FIDO prepare step, shared
 * by its subclasses. sendTransaction builds network arguments from getOperationArgs() plus a JSON
 * body made from getTransactionType(), then sends them through sendPassRequest with a
 * TransactionListener. A successful reply is parsed on the executor service by receiveTransaction,
 * which may store the returned certificates in SettingStorage and then passes the returned event
 * id to doFidoPrepareOperation. Local failures report 255 through sendErrorCode, while network
 * errors pass their own code through.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.TransactionRequest;
import com.samsung.android.authfw.pass.net.message.TransactionResponse;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.pass.PassCallback;

abstract class PassOperation extends FidoOperation {

    PassOperation(Context context, PassCallback callback) {
        super(context, callback);
    }

    /**
     * Called with the event id from the transaction response, or by a subclass directly;
     * implementations continue into the FIDO prepare request.
     */
    abstract void doFidoPrepareOperation(String samsungEventId);

    /**
     * Subclasses here return 0 for the registration flows and 2 for pre-authentication.
     */
    abstract int getTransactionType();

    /**
     * getTransactionBody
     *
     * @return transaction request message
     */
    private String getTransactionBody() {
        TransactionRequest mRequest;
        // Stays empty if building or serialising fails, so the request is still sent, with an
        // empty body.
        String transactionBody = "";
        try {
            mRequest = TransactionRequest.newBuilder(getTransactionType(), isNeedCertificates()).build();

            transactionBody = mRequest.toJson();
        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
        }
        return transactionBody;
    }

    /**
     * receiveTransaction
     *
     * @param asmResponse transaction response message
     */
    private void receiveTransaction(String asmResponse) {
        TransactionResponse mResponse = null;

        try {
            // A parse failure reports 255 and stops here, so doFidoPrepareOperation is not
            // reached.
            mResponse = TransactionResponse.fromJson(asmResponse);
        } catch (IllegalArgumentException | IllegalStateException ex) {
            PSLog.w(getTag(), "TransactionResponse.fromJson(asmResponse=" + asmResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }
        PSLog.v(getTag(), "transactionResponse(" + mResponse.toString() + ")");

        String serverCert = mResponse.getServerCert();
        String siteCert = mResponse.getServiceRootCert();

        // Both certificates must be present; if only one arrives, neither is stored, so the stored
        // pair always comes from one response.
        if (serverCert != null && siteCert != null) {
            PSLog.i(getTag(), "SC&SRC");

            SettingStorage.setServerCert(serverCert);
            SettingStorage.setServiceRootCert(siteCert);
        }

        doFidoPrepareOperation(mResponse.getSeId());
    }

    void sendTransaction() {
        try {
            // Any exception while building or sending, including one from getOperationArgs(), is
            // reported as 255.
            final SvcNetworkOperationArgs mArgs = SvcNetworkOperationArgs.newBuilder(
                    SvcNetworkOperationTypes.TRANSACTION,
                    getOperationArgs().getAppId(),
                    getOperationArgs().getAppVer(),
                    getOperationArgs().getAppCertHash(),
                    getTransactionBody())
                    .build();

            sendPassRequest(mArgs, new TransactionListener());
        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    private class TransactionListener implements NetworkOperationResponseListener {
        @Override
        public void onResult(final String mResult) {
            PSLog.v(getTag(), "TransactionListener - onResult : " + mResult);

            // The response is handed to the executor, so parsing and the next request run off the
            // listener's callback thread.
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    receiveTransaction(mResult);
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            PSLog.e(getTag(), "TransactionListener - onError : " + errorCode);
            // The network error code is forwarded unchanged and the flow ends here.
            sendErrorCode(errorCode);
        }
    }
}
