/*
 * Runs the pre-authentication step of a TID-based operation and hands off to FIDO authentication.
 * run checks the verification type, then either sends an IDV transaction to get a server event id
 * (when the args hold none) or goes straight to doTidPreAuth; doPrepareOperation stores the event
 * id from the transaction reply and then also calls doTidPreAuth. doTidPreAuth snapshots the
 * cached TID hash and sequence number from TidManager into fields and asks for IDV status only
 * when both exist. postProcessOperation checks a status reply against that snapshot, resetting the
 * TidManager cache when the hash differs or the server sequence number is newer, before
 * prepareFidoAuthenticate.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.tid.TidManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.IdvStatusResponse;
import com.samsung.android.authfw.pass.net.message.TransactionRequest;
import com.samsung.android.authfw.pass.net.message.TransactionResponse;
import com.samsung.android.pass.PassCallback;

class TidPreAuthenticate extends SaasPreAuthenticate {
    private static final String TAG = TidPreAuthenticate.class.getSimpleName();

    /**
     * Set once by the constructor and returned by getOpCode; mTransactionCode likewise backs
     * getTransactionType, which also fills the transaction type in the request body.
     */
    private final int mOpCode;
    private final TidOperationArgs mArgs;
    private final int mTransactionCode;

    /**
     * Snapshot taken in doTidPreAuth and read in postProcessOperation; both stay null until
     * doTidPreAuth runs.
     */
    private String mStoredTidHash;
    private Integer mStoredIdvSeqNo;

    TidPreAuthenticate(Context context, int clientId,
                       final TidOperationArgs args, PassCallback callback, int transactionCode, int opCode) {
        super(context, clientId, args, callback);
        this.mOpCode = opCode;
        this.mArgs = args;
        this.mTransactionCode = transactionCode;
        // Runs once per constructed operation, so the TidManager image cache is empty before any
        // request of this operation is made.
        TidManager.clearBase64ImageCache();
    }

    @Override
    void sendTransaction() {
        // Sends the transaction with the app id, version and certificate hash from the args plus
        // the JSON body; the reply goes to TransactionListener.
        sendPassRequest(SvcNetworkOperationArgs
                        .newBuilder(SvcNetworkOperationTypes.IDV_TRANSACTION,
                                getOperationArgs().getAppId(),
                                getOperationArgs().getAppVer(),
                                getOperationArgs().getAppCertHash(),
                                getTransactionBody()).build(),
                new SaasOperation.TransactionListener());
    }

    /**
     * The body carries the transaction type, whether certificates are needed, and the service
     * event id, site id and site URL hash taken from the args.
     */
    private String getTransactionBody() {
        return TransactionRequest
                .newBuilder(getTransactionType(), isNeedCertificates())
                .setSvcEventId(mArgs.getSvcEventId())
                .setSiteId(mArgs.getSiteId())
                .setSiteUrlHash(mArgs.getSiteUrlHash())
                .build()
                .toJson();
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    int getOpCode() {
        return mOpCode;
    }

    @Override
    void doPrepareOperation(String response) {
        PSLog.v(TAG, "receiveTransaction(" + response + ")");

        final TransactionResponse transactionResponse;
        // A malformed reply surfaces as either exception; both end the operation with error 255
        // and no further step.
        try {
            transactionResponse = TransactionResponse.fromJson(response);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.w(TAG, "TransactionResponse.fromJson(asmResponse=" + response + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        PSLog.v(TAG, "transactionResponse(" + transactionResponse.toString() + ")");

        if (transactionResponse.getSeId() == null) {
            PSLog.e(getTag(), "server eventId is null");
            sendErrorCode(255);
        } else {
            // Saving the id in the args means a later run on the same args skips the transaction
            // and goes directly to doTidPreAuth.
            getOperationArgs().setSamsungEventId(transactionResponse.getSeId());
            doTidPreAuth();
        }
    }

    @Override
    OperationArgs getOperationArgs() {
        return mArgs;
    }

    @Override
    int getTransactionType() {
        return mTransactionCode;
    }

    @Override
    void postProcessOperation(String inResponse) {
        final IdvStatusResponse idvStatusResponse;
        try {
            idvStatusResponse = IdvStatusResponse.fromJson(inResponse);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "IdvStatusResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException : " + e.getMessage());
            sendErrorCode(17);
            return;
        }

        PSLog.d(TAG, "idvStatusResponse : " + idvStatusResponse.toJson());
        // Any result message other than exactly "SUCCESS" ends with error 17 without touching the
        // TID cache.
        if (!idvStatusResponse.getResultMessage().equals("SUCCESS")) {
            PSLog.e(TAG, "failed to check idv status : " + idvStatusResponse.toString());
            sendErrorCode(17);
            return;
        }

        final String tidHash = idvStatusResponse.getTidHash();
        final Integer idvSeqNo = idvStatusResponse.getIdvSeqNo();
        // A reply with no hash (null or "") or no sequence number clears the cached TID and fails
        // with 144 instead of continuing.
        if (TextUtils.isEmpty(tidHash) || idvSeqNo == null) {
            PSLog.i(TAG, "failed to get TidHash from the server response : tidHash " + tidHash + " idvSeqNo " + idvSeqNo);
            TidManager.reset();
            sendErrorCode(144);
            return;
        }

        // Only a matching hash lets authentication continue. Example: cached seq 3, received 5
        // resets the cache and continues; received 3 keeps the cache and continues.
        if (!tidHash.equals(mStoredTidHash)) {
            PSLog.i(TAG, "two tidHashes do not match : " + idvSeqNo);
            TidManager.reset();
            sendErrorCode(144);
        } else {
            if (idvSeqNo > mStoredIdvSeqNo) {
                // Cache invalidation
                PSLog.i(TAG, "request a new token (idvSeqNo : received [" + idvSeqNo + "] vs. cached ["
                                + mStoredIdvSeqNo + "])");
                TidManager.reset();
            }

            prepareFidoAuthenticate();
        }
    }

    @Override
    public void run() {
        // Throws IllegalArgumentException before any network call when the verification type is
        // not a known authenticator type.
        Preconditions.checkArgument(AuthenticatorType.contains(getOperationArgs().getVerificationType()),
                "authenticatorType is invalid : " + getOperationArgs().getVerificationType());

        // A null or empty event id means the server has not issued one yet, so the transaction
        // round-trip comes first.
        if (TextUtils.isEmpty(mArgs.getSamsungEventId())) {
            PSLog.i(TAG, "samsungEventId is empty");
            sendTransaction();
        } else {
            doTidPreAuth();
        }
    }

    private void doTidPreAuth() {
        mStoredTidHash = TidManager.retrieveTidHash();
        mStoredIdvSeqNo = TidManager.retrieveIdvSeqNo();
        // With nothing cached there is nothing to compare, so the status request is skipped and
        // FIDO preparation starts at once.
        if (TextUtils.isEmpty(mStoredTidHash) || mStoredIdvSeqNo == null) {
            PSLog.d(TAG, "do not perform p/v2/idv/status");
            prepareFidoAuthenticate();
        } else {
            sendServerRequest(SvcNetworkOperationTypes.IDV_STATUS, "");
        }
    }
}
