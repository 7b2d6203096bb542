/*
 * Runs the shared steps of a ticket operation: refreshing account tokens, sending a transaction
 * request whose reply supplies a session event id and signing certificates, fetching encryption
 * certificates when storage lacks them, asking the authenticator manager for a ticket over a nonce
 * built from event ids, and reporting results as JSON to the caller's PassCallback. Subclasses
 * supply the handler, log tag, result event id and timeout. The session event id set by the
 * transaction reply is read by later server requests and by the ticket request, which fails with
 * 255 until it exists. Certificates persist in SettingStorage across operations.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;
import com.samsung.android.authfw.pass.Account.SamsungAccountResultListener;
import com.samsung.android.authfw.pass.common.args.TicketServiceResultArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.pass.PassCallback;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Each step reports through one of the three callback interfaces below; an error carries either a
 * code passed through from the network or account layer, or 255.
 */
abstract class TicketUafOperation implements TicketOperation {

    /**
     * Receives the ticket and its count from the authenticator manager; every error raised by the
     * code here is 255.
     */
    interface FidoCallback {
        void onComplete(int count, byte[] ticket);

        void onError(int errorCode);
    }

    interface TransactionCallback {
        void onComplete();

        void onError(int errorCode);
    }

    interface ProvisionCallback {
        void onComplete();

        void onError(int errorCode);
    }

    /**
     * Handles the reply to the encryption-certificate request by parsing it, storing each changed
     * certificate, then completing the transaction callback handed down from the transaction step.
     */
    private static class CertsForEncryptServerResponseListener implements NetworkOperationResponseListener {
        private static final String TAG = CertsForEncryptServerResponseListener.class.getSimpleName();

        /**
         * A weak reference keeps a pending reply from holding the operation alive; if it has been
         * cleared, the callback still gets 255 so the caller is told.
         */
        private final WeakReference<TicketUafOperation> mClient;
        private final TransactionCallback mTransactionCallback;

        CertsForEncryptServerResponseListener(TicketUafOperation client, TransactionCallback transactionCallback) {
            mClient = new WeakReference<>(client);
            mTransactionCallback = transactionCallback;
        }

        @Override
        public void onError(int errorCode) {
            TicketUafOperation client = mClient.get();
            if (null == client) {
                PSLog.e(TAG, "client is null");
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), getClass().getSimpleName() + " : onError");

            mTransactionCallback.onError(errorCode);
        }

        @Override
        public void onResult(String response) {
            TicketUafOperation client = mClient.get();
            if (null == client) {
                PSLog.e(TAG, "client is null");
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), getClass().getSimpleName() + " : onResult");

            CertsForEncryptResponse certsForEncryptResponse = null;
            try {
                // A malformed body ends the step with 255 rather than a server code.
                certsForEncryptResponse = CertsForEncryptResponse.fromJson(response);
            }
            catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.w(client.getTag(), "invalid CertsForEncryptResponse : " + e.getMessage());
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), "certsForEncryptResponse = " + certsForEncryptResponse);

            String serverCert = certsForEncryptResponse.getServerCert();
            // An empty or missing certificate leaves storage untouched, and an equal one is only
            // logged, so storage is written only on change. Example: stored "A" and received "A"
            // logs; received "B" overwrites with "B".
            if(!TextUtils.isEmpty(serverCert)) {
                final String oldSC = SettingStorage.getServerCertForTicketEncrypt();
                if(TextUtils.isEmpty(oldSC) || !oldSC.equals(serverCert)) {
                    SettingStorage.setServerCertForTicketEncrypt(serverCert);
                }
                else {
                    PSLog.i(client.getTag(), "CRE1");
                }
            }
            String serviceRootCert = certsForEncryptResponse.getServiceRootCert();
            if(!TextUtils.isEmpty(serviceRootCert)) {
                final String oldSRC = SettingStorage.getServiceRootCertForTicketEncrypt();
                if(TextUtils.isEmpty(oldSRC) || !oldSRC.equals(serviceRootCert)) {
                    SettingStorage.setServiceRootCertForTicketEncrypt(serviceRootCert);
                }
                else {
                    PSLog.i(client.getTag(), "CRE2");
                }
            }

            // Completion is reported even when the reply held no certificates, so the encryption
            // certificates may still be empty afterwards.
            mTransactionCallback.onComplete();
        }
    }

    /**
     * Bridges the authenticator manager's ticket callback to FidoCallback. Its onError carries no
     * code, so it is always reported as 255.
     */
    private static class FidoTicketCallback implements FidoUafAsmTicketCallback {
        private static final String TAG = FidoTicketCallback.class.getSimpleName();

        private final WeakReference<TicketUafOperation> mClient;
        private final FidoCallback mFidoCallback;

        private FidoTicketCallback(TicketUafOperation client, FidoCallback callback) {
            mClient = new WeakReference<>(client);
            mFidoCallback = callback;
        }

        @Override
        public void onComplete(int count, byte[] ticket) {
            TicketUafOperation client = mClient.get();
            if (null == client) {
                PSLog.e(TAG, "client is null");
                mFidoCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), getClass().getSimpleName() + " : onComplete");

            mFidoCallback.onComplete(count, ticket);
        }

        @Override
        public void onError() {
            TicketUafOperation client = mClient.get();
            if (null == client) {
                PSLog.e(TAG, "client is null");
                mFidoCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), getClass().getSimpleName() + " : onError");

            mFidoCallback.onError(255);
        }
    }

    /**
     * Handles the normal transaction reply: records the session event id on the operation, stores
     * changed signing certificates, then either finishes or chains the encryption-certificate
     * request.
     */
    private static class TransactionServerResponseListener implements NetworkOperationResponseListener {
        private static final String TAG = TransactionServerResponseListener.class.getSimpleName();

        private final WeakReference<TicketUafOperation> mClient;
        private final TransactionCallback mTransactionCallback;

        TransactionServerResponseListener(TicketUafOperation client, TransactionCallback transactionCallback) {
            mClient = new WeakReference<>(client);
            mTransactionCallback = transactionCallback;
        }

        /**
         * True when either encryption certificate is missing from storage; checked on every reply,
         * after the signing certificates are stored.
         */
        private boolean isNeedCertForEncrypt() {
            return TextUtils.isEmpty(SettingStorage.getServerCertForTicketEncrypt()) ||
                    TextUtils.isEmpty(SettingStorage.getServiceRootCertForTicketEncrypt());
        }

        @Override
        public void onError(int errorCode) {
            TicketUafOperation client = mClient.get();
            if (null == client) {
                PSLog.e(TAG, "client is null");
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), getClass().getSimpleName() + " : onError");

            mTransactionCallback.onError(errorCode);
        }

        @Override
        public void onResult(String response) {
            final TicketUafOperation client = mClient.get();
            if (null == client) {
                PSLog.e(TAG, "client is null");
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), getClass().getSimpleName() + " : onResult");

            TransactionResponse transactionResponse = null;
            try {
                transactionResponse = TransactionResponse.fromJson(response);
            }
            catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.w(client.getTag(), "invalid TransactionResponse : " + e.getMessage());
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), "transactionResponse = " + transactionResponse);

            // TransactionResponse.validate guarantees seId is non-null. It becomes the id sent
            // with later server requests and hashed into the ticket nonce.
            client.mSessionSamsungEventId = transactionResponse.getSeId();
            String serverCert = transactionResponse.getServerCert();
            if(!TextUtils.isEmpty(serverCert)) {
                final String oldSC = SettingStorage.getServerCertForTicketSign();
                // Writes only when the stored value is empty or differs.
                // storeCertificatesForTicketSign applies the same rule in negated form.
                if(TextUtils.isEmpty(oldSC) || !oldSC.equals(serverCert)) {
                    SettingStorage.setServerCertForTicketSign(serverCert);
                } else {
                    PSLog.i(client.getTag(), "CRS1");
                }
            }
            String serviceRootCert = transactionResponse.getServiceRootCert();
            if(!TextUtils.isEmpty(serviceRootCert)) {
                final String oldSRC = SettingStorage.getServiceRootCertForTicketSign();
                if(TextUtils.isEmpty(oldSRC) || !oldSRC.equals(serviceRootCert)) {
                    SettingStorage.setServiceRootCertForTicketSign(serviceRootCert);
                }
                else {
                    PSLog.i(client.getTag(), "CRS2");
                }
            }

            // When an encryption certificate is missing, the same callback is passed on, so the
            // caller hears onComplete only after the certificate reply is handled, or onError if
            // that fails. The follow-up request is queued on the operation's handler thread
            // instead of being sent from inside this listener.
            if(isNeedCertForEncrypt()) {
                client.mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        client.sendCertsForEncryptRequest(mTransactionCallback);
                    }
                });
            }
            else {
                mTransactionCallback.onComplete();
            }
        }
    }

    /**
     * Transaction reply handler used for certificate recovery. Unlike the normal handler, it
     * leaves the session event id unchanged and never chains the encryption-certificate request.
     */
    private static class TransactionServerResponseListenerForCertificatesRecovery implements NetworkOperationResponseListener {
        private static final String TAG = TransactionServerResponseListener.class.getSimpleName();

        private final WeakReference<TicketUafOperation> mClient;
        private final TransactionCallback mTransactionCallback;

        TransactionServerResponseListenerForCertificatesRecovery(TicketUafOperation client, TransactionCallback transactionCallback) {
            mClient = new WeakReference<>(client);
            mTransactionCallback = transactionCallback;
        }

        @Override
        public void onError(int errorCode) {
            TicketUafOperation client = mClient.get();
            if (null == client) {
                PSLog.e(TAG, "client is null");
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), getClass().getSimpleName() + " : onError");

            mTransactionCallback.onError(errorCode);
        }

        @Override
        public void onResult(String response) {
            final TicketUafOperation client = mClient.get();
            if (null == client) {
                PSLog.e(TAG, "client is null");
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), getClass().getSimpleName() + " : onResult");

            TransactionResponse transactionResponse = null;
            try {
                transactionResponse = TransactionResponse.fromJson(response);
            }
            catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.w(client.getTag(), "invalid TransactionResponse : " + e.getMessage());
                mTransactionCallback.onError(255);
                return;
            }
            PSLog.v(client.getTag(), "transactionResponse = " + transactionResponse);

            String serverCert = transactionResponse.getServerCert();
            String serviceRootCert = transactionResponse.getServiceRootCert();

            // Empty values are skipped inside storeCertificatesForTicketSign, so a reply without
            // certificates still completes.
            client.storeCertificatesForTicketSign(serverCert, serviceRootCert);

            mTransactionCallback.onComplete();
        }
    }

    /**
     * Caller's arguments: the source of the context, ids and the PassCallback used for every
     * result.
     */
    private TicketOperationArgs mOperationArgs = null;
    private final Context mContext;
    /**
     * Background thread created and started in the constructor. Listeners post follow-up requests
     * to the handler bound to its looper.
     */
    private HandlerThread mEventHandlerThread = null;
    private Handler mEventHandler = null;
    /**
     * Null until a transaction reply arrives. sendServerRequest forwards it as is, and
     * sendFidoTicketRequest refuses to run without it.
     */
    private String mSessionSamsungEventId = null;

    /**
     * Called from the constructor with the new thread's looper.
     */
    protected abstract Handler createHandler(Looper looper);

    protected abstract String getTag();

    /**
     * Event code that sendErrorResult attaches to every error result.
     */
    protected abstract int getResultEventId();

    protected abstract void setOperationTimeout();

    /**
     * createHandler and setOperationTimeout run inside this constructor, before subclass field
     * initializers, so their overrides must not depend on subclass fields.
     */
    TicketUafOperation(TicketOperationArgs args) {
        mOperationArgs = args;
        mContext = mOperationArgs.getContext();
        mEventHandlerThread = new HandlerThread("TicketHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper; on a thread that was never started,
        // getLooper returns null.
        mEventHandlerThread.start();
        mEventHandler = createHandler(mEventHandlerThread.getLooper());

        setOperationTimeout();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Pre-fills the op code, app id and version, and service user and event ids from the
     * arguments, so every result sent to the caller carries them; callers add the status and event
     * codes.
     */
    TicketServiceResultArgs.Builder getDefaultResultArgsBuilder(int statusCode, int eventCode) {
        TicketServiceResultArgs.Builder tsra = TicketServiceResultArgs.newBuilder(statusCode);
        tsra.setOpCode(mOperationArgs.getOpCode());
        tsra.setOpEventCode(eventCode);
        tsra.setAppId(mOperationArgs.getAppId());
        tsra.setAppVer(mOperationArgs.getAppVer());
        tsra.setSvcUserId(mOperationArgs.getSvcUserId());
        tsra.setSvcEventId(mOperationArgs.getSvcEventId());
        return tsra;
    }

    Handler getEventHandler() {
        return mEventHandler;
    }

    HandlerThread getEventHandlerThread() {
        return mEventHandlerThread;
    }

    protected TicketOperationArgs getOperationArgs() {
        return mOperationArgs;
    }

    String getSessionSamsungEventId() {
        return mSessionSamsungEventId;
    }

    /**
     * The parameter string is empty; sendServerRequest attaches the session event id.
     */
    void sendCertsForEncryptRequest(TransactionCallback transactionCallback) {
        PSLog.v(getTag(), "sendCertsForEncryptRequest");

        sendServerRequest(SvcNetworkOperationTypes.TICKET_CERT_FOR_ENCRYPT, "", new CertsForEncryptServerResponseListener(this, transactionCallback));
    }

    /**
     * Uses the subclass's result event id as the event code. With no listener, the result is
     * dropped after a log line.
     */
    void sendErrorResult(int statusCode) {
        PSLog.v(getTag(), "sendErrorResult s");
        PassCallback passCallback = getOperationArgs().getServiceListener();
        if (null == passCallback) {
            PSLog.e(getTag(), "listener is null");
            return;
        }

        TicketServiceResultArgs.Builder tsra = getDefaultResultArgsBuilder(statusCode, getResultEventId());
        sendResult(passCallback, tsra.build());
    }

    /**
     * Same as sendErrorResult but with an explicit event code, for intermediate events.
     */
    void sendEvent(int statusCode, int eventCode) {
        PSLog.v(getTag(), "sendEvent s e");
        PassCallback passCallback = getOperationArgs().getServiceListener();
        if (null == passCallback) {
            PSLog.e(getTag(), "listener is null");
            return;
        }

        TicketServiceResultArgs.Builder tsra = getDefaultResultArgsBuilder(statusCode, eventCode);
        sendResult(passCallback, tsra.build());
    }

    void sendFidoTicketRequest(FidoCallback fidoCallback) {
        PSLog.v(getTag(), "sendFidoTicketRequest");

        // 36-byte nonce, starting with the hash of the session and service event ids
        byte[] nonce = new byte[36];
        ByteBuffer byteBuffer = ByteBuffer.wrap(nonce);
        String eId1 = getSessionSamsungEventId();
        String eId2 = getOperationArgs().getSvcEventId();
        // Both ids must exist, so this can only succeed after a transaction reply has set the
        // session id.
        if (null == eId1 || null == eId2) {
            PSLog.e(getTag(), "eId is null");
            fidoCallback.onError(255);
            return;
        }
        // Hashes the two ids concatenated, encoded with the platform default charset; e.g. session
        // "S1" and service "E9" hash the bytes of "S1E9". The hash fills the start of the buffer
        // and must fit within 36 bytes.
        byte[] eventIdHash = Encoding.hash((eId1 + eId2).getBytes());
        if (null == eventIdHash) {
            PSLog.e(getTag(), "nonce is null");
            fidoCallback.onError(255);
            return;
        }
        byteBuffer.put(eventIdHash);
        FidoUafAsmTicketCallback fidoTicketCallback = new FidoTicketCallback(this, fidoCallback);
        // The array backing the buffer is the nonce itself, so all 36 bytes are passed.
        AsmManager.getInstance().setTicket(byteBuffer.array(), fidoTicketCallback);
    }

    /**
     * Refreshes account access tokens of every type. Status 0 completes, 16 and 18 pass through as
     * error codes, and any other status becomes 255; e.g. 18 gives onError(18) and 7 gives
     * onError(255).
     */
    void sendProvisionRequest(ProvisionCallback provisionCallback) {
        PSLog.v(getTag(), "sendProvisionRequest");

        SamsungAccountManager.getInstance().refreshAccessToken(SamsungAccountManager.Type.ALL, false,
                new SamsungAccountResultListener() {
                    @Override
                    public void onComplete(int statusCode) {
                        switch (statusCode) {
                            case 0:
                                provisionCallback.onComplete();
                                break;

                            case 16:
                            case 18:
                                provisionCallback.onError(statusCode);
                                break;

                            default:
                                provisionCallback.onError(255);
                                break;
                        }
                    }
                });
    }

    /**
     * Entry point for subclasses; the result is dropped with only a log when no listener is set.
     */
    protected void sendResult(TicketServiceResultArgs tsra) {
        PSLog.v(getTag(), "sendResult tsra");
        PassCallback passCallback = getOperationArgs().getServiceListener();
        if (null == passCallback) {
            PSLog.e(getTag(), "listener is null");
            return;
        }
        sendResult(passCallback, tsra);
    }

    /**
     * A RemoteException from the caller is logged and swallowed, so the operation gets no signal
     * that delivery failed.
     */
    private void sendResult(PassCallback listener, TicketServiceResultArgs tsra) {
        PSLog.v(getTag(), "sendResult l tsra");
        try {
            PSLog.i(getTag(), "[1][2][" + tsra.getStatusCode() + "][" + tsra.getOpEventCode() + "]");
            listener.onResult(tsra.toJson());
        } catch (RemoteException e) {
            PSLog.e(getTag(), "listener.onResult failed + " + e.getMessage());
        }
    }

    /**
     * Every server request carries the app id, version, caller id and current session event id,
     * which is null before the first transaction reply.
     */
    protected void sendServerRequest(SvcNetworkOperationTypes type, String param, NetworkOperationResponseListener responseListener) {
        PSLog.v(getTag(), "sendServerRequest");
        SvcNetworkOperationArgs.Builder builder = SvcNetworkOperationArgs.newBuilder(type,
                getOperationArgs().getAppId(),
                getOperationArgs().getAppVer(),
                getOperationArgs().getCallerId(),
                param);
        SvcNetworkOperationArgs nsArgs = builder.setSeId(getSessionSamsungEventId()).build();
        // The request is sent at once; its outcome arrives only through responseListener.
        NetworkOperations.createOperation(getContext(), 3, responseListener, nsArgs).sendRequest();
    }

    /**
     * Asks the server for signing certificates only when a stored one is empty; with both stored
     * the flag is false, yet any certificates in the reply are still stored. Type must be 30, 31
     * or 32 or build throws IllegalArgumentException.
     */
    void sendTransactionRequest(int type, TransactionCallback transactionCallback) {
        PSLog.v(getTag(), "sendTransactionRequest");

        TransactionRequest.Builder transactionRequestBuilder = TransactionRequest.newBuilder(type, isNeedCertForSign());
        transactionRequestBuilder.setSvcUserId(mOperationArgs.getSvcUserId());
        transactionRequestBuilder.setSvcEventId(mOperationArgs.getSvcEventId());
        TransactionRequest transactionRequest = transactionRequestBuilder.build();

        sendServerRequest(SvcNetworkOperationTypes.TICKET_TRANSACTION, transactionRequest.toJson(), new TransactionServerResponseListener(this, transactionCallback));
    }

    /**
     * Always asks for signing certificates and routes the reply to the recovery listener.
     */
    void sendTransactionRequestForCertificatesRecovery(int type, TransactionCallback transactionCallback) {
        PSLog.v(getTag(), "sendTransactionRequestForCertificatesRecovery");

        TransactionRequest.Builder transactionRequestBuilder = TransactionRequest.newBuilder(type, true);
        transactionRequestBuilder.setSvcUserId(mOperationArgs.getSvcUserId());
        transactionRequestBuilder.setSvcEventId(mOperationArgs.getSvcEventId());
        TransactionRequest transactionRequest = transactionRequestBuilder.build();

        sendServerRequest(SvcNetworkOperationTypes.TICKET_TRANSACTION, transactionRequest.toJson(), new TransactionServerResponseListenerForCertificatesRecovery(this, transactionCallback));
    }

    /**
     * True if either signing certificate is missing from storage.
     */
    private boolean isNeedCertForSign() {
        return TextUtils.isEmpty(SettingStorage.getServerCertForTicketSign()) ||
                TextUtils.isEmpty(SettingStorage.getServiceRootCertForTicketSign());
    }

    /**
     * Same write-on-change rule as the normal listener, written as its negation: equal non-empty
     * values are only logged, and anything else is stored. Empty incoming values are ignored.
     */
    private void storeCertificatesForTicketSign(String serverCert, String serviceRootCert) {
        if(!TextUtils.isEmpty(serverCert)) {
            final String oldSC = SettingStorage.getServerCertForTicketSign();
            if(!TextUtils.isEmpty(oldSC) && oldSC.equals(serverCert)) {
                PSLog.i(getTag(), "CRS1");
            }
            else {
                SettingStorage.setServerCertForTicketSign(serverCert);
            }
        }

        if(!TextUtils.isEmpty(serviceRootCert)) {
            final String oldSRC = SettingStorage.getServiceRootCertForTicketSign();
            if(!TextUtils.isEmpty(oldSRC) && oldSRC.equals(serviceRootCert)) {
                PSLog.i(getTag(), "CRS2");
            }
            else {
                SettingStorage.setServiceRootCertForTicketSign(serviceRootCert);
            }
        }
    }
}
