/*
 * Runs a ticket deregistration through message-driven states: provisioning, a server transaction,
 * a FIDO ticket request, building a signed deregister extension, an unbind request to the server,
 * then verifying the returned pass ticket and deleting the stored ticket row. Callbacks from the
 * base operation and the network only post numbered messages to EventHandler, whose looper thread
 * runs the current State's hooks. Two recovery states refresh certificates and retry once: one
 * when the extension cannot be built, one when the pass ticket fails verification. Error
 * callbacks, the timeout, cancel, events a state does not accept and runtime exceptions send an
 * error result and end in TerminalState.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeDeregisterExtensionResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoVerifyPassTicketResponse;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.pass.storage.db.DBOperations;
import com.samsung.android.authfw.pass.storage.db.TicketInfo;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class TicketDeregister extends TicketUafOperation {

    private static final String TAG = TicketDeregister.class.getSimpleName();
    /**
     * Computed in long arithmetic, 1000 × 60 × 2 = 120000 ms; setOperationTimeout uses it as the
     * delay of message 264.
     */
    private static final long TIME_OUT = (long)1000 * 60 * 2; // 2 minute

    /**
     * Stored ticket row from the last database lookup; set only when the search returns exactly
     * one match, otherwise it keeps its previous value, which is null until some lookup matches.
     */
    private TicketInfo mTicketInfo;
    /**
     * Parsed unbind reply; ServerSignCertificatesRecoveryState verifies it again without
     * contacting the server.
     */
    private UnbindResponse mUnbindResponse;
    /**
     * State whose hooks EventHandler dispatches to; replaced only through changeState.
     */
    private State mCurrentState = null;
    /**
     * Set in FidoState whether or not the extension was built, so message 267 can turn it back
     * into the integer type; it is also part of the key of the row deleted on success.
     */
    private String mSessionAuthnrType = null;
    /**
     * These session values are filled only by setMakeFidoDeregisterExtensionResult after a
     * status-0 build; ServerUnbindState encodes the certificates, extension and signature, and
     * pass-ticket verification uses the challenge.
     */
    private byte[] mSessionDrkCertificate = null;
    private byte[] mSessionUserCertificate = null;
    private byte[] mSessionChallenge = null;
    private byte[] mSessionDeregisterExtension = null;
    private byte[] mSessionDeregisterExtensionSignature = null;

    /**
     * Enters ProvisionState at once; nothing is sent until start posts 257, which calls
     * ProvisionState.onProvision.
     */
    TicketDeregister(final TicketOperationArgs args) {
        super(args);
        PSLog.v(TAG, "TicketDeregister");
        changeState(new ProvisionState(this));
    }

    /**
     * Called on the event handler's thread; MyProvisionCallback posts message 261 rather than
     * calling this directly. The old state's onExit always runs before the new state's onEnter.
     */
    private synchronized void changeState(final State newState) {
        PSLog.v(TAG, "Change State : " + (mCurrentState == null ? "Start" : mCurrentState.getClass().getSimpleName()) + " --> "
                + newState.getClass().getSimpleName());
        // mCurrentState is null only on the first call, from the constructor, so there is no old
        // state to exit.
        if (mCurrentState != null) {
            mCurrentState.onExit();
        }
        mCurrentState = newState;
        mCurrentState.onEnter();
    }

    /**
     * Asks TicketTaOperation to build the signed deregister extension, passing the stored key
     * handle, or null when there is no stored row or its key handle is null or empty, plus the
     * server and root certificates for ticket encryption read from SettingStorage. The response is
     * returned as is and may be null.
     */
    private TlvFidoMakeDeregisterExtensionResponse doMakeFidoDeregisterExtension(final TicketInfo ticketInfo) {
        TicketTaOperation op = new TicketTaOperation();
        TlvFidoMakeDeregisterExtensionResponse response = null;
        String keyHandle = null;
        if ((ticketInfo != null) && (ticketInfo.getKeyHandle() != null)) {
            if (!(ticketInfo.getKeyHandle().length() == 0)) {
                keyHandle = ticketInfo.getKeyHandle();
            }
        }
        response = op.makeFidoDeregisterExtension(getSessionSamsungEventId(), getOperationArgs(), keyHandle,
                SettingStorage.getServerCertForTicketEncrypt(), SettingStorage.getServiceRootCertForTicketEncrypt());
        return response;
    }

    /**
     * The certificate list must hold at least two entries: index 0 becomes the user certificate
     * and index 1 mSessionDrkCertificate. A shorter list throws IndexOutOfBoundsException, which
     * handleMessage turns into error 255.
     */
    private void setMakeFidoDeregisterExtensionResult(final int authnrType, final TlvFidoMakeDeregisterExtensionResponse response) {
        mSessionAuthnrType = AuthenticatorType.stringValueOf(authnrType);
        List<TlvCertificate> certificates = response.getTlvCertificates();
        mSessionUserCertificate = certificates.get(0).encode();
        mSessionDrkCertificate = certificates.get(1).encode();
        mSessionChallenge = response.getTlvFidoChallenge().getFidoChallenge();
        mSessionDeregisterExtension = response.getTlvFidoDeregisterSignedExtensionData().encode();
        mSessionDeregisterExtensionSignature = response.getTlvSignature().getSignature();
    }
    /**
     * Posts 258 so the current state's onCancel runs on the handler thread; no state overrides the
     * base onCancel, so cancel always sends error 255 and moves to TerminalState.
     */
    @Override
    public void cancel() {
        PSLog.v(TAG, "cancel");
        getEventHandler().obtainMessage(258).sendToTarget();
    }

    @Override
    protected Handler createHandler(final Looper mainLooper) {
        PSLog.v(TAG, "createHandler");
        return new EventHandler(mainLooper);
    }

    @Override
    protected int getResultEventId() {
        // Same id the verification states pass to getDefaultResultArgsBuilder for the success
        // result.
        return 1026;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Schedules the timeout message 264; TerminalState removes it, so a finished operation gets no
     * late timeout. Throws IllegalStateException if the event handler does not exist yet.
     */
    @Override
    protected void setOperationTimeout() {
        Handler eh = getEventHandler();
        if (eh == null) {
            throw new IllegalStateException("eh is required");
        }

        eh.sendEmptyMessageDelayed(264, TIME_OUT);
    }

    /**
     * ProvisionState is the only state that overrides onProvision, so start only works while it is
     * current; in any other state the base hook throws and handleMessage reports error 255.
     */
    @Override
    public void start() {
        PSLog.i(TAG, "[1][1]");
        PSLog.v(TAG, "start");
        getEventHandler().obtainMessage(257).sendToTarget();
    }

    /**
     * Requests the FIDO ticket on entry; on message 262 it builds the deregister extension and
     * moves to ServerUnbindState on success, or to ServerEncryptCertificatesRecoveryState so the
     * certificates can be refreshed and the build retried.
     */
    private static class FidoState extends State {

        private FidoState(final TicketDeregister client) {
            super(client);
        }

        @Override
        protected void onEnter() {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }
            client.sendFidoTicketRequest( new MyFidoCallback(client));
            // Called right after the request is issued, without waiting for the FIDO callback.
            client.sendEvent(0, 1025);
        }

        @Override
        protected void onFidoComplete(final int authnrType, final byte[] ticket) {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            State nextState = null;
            TicketOperationArgs operationArgs = client.getOperationArgs();

            // Lookup key of app id, caller id, service user id and authenticator type; the same
            // four values key the delete after a verified pass ticket.
            TicketInfo ticketInfo = new TicketInfo(operationArgs.getAppId(),
                                                   operationArgs.getCallerId(),
                                                   operationArgs.getSvcUserId(),
                                                   AuthenticatorType.stringValueOf(authnrType));

            try {
                // 3 selects the ticket database
                List<Object> val = DBOperations.getDatabase(DBOperations.TICKET_INFO).search(client.getContext(), ticketInfo);
                // Zero or several matches leave mTicketInfo unchanged, and a lookup exception is
                // only logged; the extension is still built in both cases, without a key handle if
                // mTicketInfo is null.
                if(1 == val.size()) {
                    client.mTicketInfo = (TicketInfo) val.get(0);
                }
            } catch (Exception e) {
                    PSLog.e(TAG, "Exception : " + e.getMessage());
            }

            if (null == client.mTicketInfo) {
                PSLog.i(TAG, "[1]");
            }

            TlvFidoMakeDeregisterExtensionResponse response = client.doMakeFidoDeregisterExtension(client.mTicketInfo);

            // A null response or any non-zero status code counts as failure.
            if ( null != response && (response.getTlvStatusCode().getStatusCode() == 0)) {
                client.setMakeFidoDeregisterExtensionResult(authnrType, response);
                nextState = new ServerUnbindState(client);
            } else {
                // Stored even on failure because message 267 reads it to hand the recovery state
                // the integer authenticator type.
                client.mSessionAuthnrType = AuthenticatorType.stringValueOf(authnrType);
                nextState = new ServerEncryptCertificatesRecoveryState(client);
            }

            client.changeState(nextState);
        }
    }

    /**
     * Turns each numbered message into a call on the current state's hook or a direct transition,
     * on the looper passed to createHandler.
     */
    private final class EventHandler extends Handler {

        private EventHandler(final Looper looper) {
            super(looper);
            // Rejecting the main looper keeps the state hooks, including the TicketTaOperation and
            // database calls, off the main thread.
            if (looper == Looper.getMainLooper()) {
                throw new IllegalStateException("invalid looper");
            }
        }

        private void doHandleMessage(final TicketDeregister client, final Message msg) {
            switch (msg.what) {
                case 257: { // start
                    client.mCurrentState.onProvision();
                    break;
                }
                case 258: { // cancel
                    client.mCurrentState.onCancel();
                    break;
                }
                case 259: { // server response received
                    // Payload from MyUnbindServerResponseListener.onResult: a list whose only
                    // element is the server's JSON string.
                    ArrayList<Object> objs = (ArrayList<Object>)msg.obj;
                    String resultOfServer = (String) objs.get(0);
                    client.mCurrentState.onServerComplete(resultOfServer);
                    break;
                }
                case 260: { // error
                    // Posted by any callback's onError as a boxed Integer; the code is passed to
                    // sendErrorResult unchanged rather than mapped to 255.
                    Integer errCode = (Integer) msg.obj;
                    client.sendErrorResult(errCode);
                    client.changeState(new TerminalState(client));
                    break;
                }
                case 261: { // change state
                    State state = (State) msg.obj;
                    // A state change arriving after termination is dropped, so a late provisioning
                    // completion cannot restart the flow after cancel, timeout or error.
                    if (!(client.mCurrentState instanceof TerminalState)) {
                        client.changeState(state);
                    }
                    break;
                }
                case 262: { // FIDO ticket received
                    ArrayList<Object> objs = (ArrayList<Object>)msg.obj;
                    // Payload from MyFidoCallback: element 0 is the boxed authenticator type,
                    // element 1 the ticket bytes.
                    int authnrType = (Integer) objs.get(0);
                    byte[] ticket = (byte[]) objs.get(1);
                    client.mCurrentState.onFidoComplete(authnrType, ticket);
                    break;
                }
                case 263: { // transaction done
                    // Only MyTransactionCallback posts 263, so the FIDO step always follows a
                    // completed server transaction.
                    client.changeState(new FidoState(client));
                    break;
                }
                case 264: { // time out
                    PSLog.i(TAG, "[2][1]");
                    client.sendErrorResult(255);
                    client.changeState(new TerminalState(client));
                    break;
                }
                case 266: { // sign certificates recovered
                    client.mCurrentState.onSignCertsRecoveryComplete();
                    break;
                }
                case 267: { // encrypt certificates recovered
                    // mSessionAuthnrType was set by FidoState before it entered the recovery state
                    // whose request leads to 267.
                    client.mCurrentState.onEncryptCertsRecoveryComplete(AuthenticatorType.integerValueOf(client.mSessionAuthnrType));
                    break;
                }
                default: {
                    // An unknown code throws; handleMessage catches it like any other runtime
                    // exception.
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            CommonLog.v(TAG,"handleMessage : " + msg.what);
            TicketDeregister client = TicketDeregister.this;
            try {
                doHandleMessage(client, msg);
            } catch (RuntimeException e) {
                CommonLog.w(TAG, "handleMessage failed: " + msg.what + ", " + e.getMessage());
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
            }
        }
    }

    /**
     * Bridges the FIDO ticket result to message 262 and its failure to 260. The operation is held
     * weakly; if it has been collected, the callback only logs and drops the result.
     */
    private static final class MyFidoCallback implements TicketUafOperation.FidoCallback {

        private WeakReference<TicketDeregister> mClient;

        private MyFidoCallback(final TicketDeregister client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onComplete(final int authnrType, final byte[] ticket) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }
            ArrayList<Object> objs = new ArrayList<>();
            objs.add(authnrType);
            objs.add(ticket);
            client.getEventHandler().obtainMessage(262, objs).sendToTarget();
        }

        @Override
        public void onError(final int error) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onError");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e( TAG, "handleMessage : mClient is null");
                return;
            }
            client.getEventHandler().obtainMessage(260, error).sendToTarget();
        }
    }

    /**
     * Ends the encrypt-certificate recovery with 267 on success, or 260 carrying the error code.
     */
    private static final class MyEncryptCertificatesRecoveryTransactionCallback implements TransactionCallback {

        WeakReference<TicketDeregister> mClient;

        private MyEncryptCertificatesRecoveryTransactionCallback( final TicketDeregister client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }
            client.getEventHandler().obtainMessage(267).sendToTarget();
        }

        @Override
        public void onError(final int error) {
            PSLog.v( TAG, getClass().getSimpleName() + " : onError");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e( TAG, "handleMessage : mClient is null");
                return;
            }
            client.getEventHandler().obtainMessage(260, error).sendToTarget();
        }
    }

    /**
     * Ends the sign-certificate recovery with 266 on success, or 260 carrying the error code.
     */
    private static final class MySignCertificatesRecoveryTransactionCallback implements TransactionCallback {

        WeakReference<TicketDeregister> mClient;

        private MySignCertificatesRecoveryTransactionCallback(TicketDeregister client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }
            client.getEventHandler().obtainMessage(266).sendToTarget();
        }

        @Override
        public void onError(final int error) {
            PSLog.v( TAG, getClass().getSimpleName() + " : onError");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e( TAG, "handleMessage : mClient is null");
                return;
            }
            client.getEventHandler().obtainMessage(260, error).sendToTarget();
        }
    }

    /**
     * Reports the server transaction started by ServerTransactionState: 263 moves on to FidoState,
     * 260 ends the operation with the given error.
     */
    private static final class MyTransactionCallback implements TransactionCallback {

        private WeakReference<TicketDeregister> mClient;

        private MyTransactionCallback(final TicketDeregister client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }
            client.getEventHandler().obtainMessage(263).sendToTarget();
        }

        @Override
        public void onError(final int error) {
            PSLog.v( TAG, getClass().getSimpleName() + " : onError");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e( TAG, "handleMessage : mClient is null");
                return;
            }
            client.getEventHandler().obtainMessage(260, error).sendToTarget();
        }
    }

    /**
     * Reports provisioning: success asks for ServerTransactionState through 261, failure posts
     * 260.
     */
    private static final class MyProvisionCallback implements TicketUafOperation.ProvisionCallback {

        private WeakReference<TicketDeregister> mClient;

        private MyProvisionCallback(final TicketDeregister client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e( TAG, "handleMessage : mClient is null");
                return;
            }
            // Like the other callbacks, this posts to the event handler, so
            // ServerTransactionState.onEnter runs on the handler thread.
            client.getEventHandler().obtainMessage(261, new ServerTransactionState(client)).sendToTarget();
        }

        @Override
        public void onError(final int error) {
            PSLog.v( TAG, getClass().getSimpleName() + " : onError");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }
            client.getEventHandler().obtainMessage(260, error).sendToTarget();
        }
    }

    /**
     * Forwards the unbind reply as 259 wrapped in a one-element list, or a network error as 260.
     */
    private static final class MyUnbindServerResponseListener implements NetworkOperationResponseListener {

        private final WeakReference<TicketDeregister> mClient;

        private MyUnbindServerResponseListener(final TicketDeregister client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onError(final int error) {
            PSLog.v( TAG, getClass().getSimpleName() + " : onError");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }
            client.getEventHandler().obtainMessage(260, error).sendToTarget();
        }

        @Override
        public void onResult(final String result) {
            PSLog.v( TAG, getClass().getSimpleName() + " : onResult");
            TicketDeregister client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }
            ArrayList<Object> objs = new ArrayList<>();
            objs.add(result);
            client.getEventHandler().obtainMessage(259, objs).sendToTarget();
        }
    }

    /**
     * Refreshes the certificates used for ticket encryption and builds the deregister extension
     * one more time; unlike FidoState, a second failure ends the operation with error 255.
     */
    private static class ServerEncryptCertificatesRecoveryState extends State {

        private ServerEncryptCertificatesRecoveryState(final TicketDeregister client) {
            super(client);
        }

        @Override
        void onEncryptCertsRecoveryComplete(int authnrType) {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            State nextState = null;
            TicketOperationArgs operationArgs = client.getOperationArgs();

            // Same lookup as in FidoState; a miss here does not clear mTicketInfo, so the row
            // found there may still be used.
            TicketInfo ticketInfo = new TicketInfo(operationArgs.getAppId(),
                                                   operationArgs.getCallerId(),
                                                   operationArgs.getSvcUserId(),
                                                   AuthenticatorType.stringValueOf(authnrType));

            try {
                // 3 selects the ticket database
                List<Object> val = DBOperations.getDatabase(DBOperations.TICKET_INFO).search(client.getContext(), ticketInfo);
                if(1 == val.size()) {
                    client.mTicketInfo = (TicketInfo) val.get(0);
                }
            } catch (Exception e) {
                    PSLog.e(TAG, "Exception : " + e.getMessage());
            }

            if (null == client.mTicketInfo) {
                PSLog.i(TAG, "[1]");
            }

            TlvFidoMakeDeregisterExtensionResponse response = client.doMakeFidoDeregisterExtension(client.mTicketInfo);

            if ( null != response && (response.getTlvStatusCode().getStatusCode() == 0)) {
                client.setMakeFidoDeregisterExtensionResult(authnrType, response);
                nextState = new ServerUnbindState(client);
            } else {
                client.sendErrorResult(255);
                nextState = new TerminalState(client);
            }

            client.changeState(nextState);
        }

        @Override
        void onEnter() {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }

            // The callback posts 267, which reaches onEncryptCertsRecoveryComplete above.
            client.sendCertsForEncryptRequest(new MyEncryptCertificatesRecoveryTransactionCallback(client));
        }
    }

    /**
     * Initial state; entry only logs, and provisioning starts when start posts 257.
     */
    private static class ProvisionState extends State {

        private ProvisionState(final TicketDeregister client) {
            super(client);
        }

        @Override
        protected void onProvision() {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }
            client.sendProvisionRequest(new MyProvisionCallback(client));
        }
    }

    /**
     * Final state; entering it cancels the pending timeout and lets the handler thread finish.
     */
    private static class TerminalState extends State {

        private TerminalState(final TicketDeregister client) {
            super(client);
        }

        @Override
        protected void onEnter() {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }
            // Removing the pending 264 stops the timeout from reporting an error after the result
            // has been sent.
            client.getEventHandler().removeMessages(264);
            // quitSafely lets messages already due run, then stops the looper; messages posted
            // later are not delivered.
            client.getEventHandlerThread().quitSafely();
            PSLog.i(TAG, "[1][3]");
        }
    }

    /**
     * Entered when the unbind reply fails verification: it refreshes the ticket-signing
     * certificates through transaction 30 and verifies the same reply once more; a second failure
     * sends error 255.
     */
    private static class ServerSignCertificatesRecoveryState extends State {

        private ServerSignCertificatesRecoveryState(final TicketDeregister client) {
            super(client);
        }

        @Override
        void onEnter() {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }

            client.sendTransactionRequestForCertificatesRecovery(30,
                                                                 new MySignCertificatesRecoveryTransactionCallback(client));
        }

        @Override
        void onSignCertsRecoveryComplete() {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }

            // Reuses mUnbindResponse from ServerUnbindState; only the sign certificates read from
            // SettingStorage below are re-read for this second attempt.
            byte[] signature = Encoding.Base64.decode(client.mUnbindResponse.getSignatureResult());
            byte[] ticket = client.mUnbindResponse.getPassTicket().getBytes(Charset.forName("UTF-8"));
            TicketOperationArgs operationArgs = client.getOperationArgs();

            TicketTaOperation op = new TicketTaOperation();
            TlvFidoVerifyPassTicketResponse response = op.verifyFidoPassTicket(client.getSessionSamsungEventId(), operationArgs,
                                                                               null, client.mSessionChallenge, signature, ticket,
                                                                               SettingStorage.getServerCertForTicketSign(), SettingStorage.getServiceRootCertForTicketSign());

            if (null != response && (response.getTlvStatusCode().getStatusCode() == 0)) {
                TicketInfo ticketInfo = new TicketInfo(operationArgs.getAppId(),
                                                       operationArgs.getCallerId(),
                                                       operationArgs.getSvcUserId(),
                                                       client.mSessionAuthnrType);

                // Same four-value key as the lookup; the row is deleted before the success result
                // is sent.
                DBOperations.getDatabase(DBOperations.TICKET_INFO).delete(client.getContext(), ticketInfo);
                client.sendResult(client.getDefaultResultArgsBuilder(0, 1026).build());
                client.changeState(new TerminalState(client));
            } else {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
            }
        }
    }

    /**
     * Runs server transaction 31 after provisioning; its callback posts 263 to start the FIDO
     * step.
     */
    private static class ServerTransactionState extends State {

        private ServerTransactionState(final TicketDeregister client) {
            super(client);
        }

        @Override
        protected void onEnter() {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }
            client.sendTransactionRequest(31,
                                          new MyTransactionCallback(client));
        }
    }

    private static class ServerUnbindState extends State {

        private ServerUnbindState(final TicketDeregister client) {
            super(client);
        }

        @Override
        protected void onEnter() {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }
            // Reached only after setMakeFidoDeregisterExtensionResult has filled the session
            // fields, so each Base64 input here is set.
            TicketOperationArgs operationArgs = client.getOperationArgs();
            UnbindRequest request = UnbindRequest
                    .newBuilder(operationArgs.getSvcUserId(),
                                AuthenticatorType.integerValueOf(client.mSessionAuthnrType),
                               Encoding.Base64.encode(client.mSessionDrkCertificate),
                               Encoding.Base64.encode(client.mSessionUserCertificate),
                               Encoding.Base64.encode(client.mSessionDeregisterExtension),
                               Encoding.Base64.encode(client.mSessionDeregisterExtensionSignature))
                    .setSvcEventId(operationArgs.getSvcEventId())
                    .build();

            // The listener posts 259 with the JSON reply, which calls onServerComplete below.
            client.sendServerRequest(SvcNetworkOperationTypes.TICKET_UNBIND, request.toJson(),
                                     new MyUnbindServerResponseListener(client));
        }

        @Override
        protected void onServerComplete(final String serverResult) {
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }

            // Only IllegalArgumentException and IllegalStateException from parsing are handled
            // here; any other runtime exception reaches handleMessage, which also ends with 255.
            try {
                client.mUnbindResponse = UnbindResponse.fromJson(serverResult);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.w( TAG, "invalid UnbindResponse : " + e.getMessage());
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            PSLog.v(TAG, "unbindResponse = " + client.mUnbindResponse);

            // The signature is Base64-decoded and the pass ticket taken as UTF-8 bytes; both are
            // checked against the session challenge with the ticket-signing certificates.
            byte[] signature = Encoding.Base64.decode(client.mUnbindResponse.getSignatureResult());
            byte[] ticket = client.mUnbindResponse.getPassTicket().getBytes(Charset.forName("UTF-8"));
            TicketOperationArgs operationArgs = client.getOperationArgs();

            TicketTaOperation op = new TicketTaOperation();
            TlvFidoVerifyPassTicketResponse response = op.verifyFidoPassTicket(client.getSessionSamsungEventId(), operationArgs,
                                                                               null, client.mSessionChallenge, signature, ticket,
                                                                               SettingStorage.getServerCertForTicketSign(), SettingStorage.getServiceRootCertForTicketSign());

            // A null response or non-zero status is not final here: the sign certificates are
            // refreshed and the check repeated once.
            if (null != response && (response.getTlvStatusCode().getStatusCode() == 0)) {
                TicketInfo ticketInfo = new TicketInfo(operationArgs.getAppId(),
                                                       operationArgs.getCallerId(),
                                                       operationArgs.getSvcUserId(),
                                                       client.mSessionAuthnrType);

                DBOperations.getDatabase(DBOperations.TICKET_INFO).delete(client.getContext(), ticketInfo);
                client.sendResult(client.getDefaultResultArgsBuilder(0, 1026).build());
                client.changeState(new TerminalState(client));
            } else {
                client.changeState(new ServerSignCertificatesRecoveryState(client));
            }
        }
    }

    /**
     * Base of all states. It holds the operation weakly, so each hook first checks for null. Every
     * event hook except onCancel throws UnsupportedOperationException unless a subclass overrides
     * it, so an event arriving in the wrong state ends the operation through handleMessage.
     */
    private abstract static class State {

        private WeakReference<TicketDeregister> mClient;

        private State(final TicketDeregister client) {
            mClient = new WeakReference<>(client);
        }

        TicketDeregister getClient() {
            return mClient.get();
        }

        /**
         * Shared by every state: a cancel reports error 255 and ends the operation.
         */
        void onCancel() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onCancel");
            TicketDeregister client = getClient();
            if (client == null) {
                PSLog.e( TAG, "client is null");
                return;
            }
            client.sendErrorResult(255);
            client.changeState(new TerminalState(client));
        }

        void onEncryptCertsRecoveryComplete(int authnrType) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onEncryptCertsRecoveryComplete");
            throw new UnsupportedOperationException(
                    "onEncryptCertsRecoveryComplete is not supported on "
                            + getClass().getSimpleName());
        }

        /**
         * Default entry and exit only log; changeState calls them around each transition.
         */
        void onEnter() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onEnter");
        }

        void onExit() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onExit");
        }

        void onFidoComplete(final int authnrType, final byte[] ticket) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onFidoComplete");
            throw new UnsupportedOperationException(
                    "onFidoComplete is not supported on " + getClass().getSimpleName());
        }

        void onProvision() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onProvision");
            throw new UnsupportedOperationException(
                    "onProvision is not supported on " + getClass().getSimpleName());
        }

        void onServerComplete(final String serverResult) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onServerComplete");
            throw new UnsupportedOperationException(
                    "onServerComplete is not supported on " + getClass().getSimpleName());
        }

        void onSignCertsRecoveryComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onSignCertsRecoveryComplete");
            throw new UnsupportedOperationException(
                    "onSignCertsRecoveryComplete is not supported on "
                            + getClass().getSimpleName());
        }
    }
}
