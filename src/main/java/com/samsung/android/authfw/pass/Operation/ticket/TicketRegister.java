/*
 * Runs one ticket registration as a message-driven state machine on a non-main event thread. The
 * steps are provisioning, a server transaction, a FIDO ticket request, a TA call that builds a
 * register extension, a bind request to the server, TA verification of the returned pass ticket,
 * and storage of a ticket record. Every async callback holds the operation weakly and only posts a
 * message, and EventHandler passes each message to the current State, whose unimplemented event
 * hooks throw so that an event arriving in the wrong state becomes an error. Session fields filled
 * after the FIDO step are read by later states. A failed extension build refreshes encrypt
 * certificates and retries once, and a failed verification refreshes sign certificates and
 * verifies once more. Success, errors, cancel and timeout all end in TerminalState.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeRegisterExtensionResponse;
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

class TicketRegister extends TicketUafOperation {
	private static final String TAG = TicketRegister.class.getSimpleName();
	/**
	 * Operation timeout in milliseconds: 120 * 1000 = 120000, two minutes after
	 * setOperationTimeout posts message 264.
	 */
	private static final long TIME_OUT = 120 * 1000L;

	/**
	 * Active state; EventHandler routes every message to it, and only changeState replaces it.
	 */
	private State mCurrentState = null;
	/**
	 * Auth token from the FIDO step, kept for the TA pass-ticket verification and for rebuilding
	 * the extension after encrypt certificate recovery.
	 */
	private byte[] mAuthAuthToken = null;
	/**
	 * Authenticator type in its string form; AuthenticatorType.integerValueOf converts it back for
	 * the bind request and for the 267 retry.
	 */
	private String mSessionAuthnrType = null;
	/**
	 * These certificate, challenge, key handle and extension fields are all set together by
	 * setMakeFidoRegisterExtensionResult before ServerBindState is entered; the bind request, the
	 * verification and the stored ticket read them.
	 */
	private byte[] mSessionDrkCertificate = null;
	private byte[] mSessionUserCertificate = null;
	private byte[] mSessionChallenge = null;
	private byte[] mSessionRegisterExtensionKeyHandle = null;
	private byte[] mSessionRegisterExtension = null;
	private byte[] mSessionRegisterExtensionSignature = null;
	/**
	 * Parsed bind reply, kept so ServerSignCertificatesRecoveryState can verify the same pass
	 * ticket again without sending another bind request.
	 */
	private BindResponse mBindResponse;

	TicketRegister(TicketOperationArgs args) {
		super(args);
		PSLog.v(TAG, "TicketRegister");
		// ProvisionState does nothing on entry, so the flow only begins when start posts 257.
		changeState(new ProvisionState(this));
	}

	/**
	 * Called on the handler's thread; MyProvisionCallback posts message 261 rather than calling
	 * this directly. The old state always exits before the new one enters.
	 */
	private synchronized void changeState(State newState) {
		PSLog.v(TAG, "Change State : "
				+ (mCurrentState == null ? "Start" : mCurrentState.getClass()
						.getSimpleName()) + " --> "
				+ newState.getClass().getSimpleName());
		// Null only on the first transition, made from the constructor.
		if (mCurrentState != null) {
			mCurrentState.onExit();
		}
		mCurrentState = newState;
		mCurrentState.onEnter();
	}

	/**
	 * Builds the register extension in the TA from the FIDO auth token and the stored encrypt
	 * server and root certificates; callers treat a null response or a nonzero status code as
	 * failure.
	 */
	private TlvFidoMakeRegisterExtensionResponse doMakeFidoRegisterExtension(
			byte[] authToken) {
		TicketTaOperation taOp = new TicketTaOperation();
		TicketOperationArgs operationArgs = getOperationArgs();
		return taOp.makeFidoRegisterExtension(operationArgs.getContext(),
				getSessionSamsungEventId(), operationArgs, authToken,
				SettingStorage.getServerCertForTicketEncrypt(),
				SettingStorage.getServiceRootCertForTicketEncrypt());
	}

	/**
	 * The certificate list must hold at least two entries, user certificate first and DRK second;
	 * fewer throws IndexOutOfBoundsException, which handleMessage turns into error 255 and
	 * TerminalState.
	 */
	private void setMakeFidoRegisterExtensionResult(int authnrType,
			byte[] authToken, TlvFidoMakeRegisterExtensionResponse response) {
		mSessionAuthnrType = AuthenticatorType.stringValueOf(authnrType);
		mAuthAuthToken = authToken;
		List<TlvCertificate> certs = response.getTlvCertificates();
		mSessionUserCertificate = certs.get(0).encode();
		mSessionDrkCertificate = certs.get(1).encode();
		mSessionChallenge = response.getTlvFidoChallenge().getFidoChallenge();
		mSessionRegisterExtension = response.getTlvFidoRegisterSignedExtensionData()
				.encode();
		mSessionRegisterExtensionSignature = response.getTlvSignature()
				.getSignature();
		mSessionRegisterExtensionKeyHandle = response
				.getTlvFidoExtensionKeyHandle().getFidoExtensionKeyHandle();
	}

	/**
	 * Builds the record from app id, caller id, service user id and authenticator type plus the
	 * Base64 key handle; the insert's boolean is returned, and false makes both callers report
	 * error 255.
	 */
	private boolean storeTicketInfo() {
		TicketOperationArgs operationArgs = getOperationArgs();
		TicketInfo ticketInfo = new TicketInfo(operationArgs.getAppId(),
				operationArgs.getCallerId(), operationArgs.getSvcUserId(),
				mSessionAuthnrType);

		ticketInfo.setKeyHandle(Encoding.Base64.encode(mSessionRegisterExtensionKeyHandle));
		
		return DBOperations.getDatabase(DBOperations.TICKET_INFO).insert(getContext(),
				ticketInfo);

	}

	@Override
	public void cancel() {
		PSLog.v(TAG, "cancel");

		// Posting 258 serializes cancellation with other events on the handler; no state overrides
		// onCancel, so every state answers with error 255 and TerminalState.
		getEventHandler()
				.obtainMessage(258)
				.sendToTarget();
	}

	@Override
	protected Handler createHandler(Looper looper) {
		PSLog.v(TAG, "createHandler");
		return new EventHandler(looper);
	}

	@Override
	protected int getResultEventId() {
		// Matches the event id used for the success result built in the verification states.
		return 514;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void setOperationTimeout() {
		// The timeout is a delayed message on the event handler, so the handler must already
		// exist.
		if (getEventHandler() == null) {
			throw new IllegalStateException("eh is required");
		}
		// Fires 264 after 120000 ms unless TerminalState removes it first; handleMessage then
		// sends error 255 and ends the operation.
		getEventHandler().sendEmptyMessageDelayed(
				264, TIME_OUT);
	}

	@Override
	public void start() {
		PSLog.i(TAG, "[1][1]");
		
		PSLog.v(TAG, "start");
		// 257 calls onProvision, which only ProvisionState implements; in any other state it
		// throws and ends the operation with error 255.
		getEventHandler().obtainMessage(257)
				.sendToTarget();
	}

	private final class EventHandler extends Handler {
		private EventHandler(Looper looper) {
			super(looper);
			// Rejecting the main looper keeps the synchronous TA calls and the database insert
			// made during message handling off the main thread.
			if (looper == Looper.getMainLooper()) {
				throw new IllegalStateException("invalid looper");
			}
		}

		/**
		 * Callback results go to the current state's hook, while 260, 264 and 261 are acted on
		 * here whatever the state is.
		 */
		private void doHandleMessage(TicketRegister op, Message msg) {
			switch (msg.what) {
			case 257:
				op.mCurrentState.onProvision();
				break;
			case 262: {
				// 262 carries [Integer authenticator type, byte[] auth token] as built by
				// MyFidoCallback.
				ArrayList<Object> resultList = (ArrayList<Object>) msg.obj;
				op.mCurrentState.onFidoComplete(
						(Integer) resultList.get(0),
						(byte[]) resultList.get(1));
			}
				break;
			case 263:
				// 263 comes from MyTransactionCallback once the server transaction completes.
				op.changeState(new FidoState(op));
				break;
			case 259: {
				// 259 carries a one-element list holding the raw bind response string.
				ArrayList<Object> resultList = (ArrayList<Object>) msg.obj;
				op.mCurrentState.onServerComplete((String) resultList.get(0));
			}
				break;
			case 260:
				// 260 carries the Integer error code from a callback's onError; that code is
				// reported before the operation ends.
				op.sendErrorResult((Integer) msg.obj);
				op.changeState(new TerminalState(op));
				break;
			case 258:
				op.mCurrentState.onCancel();
				break;
			case 264:
				PSLog.i(TAG, "[2][1]");				
				op.sendErrorResult(255);
				op.changeState(new TerminalState(op));
				break;
			case 261:
				// A provision success arriving after cancel, timeout or an error must not restart
				// the flow, so the switch is skipped once terminal.
				if (!(op.mCurrentState instanceof TerminalState)) {
					op.changeState((State) msg.obj);
				}
				break;
				
			case 266:
				op.mCurrentState.onSignCertsRecoveryComplete();
				break;

			case 267:
				// The encrypt recovery callback carries no data, so the type and token that
				// FidoState saved are replayed from the session fields.
				op.mCurrentState.onEncryptCertsRecoveryComplete(
						AuthenticatorType.integerValueOf(op.mSessionAuthnrType), 
						op.mAuthAuthToken);
				break;
			default:
				// Unknown codes throw and are caught in handleMessage like any other failure.
				throw new UnsupportedOperationException();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			CommonLog.v(TAG, "handleMessage : " + msg.what);
			TicketRegister op = TicketRegister.this;
			// Any RuntimeException, including the UnsupportedOperationException a State throws for
			// an event it does not handle, becomes error 255 and TerminalState; for example, a 259
			// reaching FidoState ends the operation this way.
			try {
				doHandleMessage(op, msg);
			} catch (RuntimeException e) {
				CommonLog.w(
						TAG,
						"handleMessage failed: " + msg.what + ", "
								+ e.getMessage());
				op.sendErrorResult(255);
				op.changeState(new TerminalState(op));
			}
		}
	}

	/**
	 * Like every callback below, it holds the operation weakly and only posts messages, so state
	 * changes happen on the event thread; if the operation is gone, the result is logged and
	 * dropped.
	 */
	private static final class MyFidoCallback implements FidoCallback {
		private WeakReference<TicketRegister> mClient;

		private MyFidoCallback(TicketRegister client) {
			mClient = new WeakReference<TicketRegister>(client);
		}
		
		@Override
		public void onComplete(int authnrType, byte[] authToken) {
			PSLog.v(TAG,getClass().getSimpleName() + " : onComplete");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				ArrayList<Object> resultList = new ArrayList<>();
				resultList.add(authnrType);
				resultList.add(authToken);
				
				client.getEventHandler().obtainMessage(
						262, resultList).sendToTarget();
			}
		}

		@Override
		public void onError(int errorCode) {
			PSLog.v(TAG,getClass().getSimpleName() + " : onError");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						260, errorCode)
						.sendToTarget();
			}
		}
	}

	/**
	 * Posts 267 on success; errors become 260 like every other callback.
	 */
	private static final class MyEncryptCertificatesRecoveryTransactionCallback implements
			TransactionCallback {
		WeakReference<TicketRegister> mClient;
		
		private MyEncryptCertificatesRecoveryTransactionCallback(
				TicketRegister client) {
			mClient = new WeakReference<TicketRegister>(client);
		}

		@Override
		public void onComplete() {
			PSLog.v(TAG,getClass().getSimpleName() + " : onComplete");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						267).sendToTarget();
			}
		}

		@Override
		public void onError(int errorCode) {
			PSLog.v(TAG,getClass().getSimpleName() + " : onError");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						260, errorCode)
						.sendToTarget();
			}
		}
	}
	
	/**
	 * Posts 266 on success so ServerSignCertificatesRecoveryState can verify again.
	 */
	private static final class MySignCertificatesRecoveryTransactionCallback implements
			TransactionCallback {
		WeakReference<TicketRegister> mClient;
		
		private MySignCertificatesRecoveryTransactionCallback(
				TicketRegister client) {
			mClient = new WeakReference<TicketRegister>(client);
		}

		@Override
		public void onComplete() {
			PSLog.v(TAG,getClass().getSimpleName() + " : onComplete");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						266).sendToTarget();
			}
		}

		@Override
		public void onError(int errorCode) {
			PSLog.v(TAG,getClass().getSimpleName() + " : onError");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						260, errorCode)
						.sendToTarget();
			}
		}
	}
	
	/**
	 * Posts 263 on success, which moves ServerTransactionState on to FidoState.
	 */
	private static final class MyTransactionCallback implements
			TransactionCallback {
		WeakReference<TicketRegister> mClient;
		
		private MyTransactionCallback(
				TicketRegister client) {
			mClient = new WeakReference<TicketRegister>(client);
		}

		@Override
		public void onComplete() {
			PSLog.v(TAG,getClass().getSimpleName() + " : onComplete");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						263).sendToTarget();
			}
		}

		@Override
		public void onError(int errorCode) {
			PSLog.v(TAG,getClass().getSimpleName() + " : onError");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						260, errorCode)
						.sendToTarget();
			}
		}
	}
	
	/**
	 * On success posts 261 carrying a new ServerTransactionState instead of changing state on the
	 * callback's thread.
	 */
	private static final class MyProvisionCallback implements ProvisionCallback {
		private WeakReference<TicketRegister> mClient;

		private MyProvisionCallback(TicketRegister client) {
			mClient = new WeakReference<TicketRegister>(client);
		}
		
		@Override
		public void onComplete() {
			PSLog.v(TAG,getClass().getSimpleName() + " : onComplete");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						261, new ServerTransactionState(client)).sendToTarget();
			}
		}

		@Override
		public void onError(int errorCode) {
			PSLog.v(TAG,getClass().getSimpleName() + " : onError");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"handleMessage : mClient is null");
			} else {
				client.getEventHandler().obtainMessage(
						260, errorCode)
						.sendToTarget();
			}
		}
	}

	/**
	 * Wraps the bind response string in a list and posts 259 for ServerBindState; network errors
	 * become 260.
	 */
	private static final class MyBindServerResponseListener implements NetworkOperationResponseListener {
		private final WeakReference<TicketRegister> mClient;

		private MyBindServerResponseListener(TicketRegister client) {
			mClient = new WeakReference<TicketRegister>(client);
		}
		
		@Override
		public void onError(int errorCode) {
			PSLog.v(TAG,getClass().getSimpleName() + " : onError");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				client.getEventHandler().obtainMessage(
						260, errorCode)
						.sendToTarget();
			}
		}

		@Override
		public void onResult(String result) {
			PSLog.v(TAG,getClass().getSimpleName() + " : onResult");
			TicketRegister client = mClient.get();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				ArrayList<Object> resultParcel = new ArrayList<>();
				resultParcel.add(result);
				client.getEventHandler()
						.obtainMessage(259,
								resultParcel).sendToTarget();
			}
		}
	}

	/**
	 * Every event hook except onCancel, onEnter and onExit throws UnsupportedOperationException,
	 * so a subclass accepts only the events it overrides.
	 */
	private abstract static class State {
		private WeakReference<TicketRegister> mClient;

		private State(TicketRegister client) {
			mClient = new WeakReference<TicketRegister>(client);
		}

		TicketRegister getClient() {
			return mClient.get();
		}

		void onCancel() {
			PSLog.v(TAG, getClass().getSimpleName()
					+ " : onCancel");

			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				client.sendErrorResult(255);
				client.changeState(new TerminalState(client));
			}
		}
		
		void onEncryptCertsRecoveryComplete(int authnrType, byte[] authToken) {
			PSLog.v(TAG, getClass().getSimpleName()
					+ " : onEncryptCertsRecoveryComplete");

			throw new UnsupportedOperationException(
					"onEncryptCertsRecoveryComplete is not supported on "
							+ getClass().getSimpleName());
		}

		void onEnter() {
			PSLog.v(TAG, getClass().getSimpleName() + " : onEnter");
		}

		void onExit() {
			PSLog.v(TAG, getClass().getSimpleName() + " : onExit");
		}

		void onFidoComplete(int authnrType, byte[] authToken) {
			PSLog.v(TAG, getClass().getSimpleName()
					+ " : onFidoComplete");

			throw new UnsupportedOperationException("onFidoComplete is not supported on "
							+ getClass().getSimpleName());
		}

		void onProvision() {
			PSLog.v(TAG, getClass().getSimpleName() + " : onProvision");

			throw new UnsupportedOperationException("onProvision is not supported on "
							+ getClass().getSimpleName());
		}

		void onServerComplete(String serverResponse) {
			PSLog.v(TAG, getClass().getSimpleName()
					+ " : onServerComplete");

			throw new UnsupportedOperationException(
					"onServerComplete is not supported on "
							+ getClass().getSimpleName());
		}

		void onSignCertsRecoveryComplete() {
			PSLog.v(TAG, getClass().getSimpleName() + " : onSignCertsRecoveryComplete");

			throw new UnsupportedOperationException(
					"onSignCertsRecoveryComplete is not supported on "
							+ getClass().getSimpleName());
		}
	}

	/**
	 * Requests the FIDO ticket on entry; its result decides between ServerBindState and encrypt
	 * certificate recovery.
	 */
	private static class FidoState extends State {

		private FidoState(TicketRegister client) {
			super(client);
		}

		@Override
		void onEnter() {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				client.sendFidoTicketRequest(new MyFidoCallback(client));
				client.sendEvent(0, 513);
			}
		}

		@Override
		void onFidoComplete(int authnrType, byte[] authToken) {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				TlvFidoMakeRegisterExtensionResponse response = client
						.doMakeFidoRegisterExtension(authToken);
				// A null response and a nonzero status code take the same recovery path.
				if (response == null
						|| response.getTlvStatusCode().getStatusCode() != 0) {
					// keep the token so the extension can be retried after the encrypt certificates are recovered
					client.mSessionAuthnrType = AuthenticatorType
							.stringValueOf(authnrType);
					client.mAuthAuthToken = authToken;
					client.changeState(new ServerEncryptCertificatesRecoveryState(client));
				} else {
					client.setMakeFidoRegisterExtensionResult(authnrType,
							authToken, response);
					client.changeState(new ServerBindState(client));
				}
			}
		}
	}

	/**
	 * Accepts no event except cancel; its entry stops the timeout and the event thread.
	 */
	private static class TerminalState extends State {

		private TerminalState(TicketRegister client) {
			super(client);
		}

		@Override
		void onEnter() {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				// Dropping the pending timeout stops it from reporting a second error after a
				// result has already been sent.
				client.getEventHandler().removeMessages(264);
				client.getEventHandlerThread().quitSafely();
				PSLog.i(TAG, "[1][3]");
			}
		}
	}

	/**
	 * Reached only from ServerBindState after a failed pass-ticket verification; once the sign
	 * certificates are recovered it verifies the stored bind response one more time, with no
	 * further retry.
	 */
	private static class ServerSignCertificatesRecoveryState extends State {

		private ServerSignCertificatesRecoveryState(TicketRegister client) {
			super(client);
		}

		@Override
		void onEnter() {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				client.sendTransactionRequestForCertificatesRecovery(30, 
						new MySignCertificatesRecoveryTransactionCallback(client));
			}
		}

		@Override
		void onSignCertsRecoveryComplete() {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				// Reuses the mBindResponse kept by ServerBindState and reads the sign certificates
				// from SettingStorage again for this second attempt.
				byte[] signature = Encoding.Base64.decode(client.mBindResponse
						.getSignatureResult());
				byte[] pt = client.mBindResponse.getPassTicket().getBytes(
						Charset.forName("UTF-8"));

				TicketOperationArgs operationArgs = client.getOperationArgs();
				TicketTaOperation taOp = new TicketTaOperation();
				TlvFidoVerifyPassTicketResponse response = taOp
						.verifyFidoPassTicket(client.getSessionSamsungEventId(),
								operationArgs, client.mAuthAuthToken,
								client.mSessionChallenge, signature, pt,
								SettingStorage.getServerCertForTicketSign(),
								SettingStorage.getServiceRootCertForTicketSign());
				// A second failure is final: error 255 instead of another recovery.
				if (response == null
						|| response.getTlvStatusCode().getStatusCode() != 0) {
					client.sendErrorResult(255);
					client.changeState(new TerminalState(client));
				} else {
					if (!client.storeTicketInfo()) {
						client.sendErrorResult(255);
						client.changeState(new TerminalState(client));
					} else {
						client.sendResult(client
								.getDefaultResultArgsBuilder(0, 514).build());
						client.changeState(new TerminalState(client));
					}
				}
			}
		}
	}

	/**
	 * Entered only after setMakeFidoRegisterExtensionResult, so every session certificate and
	 * extension field is set when the bind request is built.
	 */
	private static class ServerBindState extends State {

		private ServerBindState(TicketRegister client) {
			super(client);
		}

		@Override
		void onEnter() {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				TicketOperationArgs operationArgs = client.getOperationArgs();
				// The four binary session fields are Base64-encoded for the JSON body.
				BindRequest req = BindRequest.newBuilder(
						operationArgs.getSvcUserId(),
						AuthenticatorType
						.integerValueOf(client.mSessionAuthnrType),
						Encoding.Base64.encode(client.mSessionDrkCertificate),
						Encoding.Base64.encode(client.mSessionUserCertificate),
						Encoding.Base64.encode(client.mSessionRegisterExtension),
						Encoding.Base64.encode(client.mSessionRegisterExtensionSignature)
						)
						.setSvcEventId(operationArgs.getSvcEventId())
						.build();
				client.sendServerRequest(SvcNetworkOperationTypes.TICKET_BIND,
						req.toJson(),
						new MyBindServerResponseListener(client));
			}
		}

		@Override
		void onServerComplete(String serverResponse) {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				try {
					// Parse failures of these two types end the operation here with error 255; any
					// other runtime exception reaches handleMessage's catch, which does the same.
					client.mBindResponse = BindResponse.fromJson(serverResponse);
				} catch (IllegalArgumentException | IllegalStateException e) {
					PSLog.w(TAG,"invalid BindResponse : " + e.getMessage());
					client.sendErrorResult(255);
					client.changeState(new TerminalState(client));
					return;
				}
				PSLog.v(TAG,"bindResponse = " + client.mBindResponse);
				// The signature arrives Base64-encoded and the pass ticket as text; both become
				// bytes for the TA check against the session challenge and auth token.
				byte[] signature = Encoding.Base64.decode(client.mBindResponse
						.getSignatureResult());
				byte[] pt = client.mBindResponse.getPassTicket().getBytes(
						Charset.forName("UTF-8"));

				TicketOperationArgs operationArgs = client.getOperationArgs();
				TicketTaOperation taOp = new TicketTaOperation();
				TlvFidoVerifyPassTicketResponse response = taOp
						.verifyFidoPassTicket(client.getSessionSamsungEventId(),
								operationArgs, client.mAuthAuthToken,
								client.mSessionChallenge, signature, pt,
								SettingStorage.getServerCertForTicketSign(),
								SettingStorage.getServiceRootCertForTicketSign());
				// A failed verification is not final here: sign certificate recovery gets one more
				// attempt.
				if (response == null
						|| response.getTlvStatusCode().getStatusCode() != 0) {
					client.changeState(new ServerSignCertificatesRecoveryState(client));
				} else {
					// Success is reported only after the ticket record is stored; a failed insert
					// turns the whole registration into error 255.
					if (!client.storeTicketInfo()) {
						client.sendErrorResult(255);
						client.changeState(new TerminalState(client));
					} else {
						client.sendResult(client
								.getDefaultResultArgsBuilder(0, 514).build());
						client.changeState(new TerminalState(client));
					}
				}
			}
		}
	}

	/**
	 * Reached from FidoState when the first extension build fails; it fetches encrypt
	 * certificates, then retries the build once with the saved type and token.
	 */
	private static class ServerEncryptCertificatesRecoveryState extends State {

		private ServerEncryptCertificatesRecoveryState(TicketRegister client) {
			super(client);
		}

		@Override
		void onEncryptCertsRecoveryComplete(int authnrType, byte[] authToken) {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				TlvFidoMakeRegisterExtensionResponse response = client
						.doMakeFidoRegisterExtension(authToken);
				// A second failure ends with error 255; there is no further recovery.
				if (response == null
						|| response.getTlvStatusCode().getStatusCode() != 0) {
					client.sendErrorResult(255);
					client.changeState(new TerminalState(client));
				} else {
					client.setMakeFidoRegisterExtensionResult(authnrType,
							authToken, response);
					client.changeState(new ServerBindState(client));
				}
			}
		}

		@Override
		void onEnter() {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				client.sendCertsForEncryptRequest(new MyEncryptCertificatesRecoveryTransactionCallback(client));
			}
		}
	}

	/**
	 * Only starts the server transaction; MyTransactionCallback's 263 is handled by EventHandler
	 * itself, so this state needs no event hook.
	 */
	private static class ServerTransactionState extends State {

		private ServerTransactionState(TicketRegister client) {
			super(client);
		}

		@Override
		void onEnter() {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				client.sendTransactionRequest(30, 
						new MyTransactionCallback(client));
			}
		}
	}

	/**
	 * Initial state; onProvision, triggered by start, is the only event it accepts.
	 */
	private static class ProvisionState extends State {

		private ProvisionState(TicketRegister client) {
			super(client);
		}

		@Override
		void onProvision() {
			TicketRegister client = getClient();
			if (client == null) {
				PSLog.e(TAG,"client is null");
			} else {
				// On success the callback posts a switch to ServerTransactionState. Its
				// completion (263) then moves to FidoState.
				client.sendProvisionRequest(new MyProvisionCallback(client));
			}
		}
	}
}
