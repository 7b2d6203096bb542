/*
 * Opens a server transaction before later steps. run() sends operation 1 with the transaction
 * code, a force-connection flag and, when present, the service event and user ids. The reply
 * supplies the Samsung event id, which is stored on the shared Operation, and optionally a server
 * and service root certificate pair, which is cached. Parse failures report 255; otherwise 0 is
 * reported.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.CertificationHelper;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.net.message.TransactionRequest;
import com.samsung.android.authfw.pass.net.message.TransactionResponse;

public class Transaction extends SvcProcess {
    private static final String TAG = Transaction.class.getSimpleName();

    public Transaction(Context context, Operation operation, OperationCallback callback) {
        super(context, operation, callback);
    }

    @Override
    public void run() {
        sendServerRequest(1, getConnectionBody());
    }

    @Override
    protected void completeServerResponse(String inResponse) {
        TransactionResponse transactionResponse = null;
        try {
            transactionResponse = TransactionResponse.fromJson(inResponse);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            PSLog.w(TAG, "TransactionResponse.fromJson(asmResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        PSLog.v(TAG, "transactionResponse(" + transactionResponse.toString() + ")");
        // Later steps read this id for the seId request field and for the verifyAuthAuthToken
        // nonce.
        getOperation().setSamsungEventId(transactionResponse.getSeId());
        String serverCert = transactionResponse.getServerCert();
        String serviceRootCert = transactionResponse.getServiceRootCert();

        // The pair is cached only when both certificates are present. A reply with just one leaves
        // the stored pair unchanged, keeping the two consistent.
        if (serverCert != null && serviceRootCert != null) {
            PSLog.i(TAG, "[TR] SC&SRC");

            CertificationHelper.setServerCert(getContext(), serverCert);
            CertificationHelper.setServiceRootCert(getContext(), serviceRootCert);
        }

        sendErrorCode(0);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private String getConnectionBody() {
        // Forced when either cached certificate is empty, which is the state
        // completeServerResponse resolves when the server returns both.
        boolean forceConnection = CertificationHelper.getServerCert(getContext()).length() <= 0
                || CertificationHelper.getServiceRootCert(getContext()).length() <= 0;
        TransactionRequest.Builder connectionRequestBuilder =
            TransactionRequest.newBuilder(getOperation().getTransactionCode(), forceConnection);

        // The optional ids are added only when non-null, so absent ids are left out of the request
        // body.
        if (getOperation().getSvcEventId() != null) {
            connectionRequestBuilder.setSvcEventId(getOperation().getSvcEventId());
        }

        if (getOperation().getSvcUserId() != null) {
            connectionRequestBuilder.setSvcUserId(getOperation().getSvcUserId());
        }

        return connectionRequestBuilder.build().toJson();
    }
}
