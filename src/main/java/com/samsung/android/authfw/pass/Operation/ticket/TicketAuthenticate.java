/*
 * Runs a ticket authentication as a state machine whose steps all run on one event handler:
 * provisioning, a server transaction, a FIDO step that builds a signed extension, a server auth
 * request, and then verification and storage of the returned pass ticket. The network, FIDO and
 * recovery callbacks do not touch state directly; they post numbered messages that EventHandler
 * dispatches to the current State, which moves on through changeState. If the server transaction
 * fails, a ticket already stored in the database is consumed instead before the FIDO step. Session
 * fields carry the authenticator type, token, challenge and signed extension from the FIDO step to
 * the auth and verification steps. Every path ends in TerminalState, which removes the pending
 * timeout and stops the handler thread.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoConsumePassTicketResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeSignExtensionResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoVerifyPassTicketResponse;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.TicketServiceResultArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.pass.storage.db.DBOperations;
import com.samsung.android.authfw.pass.storage.db.TicketInfo;

import java.lang.ref.WeakReference;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The constructor puts the operation in ProvisionState, and start() must then be called so that
 * message 257 reaches that state. setOperationTimeout needs the event handler to exist already.
 */
class TicketAuthenticate extends TicketUafOperation {
    private static final String TAG = TicketAuthenticate.class.getSimpleName();

    /**
     * Delay in milliseconds before timeout message 264 fires: 120000 ms is two minutes.
     */
    private static final long TIME_OUT = 120000L;
    /**
     * Base for all states. Each event hook other than onEnter, onExit and onCancel throws
     * UnsupportedOperationException here. An event that reaches a state which does not override
     * its hook is therefore caught in handleMessage and ends the operation with error 255.
     */
    private abstract static class State {
        /**
         * Held weakly so a state kept alive by a queued message does not keep the operation alive.
         * Every hook reads it again and returns early on null.
         */
        private WeakReference<TicketAuthenticate> mClient;

        private State(TicketAuthenticate client) {
            mClient = new WeakReference<>(client);
        }

        TicketAuthenticate getClient() {
            return mClient.get();
        }

        /**
         * Shared by every state: it reports error 255 and moves to TerminalState, so a cancel ends
         * the operation whatever step it arrives in.
         */
        void onCancel() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onCancel");
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
            } else {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
            }
        }

        void onEnter() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onEnter");
        }

        void onExit() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onExit");
        }

        void onFidoComplete(int selectedAuthenticator, byte[] authAuthToken) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onFidoComplete");
            throw new UnsupportedOperationException("onFidoComplete is not supported on "
                    + getClass().getSimpleName());
        }

        void onProvision() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onProvision");
            throw new UnsupportedOperationException("onProvision is not supported on "
                    + getClass().getSimpleName());
        }

        void onServerComplete(String response) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onServerComplete");
            throw new UnsupportedOperationException("onServerComplete is not supported on " +
                    getClass().getSimpleName());
        }

        void onSignCertsRecoveryComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onSignCertsRecoveryComplete");
            throw new UnsupportedOperationException("onSignCertsRecoveryComplete is not supported on " +
                    getClass().getSimpleName());
        }

        void onEncryptCertsRecoveryComplete(int selectedAuthenticator, byte[] authAuthToken) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onEncryptCertsRecoveryComplete");
            throw new UnsupportedOperationException("onEncryptCertsRecoveryComplete is not supported on " +
                    getClass().getSimpleName());
        }
    }

    /**
     * Initial state. It does nothing on entry and waits for the provision message that start()
     * posts.
     */
    private static class ProvisionState extends State {
        private ProvisionState(TicketAuthenticate client) {
            super(client);
        }

        @Override
        protected void onProvision() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            // On success the callback posts message 261 carrying a new ServerTransactionState; on
            // failure it posts message 260 with the error code.
            client.sendProvisionRequest(new MyProvisionCallback(client));
        }
    }

    private static class ServerTransactionState extends State {
        private ServerTransactionState(TicketAuthenticate client) {
            super(client);
        }

        @Override
        protected void onEnter() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            // On success the callback posts 263, which enters FidoState. On error it posts 265,
            // which enters TicketConsumeState instead of failing.
            client.sendTransactionRequest(32, new MyTransactionCallback(client));
        }
    }

    private static class FidoState extends State {
        private FidoState(TicketAuthenticate client) {
            super(client);
        }

        @Override
        protected void onEnter() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            // The FIDO result comes back as message 262 with the selected authenticator and token,
            // and is routed to onFidoComplete below.
            client.sendFidoTicketRequest(new MyFidoCallback(client));

            // Reports event 769 with status 0 right after the FIDO request has been sent.
            client.sendEvent(0, 769);
        }

        @Override
        protected void onFidoComplete(int selectedAuthenticator, byte[] authAuthToken) {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            // Stored on the client because the encrypt-certificate recovery state reuses this row
            // for its retry.
            client.mTicketInfo = client.getTicketInfo(selectedAuthenticator);
            // getTicketInfo returns null when no row matches, when several rows match, and when
            // the database search throws.
            if (client.mTicketInfo == null) {
                PSLog.e(TAG, "ticketInfo is null");
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            TlvFidoMakeSignExtensionResponse makeFidoSignExtensionResponse =
                    client.doMakeFidoSignExtension(authAuthToken, client.mTicketInfo);
            if (makeFidoSignExtensionResponse == null ||
                makeFidoSignExtensionResponse.getTlvStatusCode().getStatusCode() != 0) {
                // setMakeFidoSignExtensionResult is skipped on this path, so these two fields are
                // set here for the recovery state, which reads them back through message 267.
                client.mSessionAuthnrType = AuthenticatorType.stringValueOf(selectedAuthenticator);
                client.mAuthAuthToken = authAuthToken;
                client.changeState(new ServerEncryptCertificatesRecoveryState(client));
                return;
            }

            // Must run before ServerAuthState is entered, because its onEnter reads the session
            // type, extension and signature set here.
            client.setMakeFidoSignExtensionResult(selectedAuthenticator,
                    authAuthToken, makeFidoSignExtensionResponse);
            client.changeState(new ServerAuthState(client));
        }
    }

    private static class ServerAuthState extends State {
        private ServerAuthState(TicketAuthenticate client) {
            super(client);
        }

        /**
         * Sends the service user id, the authenticator type as an integer, and the signed
         * extension and its signature Base64-encoded. The reply is posted as message 259, or as
         * 260 on a network error.
         */
        @Override
        protected void onEnter() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            TicketOperationArgs args = client.getOperationArgs();
            AuthRequest authRequest = AuthRequest.newBuilder(args.getSvcUserId(),
                    AuthenticatorType.integerValueOf(client.mSessionAuthnrType),
                    Encoding.Base64.encode(client.mSessionAuthenticateExtension),
                    Encoding.Base64.encode(client.mSessionAuthenticateExtensionSignature))
                    .setSvcEventId(args.getSvcEventId())
                    .build();
            client.sendServerRequest(SvcNetworkOperationTypes.TICKET_AUTH, authRequest.toJson(),
                    new MyAuthServerResponseListener(client));
        }

        @Override
        protected void onServerComplete(String res) {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            try {
                // The parsed response is kept on the client because
                // ServerSignCertificatesRecoveryState verifies it again after recovery.
                client.mAuthResponse = AuthResponse.fromJson(res);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.w(TAG, "invalid AuthResponse : " + e.getMessage());
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            PSLog.v(TAG, "authResponse = " + client.mAuthResponse);

            byte[] sig = Encoding.Base64.decode(client.mAuthResponse.getSignatureResult());
            // The signature arrives Base64-encoded and is decoded, while the pass ticket string is
            // verified as its UTF-8 bytes.
            byte[] ticket = client.mAuthResponse.getPassTicket().getBytes(Charset.forName("UTF-8"));
            byte[] omp;
            try {
                // Packs the policy as three 4-byte ints and then two 8-byte longs in little-endian
                // order: 3×4 + 2×8 = 28 bytes. That exactly fills the buffer, so the copy up to
                // position() yields all 28 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(28);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                OfflineModePolicy offlineModePolicy = client.mAuthResponse.getOfflineModePolicy();
                buffer.putInt(offlineModePolicy.getVersion());
                buffer.putInt(offlineModePolicy.getPolicyType());
                buffer.putInt(offlineModePolicy.getCount());
                buffer.putLong(offlineModePolicy.getIssuedMillis());
                buffer.putLong(offlineModePolicy.getExpiredMillis());
                omp = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
            } catch (NullPointerException | BufferOverflowException e) {
                PSLog.w(TAG, "invalid omp : " + e.getMessage());
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            TicketOperationArgs args = client.getOperationArgs();
            TicketTaOperation ticketOperation = new TicketTaOperation();
            TlvFidoVerifyPassTicketResponse verifyFidoPassTicketResponse =
                    ticketOperation.verifyFidoPassTicket(client.getSessionSamsungEventId(),
                            args, client.mAuthAuthToken, client.mSessionChallenge,
                            sig, ticket,
                            SettingStorage.getServerCertForTicketSign(),
                            SettingStorage.getServiceRootCertForTicketSign(), omp);
            // A failed verification is not final. The state moves to sign-certificate recovery,
            // which verifies the same response again once certificates are refreshed.
            if (verifyFidoPassTicketResponse == null ||
                    verifyFidoPassTicketResponse.getTlvStatusCode().getStatusCode() != 0) {
                client.changeState(new ServerSignCertificatesRecoveryState(client));
                return;
            }

            // Key for the row to update: app id, caller id, service user id and the session
            // authenticator type. As in getTicketInfo, anything other than exactly one match
            // counts as not found.
            TicketInfo ticketInfo = new TicketInfo(args.getAppId(), args.getCallerId(),
                    args.getSvcUserId(), client.mSessionAuthnrType);
            try {
                List<Object> tmp = DBOperations.getDatabase(DBOperations.TICKET_INFO).search(client.getContext(), ticketInfo);
                if (1 == tmp.size()) {
                    ticketInfo = (TicketInfo)tmp.get(0);
                } else {
                    ticketInfo = null;
                }
            } catch (Exception e) {
                PSLog.e(TAG, "Exception : " + e.getMessage());
                ticketInfo = null;
            }
            if (ticketInfo == null) {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            // The stored handle is the Base64 of the verified ticket returned by the ticket
            // operation; TicketConsumeState later decodes and consumes it.
            ticketInfo.setTicketHandle(Encoding.Base64.encode(verifyFidoPassTicketResponse.getTlvFidoPassVerifyTicket().
                    getFidoPassVerifyTicket()));
            if (!DBOperations.getDatabase(DBOperations.TICKET_INFO).update(client.getContext(), ticketInfo)) {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            // Status 0 with event 770, the same id getResultEventId returns.
            TicketServiceResultArgs.Builder builder =
                    client.getDefaultResultArgsBuilder(0, 770);
            builder.setTicket(client.mAuthResponse.getPassTicket());
            client.sendResult(builder.build());

            client.changeState(new TerminalState(client));
        }
    }

    /**
     * Entered when building the signed extension failed. It requests certificates, and on success
     * message 267 calls the retry below with the saved authenticator and token.
     */
    private static class ServerEncryptCertificatesRecoveryState extends State {
        private ServerEncryptCertificatesRecoveryState(TicketAuthenticate client) {
            super(client);
        }

        @Override
        void onEncryptCertsRecoveryComplete(int selectedAuthenticator, byte[] authAuthToken) {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            TlvFidoMakeSignExtensionResponse makeFidoSignExtensionResponse =
                    client.doMakeFidoSignExtension(authAuthToken, client.mTicketInfo);
            if (makeFidoSignExtensionResponse == null ||
                makeFidoSignExtensionResponse.getTlvStatusCode().getStatusCode() != 0) {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            client.setMakeFidoSignExtensionResult(selectedAuthenticator,
                    authAuthToken, makeFidoSignExtensionResponse);
            client.changeState(new ServerAuthState(client));
        }

        @Override
        void onEnter() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            client.sendCertsForEncryptRequest(
                    new MyEncryptCertificatesRecoveryTransactionCallback(client));
        }
    }

    /**
     * Entered when ticket verification failed. It requests certificates, and message 266 then
     * repeats the verification with the response already held in mAuthResponse.
     */
    private static class ServerSignCertificatesRecoveryState extends State {
        private ServerSignCertificatesRecoveryState(TicketAuthenticate client) {
            super(client);
        }

        @Override
        void onEnter() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            // On success the callback posts 266; on error it posts 260 with the error code.
            client.sendTransactionRequestForCertificatesRecovery(
                    30,
                    new MySignCertificatesRecoveryTransactionCallback(client));
        }

        @Override
        void onSignCertsRecoveryComplete() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            byte[] sig = Encoding.Base64.decode(client.mAuthResponse.getSignatureResult());
            byte[] ticket = client.mAuthResponse.getPassTicket().getBytes(Charset.forName("UTF-8"));
            byte[] omp;
            try {
                ByteBuffer buffer = ByteBuffer.allocate(28);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                OfflineModePolicy offlineModePolicy = client.mAuthResponse.getOfflineModePolicy();
                buffer.putInt(offlineModePolicy.getVersion());
                buffer.putInt(offlineModePolicy.getPolicyType());
                buffer.putInt(offlineModePolicy.getCount());
                buffer.putLong(offlineModePolicy.getIssuedMillis());
                buffer.putLong(offlineModePolicy.getExpiredMillis());
                omp = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
            } catch (NullPointerException | BufferOverflowException e) {
                PSLog.w(TAG, "invalid omp : " + e.getMessage());
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            TicketOperationArgs args = client.getOperationArgs();
            TicketTaOperation ticketOperation = new TicketTaOperation();
            TlvFidoVerifyPassTicketResponse verifyFidoPassTicketResponse =
                ticketOperation.verifyFidoPassTicket(client.getSessionSamsungEventId(),
                        args, client.mAuthAuthToken, client.mSessionChallenge,
                        sig, ticket,
                        SettingStorage.getServerCertForTicketSign(),
                        SettingStorage.getServiceRootCertForTicketSign(), omp);
            if (verifyFidoPassTicketResponse == null ||
                verifyFidoPassTicketResponse.getTlvStatusCode().getStatusCode() != 0) {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            TicketInfo ticketInfo = new TicketInfo(args.getAppId(), args.getCallerId(),
                    args.getSvcUserId(), client.mSessionAuthnrType);
            try {
                List<Object> tmp = DBOperations.getDatabase(DBOperations.TICKET_INFO).search(client.getContext(), ticketInfo);
                if (1 == tmp.size()) {
                    ticketInfo = (TicketInfo) tmp.get(0);
                } else {
                    ticketInfo = null;
                }
            } catch (Exception e) {
                PSLog.e(TAG, "Exception : " + e.getMessage());
                ticketInfo = null;
            }
            if (ticketInfo == null) {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            ticketInfo.setTicketHandle(Encoding.Base64.encode(verifyFidoPassTicketResponse.getTlvFidoPassVerifyTicket().
                    getFidoPassVerifyTicket()));
            if (!DBOperations.getDatabase(DBOperations.TICKET_INFO).update(client.getContext(), ticketInfo)) {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
                return;
            }

            TicketServiceResultArgs.Builder builder =
                    client.getDefaultResultArgsBuilder(0, 770);
            builder.setTicket(client.mAuthResponse.getPassTicket());
            client.sendResult(builder.build());

            client.changeState(new TerminalState(client));
        }
    }

    /**
     * Fallback after the server transaction fails. It tries to consume a stored ticket for every
     * FIDO authenticator type and continues to FidoState if at least one succeeds.
     */
    private static class TicketConsumeState extends State {
        private TicketConsumeState(TicketAuthenticate client) {
            super(client);
        }

        @Override
        protected void onEnter() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            boolean result = false;

            // The loop does not stop at the first success; every type with a stored handle is
            // consumed and its row updated.
            for (String fidoAuthenticatorType : AuthenticatorType.getFidoAuthenticator()) {
                TicketOperationArgs args = client.getOperationArgs();
                TicketInfo ticketInfo = new TicketInfo(args.getAppId(), args.getCallerId(),
                                                       args.getSvcUserId(), fidoAuthenticatorType);
                try {
                    List<Object> tmp = DBOperations.getDatabase(DBOperations.TICKET_INFO).search(client.getContext(),
                            ticketInfo);
                    if (1 == tmp.size()) {
                        ticketInfo = (TicketInfo) tmp.get(0);
                    } else {
                        ticketInfo = null;
                    }
                } catch (Exception e) {
                    PSLog.e(TAG, "Exception : " + e.getMessage());
                    ticketInfo = null;
                }
                // Rows that are missing, duplicated or hold no handle are skipped.
                if (ticketInfo == null || ticketInfo.getTicketHandle() == null ||
                        ticketInfo.getTicketHandle().length() == 0) {
                    continue;
                }

                TicketTaOperation ticketOperation = new TicketTaOperation();
                byte[] cachedTicket = Encoding.Base64.decode(ticketInfo.getTicketHandle());
                TlvFidoConsumePassTicketResponse consumeFidoTicketResponse =
                        ticketOperation.consumeFidoPassTicket(cachedTicket,
                                client.getOperationArgs());
                // A null response leaves the stored handle unchanged.
                if (consumeFidoTicketResponse == null) {
                    continue;
                }
                // If consuming the ticket fails..
                if (consumeFidoTicketResponse.getTlvStatusCode().getStatusCode()
                        != 0) {
                    // ..with status 2, the stored ticket handle is cleared.
                    if (2 ==
                            consumeFidoTicketResponse.getTlvStatusCode().getStatusCode()) {
                        // Clearing the handle makes later consume attempts skip this row. A failed
                        // update is only logged.
                        ticketInfo.setTicketHandle(null);
                        if (!DBOperations.getDatabase(DBOperations.TICKET_INFO).update(client.getContext(),
                                ticketInfo)) {
                            PSLog.e(TAG, "uti failed");
                        }
                    }
                    continue;
                }
                // Update ticket
                ticketInfo.setTicketHandle(Encoding.Base64.encode(consumeFidoTicketResponse
                        .getTlvFidoPassVerifyTicket().getFidoPassVerifyTicket()));
                // Only a successful database update counts. For example, with two types where the
                // first consume succeeds and the second has no handle, result is true and FIDO
                // runs.
                if (DBOperations.getDatabase(DBOperations.TICKET_INFO).update(client.getContext(), ticketInfo)) {
                    result = true;
                }
            }

            if (result) {
                // The FIDO step runs the same way as after a successful server transaction.
                client.changeState(new FidoState(client));
            } else {
                client.sendErrorResult(255);
                client.changeState(new TerminalState(client));
            }
        }
    }

    /**
     * Final state, entered from every success and failure path.
     */
    private static class TerminalState extends State {
        private TerminalState(TicketAuthenticate client) {
            super(client);
        }

        @Override
        protected void onEnter() {
            TicketAuthenticate client = getClient();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            // Removes the pending timeout so it cannot report a second error after the result has
            // been sent.
            client.getEventHandler().removeMessages(264);
            // quitSafely lets messages already due be handled and then stops the looper, so no
            // further events reach the states.
            client.getEventHandlerThread().quitSafely();

            PSLog.i(TAG, "[1][3]");
        }
    }

    /**
     * Turns network callbacks into handler messages so onServerComplete runs on the event handler
     * thread. A result is wrapped in a one-element list as message 259, and an error becomes
     * message 260.
     */
    private static final class MyAuthServerResponseListener implements NetworkOperationResponseListener {
        private final WeakReference<TicketAuthenticate> mClient;

        private MyAuthServerResponseListener(TicketAuthenticate client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onError(int errorCode) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onError");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            client.getEventHandler().obtainMessage(260, Integer.valueOf(errorCode)).sendToTarget();
        }

        @Override
        public void onResult(String response) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onResult");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "client is null");
                return;
            }

            List<Object> arguments = new ArrayList<>();
            arguments.add(response);
            client.getEventHandler().obtainMessage(259, arguments).sendToTarget();
        }
    }

    /**
     * Reports the outcome of the server transaction started by ServerTransactionState.
     */
    private static final class MyTransactionCallback implements TransactionCallback {
        private WeakReference<TicketAuthenticate> mClient;

        private MyTransactionCallback(TicketAuthenticate client) {
            this.mClient = new WeakReference<>(client);
        }

        public void onComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            client.getEventHandler().obtainMessage(263).sendToTarget();
        }

        public void onError(int errorCode) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onError");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            // A failed transaction falls back to consuming a stored ticket
            client.getEventHandler().obtainMessage(265).sendToTarget();
        }
    }

    private static final class MyProvisionCallback implements ProvisionCallback {
        private WeakReference<TicketAuthenticate> mClient;

        private MyProvisionCallback(TicketAuthenticate client) {
            this.mClient = new WeakReference<>(client);
        }

        public void onComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            // Carries the next state as the message object. Case 261 applies it only if the
            // operation has not already reached TerminalState, so a provision result that arrives
            // after a timeout or cancel does not restart the flow.
            client.getEventHandler().obtainMessage(261,
                    new ServerTransactionState(client)).sendToTarget();
        }

        public void onError(int errorCode) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onError");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            client.getEventHandler().obtainMessage(260, Integer.valueOf(errorCode)).sendToTarget();
        }
    }

    /**
     * Packs the selected authenticator and token into a two-element list, in the order case 262
     * unpacks them.
     */
    private static final class MyFidoCallback implements FidoCallback {
        private WeakReference<TicketAuthenticate> mClient;

        private MyFidoCallback(TicketAuthenticate client) {
            this.mClient = new WeakReference<>(client);
        }

        public void onComplete(int selectedAuthenticator, byte[] authAuthToken) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            List<Object> arguments = new ArrayList<>();
            arguments.add(selectedAuthenticator);
            arguments.add(authAuthToken);
            client.getEventHandler().obtainMessage(262, arguments).sendToTarget();
        }

        public void onError(int errorCode) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onError");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            client.getEventHandler().obtainMessage(260, Integer.valueOf(errorCode)).sendToTarget();
        }
    }

    /**
     * Every state hook runs inside handleMessage, so all state changes and session fields are
     * driven from this handler's looper thread.
     */
    private final class EventHandler extends Handler {
        private EventHandler(Looper looper) {
            super(looper);

            // The main looper is rejected, so state work never runs on the main thread.
            if (looper == Looper.getMainLooper()) {
                throw new IllegalStateException("invalid looper");
            }
        }

        /**
         * Maps message codes either to hooks of the current state or to direct transitions. An
         * unknown code throws and is handled like any other failure.
         */
        private void doHandleMessage(TicketAuthenticate client, Message msg) {
            switch (msg.what) {
                case 257: { // provision
                    client.mCurrentState.onProvision();
                    break;
                }
                case 263: { // start FIDO
                    client.changeState(new FidoState(client));
                    break;
                }
                case 262: { // FIDO complete
                    List<Object> arguments = (List<Object>) msg.obj;
                    // The order must match MyFidoCallback: the Integer authenticator at index 0
                    // and the token at index 1.
                    client.mCurrentState.onFidoComplete((Integer)arguments.get(0),
                            (byte[]) arguments.get(1));
                    break;
                }
                case 259: { // server response
                    List<Object> arguments = (List<Object>) msg.obj;
                    String response = (String) arguments.get(0);
                    client.mCurrentState.onServerComplete(response);
                    break;
                }
                case 267: { // encrypt certificates recovered
                    // The retry uses the authenticator and token saved in FidoState before
                    // recovery began.
                    client.mCurrentState.onEncryptCertsRecoveryComplete(
                            AuthenticatorType.integerValueOf(client.mSessionAuthnrType),
                            client.mAuthAuthToken);
                    break;
                }
                case 266: { // sign certificates recovered
                    client.mCurrentState.onSignCertsRecoveryComplete();
                    break;
                }
                case 261: { // next state
                    if (!(client.mCurrentState instanceof TerminalState)) {
                        client.changeState((State) msg.obj);
                    }
                    break;
                }
                case 258: { // cancel
                    client.mCurrentState.onCancel();
                    break;
                }
                case 260: { // error
                    // The object is the Integer error code posted by a callback; it is unboxed for
                    // sendErrorResult.
                    client.sendErrorResult((Integer) msg.obj);
                    client.changeState(new TerminalState(client));
                    break;
                }
                case 264: { // timeout
                    PSLog.i(TAG, "[2][1]");
                    client.sendErrorResult(255);
                    client.changeState(new TerminalState(client));
                    break;
                }
                case 265: { // consume stored ticket
                    client.changeState(new TicketConsumeState(client));
                    break;
                }
                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            CommonLog.v(TAG, "handleMessage : " + msg.what);
            TicketAuthenticate client = TicketAuthenticate.this;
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
     * Posts 267 on success so the encrypt recovery state retries the signed extension; errors post
     * 260.
     */
    private static final class MyEncryptCertificatesRecoveryTransactionCallback implements TransactionCallback {
        WeakReference<TicketAuthenticate> mClient;

        private MyEncryptCertificatesRecoveryTransactionCallback(TicketAuthenticate client) {
            mClient = new WeakReference<>(client);
        }

        public void onComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            client.getEventHandler().obtainMessage(267).sendToTarget();
        }

        public void onError(int errorCode) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onError");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            // errorCode is autoboxed to Integer here, and case 260 casts it back.
            client.getEventHandler().obtainMessage(260, errorCode).sendToTarget();
        }
    }

    /**
     * Posts 266 on success so the sign recovery state runs verification again; errors post 260.
     */
    private static final class MySignCertificatesRecoveryTransactionCallback implements TransactionCallback {
        WeakReference<TicketAuthenticate> mClient;

        private MySignCertificatesRecoveryTransactionCallback(TicketAuthenticate client) {
            mClient = new WeakReference<>(client);
        }

        public void onComplete() {
            PSLog.v(TAG, getClass().getSimpleName() + " : onComplete");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            client.getEventHandler().obtainMessage(266).sendToTarget();
        }

        public void onError(int errorCode) {
            PSLog.v(TAG, getClass().getSimpleName() + " : onError");
            TicketAuthenticate client = mClient.get();
            if (client == null) {
                PSLog.e(TAG, "handleMessage : mClient is null");
                return;
            }

            client.getEventHandler().obtainMessage(260, errorCode).sendToTarget();
        }
    }

    /**
     * Changed only through changeState, and read by doHandleMessage to dispatch each event.
     */
    private State mCurrentState = null;
    /**
     * Row loaded in FidoState whose key handle the signed extension uses; the encrypt recovery
     * retry reuses it.
     */
    private TicketInfo mTicketInfo;
    /**
     * Token from the FIDO step. It is passed again to ticket verification and to the encrypt
     * recovery retry.
     */
    private byte[] mAuthAuthToken = null;
    /**
     * Parsed auth reply, kept so sign-certificate recovery can verify it a second time without a
     * new request.
     */
    private AuthResponse mAuthResponse;
    /**
     * Authenticator type in string form; integerValueOf converts it back for the auth request and
     * the recovery retry.
     */
    private String mSessionAuthnrType = null;
    /**
     * Challenge from the signed-extension response, passed to ticket verification.
     */
    private byte[] mSessionChallenge = null;
    /**
     * Encoded signed-extension data and, below, its signature; both are sent Base64-encoded in the
     * auth request.
     */
    private byte[] mSessionAuthenticateExtension = null;
    private byte[] mSessionAuthenticateExtensionSignature = null;

    TicketAuthenticate(TicketOperationArgs args) {
        super(args);
        PSLog.v(TAG, "TicketAuthenticate");
        // Only records the initial state; nothing is sent until start() posts the provision
        // message.
        changeState(new ProvisionState(this));
    }

    @Override
    public void cancel() {
        PSLog.v(TAG, "cancel");

        // Posted rather than run directly so a cancel is handled on the event thread, in order
        // with other events.
        getEventHandler().obtainMessage(258).sendToTarget();
    }

    @Override
    protected Handler createHandler(Looper looper) {
        PSLog.v(TAG, "createHandler");
        return new EventHandler(looper);
    }

    /**
     * Same event id the success paths pass to getDefaultResultArgsBuilder.
     */
    @Override
    protected int getResultEventId() {
        return 770;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void setOperationTimeout() {
        if (getEventHandler() == null) {
            throw new IllegalStateException("eh is required");
        }

        // Posts message 264 after TIME_OUT. TerminalState removes it, so it fires only if the
        // operation has not ended within two minutes.
        getEventHandler().sendEmptyMessageDelayed(264, TIME_OUT);
    }

    @Override
    public void start() {
        PSLog.i(TAG, "[1][1]");

        PSLog.v(TAG, "start");
        // ProvisionState.onProvision handles this; posting it makes provisioning start on the
        // event thread.
        getEventHandler().obtainMessage(257).sendToTarget();
    }

    /**
     * Calls onExit on the old state, then onEnter on the new one. mCurrentState is assigned before
     * onEnter, so when a state calls changeState from its own onEnter (as TicketConsumeState
     * does), that nested call exits the right state. The lock is reentrant, so the nesting does
     * not block.
     */
    private synchronized void changeState(State nextState) {
        PSLog.v(TAG, "Change State : " +
                (mCurrentState == null ? "Start" : mCurrentState.getClass().getSimpleName()) +
                " --> " + nextState.getClass().getSimpleName());
        if (mCurrentState != null) {
            mCurrentState.onExit();
        }
        mCurrentState = nextState;
        mCurrentState.onEnter();
    }

    /**
     * Returns the single stored row for this app, caller, user and authenticator. Zero rows,
     * several rows or a search exception all give null.
     */
    private TicketInfo getTicketInfo(int selectedAuthenticator) {
        TicketOperationArgs args = getOperationArgs();
        TicketInfo ticketInfo = new TicketInfo(args.getAppId(), args.getCallerId(), args.getSvcUserId(),
                AuthenticatorType.stringValueOf(selectedAuthenticator));
        try {
            List<Object> tmp = DBOperations.getDatabase(DBOperations.TICKET_INFO).search(getContext(), ticketInfo);
            if (1 == tmp.size()) {
                ticketInfo = (TicketInfo) tmp.get(0);
            } else {
                ticketInfo = null;
            }
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            ticketInfo = null;
        }

        return ticketInfo;
    }

    /**
     * ticketInfo must be non-null. Its key handle, the encrypt certificates from settings and the
     * session event id are passed to the ticket operation.
     */
    private TlvFidoMakeSignExtensionResponse doMakeFidoSignExtension(
            final byte[] authAuthToken, final TicketInfo ticketInfo) {
        TicketOperationArgs args = getOperationArgs();
        TicketTaOperation ticketOperation = new TicketTaOperation();
        return ticketOperation.makeFidoSignExtension(getSessionSamsungEventId(), args, authAuthToken,
                ticketInfo.getKeyHandle(),
                SettingStorage.getServerCertForTicketEncrypt(),
                SettingStorage.getServiceRootCertForTicketEncrypt());
    }

    /**
     * Copies the challenge, the encoded signed-extension data and the signature out of the
     * response. The auth request and verification read them from these fields, so this must run
     * before ServerAuthState is entered.
     */
    private void setMakeFidoSignExtensionResult(
            final int selectedAuthenticator,
            final byte[] authAuthToken,
            final TlvFidoMakeSignExtensionResponse response) {
        this.mSessionAuthnrType = AuthenticatorType.stringValueOf(selectedAuthenticator);
        this.mAuthAuthToken = authAuthToken;
        this.mSessionChallenge = response.getTlvFidoChallenge().getFidoChallenge();
        this.mSessionAuthenticateExtension =
                response.getTlvFidoSignSignedExtensionData().encode();
        this.mSessionAuthenticateExtensionSignature = response.getTlvSignature().getSignature();
    }
}
