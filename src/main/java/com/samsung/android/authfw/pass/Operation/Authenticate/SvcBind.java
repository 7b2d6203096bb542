/*
 * Runs the bind step of an authentication operation in two phases joined by a server round trip.
 * run() verifies the buffered auth token, has the TA attest a new key through a DRK session, and
 * stores the certificates and assertion on the shared operation. It then sends a bind request, and
 * the server's reply reaches completeServerResponse, which stores the key info and reports the
 * result. The verify token and KeyInfo stay in fields between the phases, so post-bind succeeds
 * only after a successful pre-bind on the same instance. A failure in either phase is reported
 * with sendErrorCode(255).
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import com.google.common.base.Preconditions;
import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Database.KeyInfo.KeyInfo;
import com.samsung.android.authfw.pass.Database.KeyInfo.KeyInfoStorageManager;
import com.samsung.android.authfw.pass.Networks.Message.BindRequest;
import com.samsung.android.authfw.pass.Networks.Message.BindResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAccessToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseAttestKeyCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseAttestKeyResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPublicKeyAlgorithm;
import com.samsung.android.authfw.pass.Operation.state.Device;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.common.utils.Encoding.Base64;

import java.nio.charset.Charset;
import java.util.List;

public class SvcBind extends SvcOperations {
	private static final String TAG = SvcBind.class.getSimpleName();
	/**
	 * Kept false, so only isExternalCertificateRequired decides whether the verify token survives
	 * post-bind, and the bind request always carries false for this flag.
	 */
	private static final boolean NEED_OTP_TOKEN_PROVISION = false;
	
	/**
	 * Built in pre-bind from the attested key handle and written to storage only in post-bind;
	 * stays null if pre-bind failed and is cleared after a successful post-bind.
	 */
	private KeyInfo mKeyInfo = null;
	/**
	 * Result of verifyAuthAuthToken, held from pre-bind to post-bind; post-bind refuses to
	 * continue while it is null or empty.
	 */
	private byte[] mFidoAuthVerifyToken = null;
	
	public SvcBind(AuthenticateOperation operation) {
		super(operation);
		
		// Pre-process.
		operation.setFidoAuthVerifyToken(null);
		mServerEventId = operation.getServerEventId();
	}
	
	/**
	 * Wraps doBaseAttestKey so that any exception becomes an empty array; it never returns null,
	 * and callers treat an empty result as failure.
	 */
	private synchronized byte[] baseAttestKey(byte[] nonce, byte[] avt, byte[] appHash, byte[] svcEventHash, int pkAlgorithm) {
		byte[] response = null;
		
		try {
			response = doBaseAttestKey(nonce, avt, appHash, svcEventHash, pkAlgorithm);
		} catch (Exception e) {
			PSLog.ev(TAG, "doBaseAttestKey failed");
		}
		
		if (null == response) {
			response = new byte[0];
		}
		return response;
	}
	
	/**
	 * Checks the inputs, opens the TA and a DRK session, sends one encoded TLV command and returns
	 * the re-encoded response, or an empty array on any failure. The do/while(false) lets each
	 * failure break out to the shared cleanup, and the flags record which sessions are open and
	 * still need closing.
	 */
	private synchronized byte[] doBaseAttestKey(byte[] nonce, byte[] avt, byte[] appHash, byte[] svcEventHash, int pkAlgorithm) {
		byte[] drkKeyHandle = null;
		byte[] command = null;
		byte[] response = null;
		TrustZoneClient ta = TrustZoneClient.getInstance(mContext);
		TlvBaseAttestKeyResponse base = null;
		boolean isDrkCreated = false;
		boolean isTaSessionCreated = false;
		boolean needTerminateDrk = false;
		boolean needTerminateTa = false;
		int ret = 0;
		
		do {
			PSLog.i(TAG, "bak");
			// Locking on Object.class stops calls from different instances from interleaving TA
			// sessions, which the method's own lock on this object alone would not.
			synchronized (Object.class) {
				PSLog.i(TAG, "bak start");
				
				// Check the arguments.
				if (null == nonce || 32 != nonce.length) {
					PSLog.e(TAG, "nonce is invalid");
					ret = 255;
					break;
				}
				
				if (null == svcEventHash || 32 != svcEventHash.length) {
					PSLog.e(TAG, "svcNonce is invalid");
					ret = 255;
					break;
				}
				
				if (null == avt || 0 == avt.length) {
					PSLog.e(TAG, "avt is invalid");
					ret = 255;
					break;
				}
				
				if (null == appHash || 0 == appHash.length) {
					PSLog.e(TAG, "accessToken is invalid");
					ret = 255;
					break;
				}
				
				// Init TA.
				if (!ta.initializeTa(Device.getTzAppPath())) {
					PSLog.e(TAG, "TA init failed");
					ret = 255;
					break;
				}
				// Set before the DRK step so that the cleanup below knows a TA session exists.
				isTaSessionCreated = true;
				
				// Create the DRK service key session.
				if (!ta.openDrkSession()) {
					// When the DRK session cannot be opened, only the TA needs terminating.
					PSLog.e(TAG, "DRK is not supported");
					ret = 255;
					needTerminateTa = true;
					break;
				}
				isDrkCreated = true;
				
				// Get drk key handle.
				drkKeyHandle = ta.getDrkKeyHandle();
				if (null == drkKeyHandle || 0 == drkKeyHandle.length) {
					PSLog.e(TAG, "createServiceKeySession failed");
					ret = 255;
					
					needTerminateTa = true;
					needTerminateDrk = true;
					break;
				}
				
				// Get BaseAttestKeyCommand.
				command = TlvBaseAttestKeyCommand.newBuilder(TlvNonce.newBuilder(nonce).build(), TlvAuthVerifyToken.newBuilder(avt).build(), 
						TlvAccessToken.newBuilder(appHash).build(), TlvDrkKeyHandle.newBuilder(drkKeyHandle).build(),
						TlvNonce.newBuilder(svcEventHash).build(), TlvPublicKeyAlgorithm.newBuilder(pkAlgorithm).build()).build().encode();
				if (null == command || 0 == command.length) {
					PSLog.e(TAG, "getting command failed");
					ret = 255;
					
					needTerminateTa = true;
					needTerminateDrk = true;
					break;
				}
				
				// Send the command.
				response = ta.sendCommand(command);
				if (null == response || 0 == response.length) {
					PSLog.e(TAG, "process failed");
					ret = 255;
					
					needTerminateTa = true;
					needTerminateDrk = true;
					break;
				}
				
				// Terminate TA.
				if (!ta.terminateTa()) {
					PSLog.e(TAG, "TA terminate failed");
				}
				isTaSessionCreated = false;
				
				// Release drk session
				if (!ta.closeDrkSession()) {
					PSLog.e(TAG, "drk terminate failed");
				}
				isDrkCreated = false;
				
				base = new TlvBaseAttestKeyResponse(response);
				short procRet = base.getTlvStatusCode().getStatusCode();
				// A non-zero status inside the response fails the call even though the transport
				// returned data.
				if (0 != procRet) {
					PSLog.e(TAG, "process failed : " + procRet);
					ret = 255;
					break;
				}
			}
		} while (false);
		
		// Runs only when a session was opened and a later step failed; an argument failure or a
		// failed initializeTa sets neither flag.
		if (isTaSessionCreated && needTerminateTa) {
			if (!ta.terminateTa()) {
				PSLog.e(TAG, "TA terminate failed");
			}
		}
		
		if (isDrkCreated && needTerminateDrk) {
			if (!ta.closeDrkSession()) {
				PSLog.e(TAG, "drk terminate failed");
			}
		}
		
		// base is non-null whenever ret is 0, because only the full path reaches the parse.
		if (0 == ret) {
			response = base.encode();
			PSLog.v(TAG, "response : " + response.length);
		} else {
			response = new byte[0];
		}
		
		return response;
	}
	
	/**
	 * Turns any exception, including the IllegalStateException thrown by checkState, into false.
	 */
	private boolean processPreBind() {
		boolean isSuccess = false;
		
		do {
			try {
				isSuccess = doProcessPreBind();
			} catch (Exception e) {
				PSLog.e(TAG, "doProcessPreBind failed : " + e.getMessage());
			}
		} while (false);
		
		return isSuccess;
	}
	
	private boolean doProcessPreBind() {
		boolean isSuccess = false;
		byte[] response = null;
		
		do {
			mPresentOperation.setFidoAuthVerifyToken(null);
			
			// The operation code must be 33, and the app cert, app id, user id, server event id
			// and service event id must be non-empty; otherwise checkState throws and pre-bind
			// fails.
			Preconditions.checkState(33 == mPresentOperation.getOperationCode());
			Preconditions.checkState(null != mPresentOperation.getApplicationCert() && 0 < mPresentOperation.getApplicationCert().length());
			Preconditions.checkState(null != mPresentOperation.getApplicationId() && 0 < mPresentOperation.getApplicationId().length());
			Preconditions.checkState(null != mPresentOperation.getSvcUserId() && 0 < mPresentOperation.getSvcUserId().length());
			Preconditions.checkState(null != mPresentOperation.getServerEventId() && 0 < mPresentOperation.getServerEventId().length());
			Preconditions.checkState(null != mPresentOperation.getSvcEventId() && 0 < mPresentOperation.getSvcEventId().length());
			
			// Verify the access token.
			mFidoAuthVerifyToken = verifyAuthAuthToken();
			
			// Clear the buffered tokens.
			mPresentOperation.setFidoAuthAuthToken(null);
			mPresentOperation.setFidoAuthAuthTokenSignature(null);
			
			if (null == mFidoAuthVerifyToken || 0 == mFidoAuthVerifyToken.length) {
				PSLog.e(TAG, "verifyAuthAuthToken failed");
				break;
			}
			
			// Prepare the attestation.
			byte[] nonce = Encoding.hash((mPresentOperation.getServerEventId() + mPresentOperation.getSvcEventId()).getBytes(Charset.forName("UTF-8")));
			byte[] appHash = Encoding.hash((mPresentOperation.getApplicationCert() + mPresentOperation.getAppGroupId() + mPresentOperation.getSvcUserId()).getBytes(Charset.forName("UTF-8")));
			byte[] svcEventHash = Encoding.hash(mPresentOperation.getSvcEventId().getBytes(Charset.forName("UTF-8")));
			
			// Attestation.
			response = baseAttestKey(nonce, mFidoAuthVerifyToken, appHash, svcEventHash, 1);
			PSLog.v(TAG, "response = " + (null == response ? "null" : response.length));
			
			if (null == response || 0 == response.length) {
				PSLog.e(TAG, "baseAttestKey failed");
				break;
			}
			
			// Parse the TLV.
			TlvBaseAttestKeyResponse res = new TlvBaseAttestKeyResponse(response);
			if (0 != res.getTlvStatusCode().getStatusCode()) {
				PSLog.e(TAG, "baseAttestKey TLV failed");
				break;
			}
			
			// Set KeyInfo.
			mKeyInfo = new KeyInfo(mPresentOperation.getAppGroupId(), mPresentOperation.getApplicationCert(), mPresentOperation.getSvcUserId(), mPresentOperation.getAuthenticator());
			mKeyInfo.setKeyHandle(Base64.encode(res.getTlvAttestKeyKeyHandle().getAttestKeyKeyHandle()));
			PSLog.v(TAG, "keyInfo : " + mKeyInfo.toString());
			
			// Get key certificate
			List<TlvCertificate> certs = res.getTlvCertificates();
			// Exactly two certificates are expected: index 0 becomes the user key cert and index 1
			// the device root key cert. Any other count throws and fails pre-bind.
			Preconditions.checkState(2 == certs.size(), "invalid certificates");
			
			mPresentOperation.setUserKeyCert(Base64.encode(certs.get(0).getCertificate()));
			mPresentOperation.setDeviceRootKeyCert(Base64.encode(certs.get(1).getCertificate()));
			
			// Set assertion.
			mPresentOperation.setBindAssertion(Base64.encode(res.getTlvAttestKeyAssertion().encode()));
			PSLog.v(TAG, "Result : " + mPresentOperation.getBindAssertion());
			
			isSuccess = true;
		} while (false);
		
		return isSuccess;
	}
	
	/**
	 * Same wrapper as processPreBind: any exception from post-bind becomes false.
	 */
	private boolean processPostBind(AuthenticateResult authenticateResult) {
		boolean isSuccess = false;
		
		do {
			try {
				isSuccess = doProcessPostBind(authenticateResult);
			} catch (Exception e) {
				PSLog.e(TAG, "doProcessPostBind failed : " + e.getMessage());
			}
		} while (false);
		
		return isSuccess;
	}
	
	private boolean doProcessPostBind(AuthenticateResult authenticateResult) {
		boolean isSuccess = false;
		
		do {
			mPresentOperation.setFidoAuthVerifyToken(null);
			
			Preconditions.checkState(33 == mPresentOperation.getOperationCode());
			Preconditions.checkState(null != mPresentOperation.getApplicationCert() && 0 < mPresentOperation.getApplicationCert().length());
			Preconditions.checkState(null != mPresentOperation.getApplicationId() && 0 < mPresentOperation.getApplicationId().length());
			Preconditions.checkState(null != mPresentOperation.getSvcUserId() && 0 < mPresentOperation.getSvcUserId().length());
			Preconditions.checkState(null != mPresentOperation.getServerEventId() && 0 < mPresentOperation.getServerEventId().length());
			Preconditions.checkState(null != mPresentOperation.getSvcEventId() && 0 < mPresentOperation.getSvcEventId().length());
			
			// A result without a service auth token aborts post-bind before the key is stored.
			if (null == authenticateResult || 0 == authenticateResult.getSvcAuthToken().length()) {
				PSLog.e(TAG, "authenticateResult is invalid");
				break;
			}

			if (null == mFidoAuthVerifyToken || 0 == mFidoAuthVerifyToken.length) {
				PSLog.e(TAG, "verifyAuthAuthToken failed");
				break;
			}
			
			if (null == mKeyInfo) {
				PSLog.e(TAG, "keyInfo failed");
				break;
			}
			
			// Store the key info.
			KeyInfoStorageManager.getInstance().storeKeyInfo(mKeyInfo);
			
			// Keep the verify token when an external certificate is required; otherwise drop the operation.
			if (NEED_OTP_TOKEN_PROVISION || mPresentOperation.isExternalCertificateRequired()) {
				mPresentOperation.setFidoAuthVerifyToken(mFidoAuthVerifyToken);
			} else {
				AuthenticateManager.getInstance().removeOperationMap(mPresentOperation.getUid());
			}
			
			// Clear the buffered data.
			mFidoAuthVerifyToken = null;
			mKeyInfo = null;
			isSuccess = true;
		} while (false);
		
		return isSuccess;
	}
	
	/**
	 * Returns the bind assertion set during pre-bind, or null if pre-bind never set it.
	 */
	private String getAuthnrCert() {
		String cert = null;
		
		do {			
			cert = mPresentOperation.getBindAssertion();
			PSLog.v(TAG, "assertion : " + cert);
		} while (false);
		
		return cert;
	}

	/**
	 * The server is asked for this certificate only when Certification holds none.
	 */
	private boolean needAccountKeyCert() {
		return (null == Certification.getAccountKeyCert());
	}

	private boolean needDrkCert() {
		return (null == Certification.getDRKCert());
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void completeServerResponse(String responseString) {
		BindResponse response = null;
		try {
			response = BindResponse.fromJson(responseString);
		} catch (IllegalArgumentException | IllegalStateException e) {
			PSLog.e(TAG, "UnbindResponse.fromJson(inResponse=" + responseString + ") occurred IllegalStateException.");
			sendErrorCode(255);
			return;
		}
		
		AuthenticateResult authenticateResult = 
				AuthenticateResult.newBuilder(mSvcUserId, response.getAuthToken(), mAuthenticatorType)
					.setSvcEventId(mSvcEventId)
					.setDeviceRootKeyCert(mPresentOperation.getDeviceRootKeyCert())
					.setAccountKeyCert(mPresentOperation.getUserKeyCert())
					.setBindAssertion(mPresentOperation.getBindAssertion()).build();
		// Built before post-bind but sent only once post-bind succeeds.
		ResultDataArgs resultData = ResultDataArgs.newBuilder(33, 0)
				.setAuthenticateResult(authenticateResult.toJson()).build();

		PSLog.v(TAG, "AuthToken is " + (null == authenticateResult.getSvcAuthToken() ? "null" : "set"));

		// Post-process.
		if (!processPostBind(authenticateResult)) {
			PSLog.e(TAG, "processPostBind failed");
			sendErrorCode(255);
		} else {
			sendSvcResult(resultData);
		}
	}

	@Override
	protected String getConnectionBody() {
		// Each call also calls getPartnerAuditSupport, which uses up one persisted audit event id.
		String cert = getAuthnrCert();
		
		BindRequest request = BindRequest.newBuilder(mSvcUserId, getAuthenticatorMethod(), cert
				, needAccountKeyCert(), needDrkCert(), NEED_OTP_TOKEN_PROVISION, getPartnerAuditSupport())
				.setSvcEventId(mSvcEventId)
				.build();
		return request.toJson();
	}

	@Override
	public void run() {
		// Pre-process.
		if (!processPreBind()) {
			PSLog.e(TAG, "processPreBind failed");
			sendErrorCode(255);
			return;
		}

		String bindBody = getConnectionBody();
		PSLog.v(TAG, "bindBody : " + bindBody);
		
		PSLog.i(TAG, "[3][1]");
		sendServerRequest(3, bindBody);
	}
}
