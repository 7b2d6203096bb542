/*
 * Runs an account sign-up, sign-in or PIN confirmation as a chain of steps on its own handler
 * thread, each step posting the next as a message. After the chain fetches a hashed password and
 * refreshes the account access token, it asks a server for a certificate, turns the reply into a
 * secure-app command, sends that result back to the server, and has the secure app provision a
 * wrapped KEK from the answer. The KEK is saved in KeyStorage and the operation chosen by the
 * intent's operation code consumes it, storing a new device key handle. Network and token
 * callbacks only post messages back, so all state is touched on this thread. Every path ends in
 * one JSON result to the PassCallback, after which the thread quits.
 */
package com.samsung.android.authfw.pass.Account;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.tz.CommandGenerator;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.common.utils.XmlParser;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvEncryptedData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPassCode;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionKekCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionKekResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvRequestKekCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvRequestKekResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaClientHashPassword;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignInCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignInConfirmPinCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignInConfirmPinResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignInResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignUpCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaSignUpResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerProvisionAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedKey;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.auth.client.AuthServiceClient;
import com.samsung.android.passservice.PassCallback;

import java.util.List;

public class AccountSignOperation extends HandlerThread {
    private static final String TAG = AccountSignOperation.class.getSimpleName();

    /**
     * Intent extra keys read by the constructor; each value is optional and only checked by the
     * operation that needs it.
     */
    private static final String SIGN_IN_PIN_CODE = "pin_code";
    private static final String SIGN_IN_PIN_DATA_SECRET_KEY = "pin_data_secret_key";
    private static final String SIGN_IN_SA_DATA_SECRET_KEY = "samsung_account_data_secret_key";
    /**
     * Message codes for EventHandler; the normal order is 2, 3, 4, 5, 6, 7, then 0 on success or 1
     * on failure with an Integer result code in msg.obj.
     */
    private static final int EVENT_OPERATION_SUCCESS = 0;
    private static final int EVENT_OPERATION_FAIL = 1;
    private static final int EVENT_GET_HASHED_PASSWORD = 2;
    private static final int EVENT_UPDATE_SAMSUNG_ACCOUNT_ACCESS_TOKEN = 3;
    private static final int EVENT_REQUEST_SAMSUNG_ACCOUNT_KEY_PUBLIC_KEY_CERT = 4;
    private static final int EVENT_MAKE_PUBLIC_KEY = 5;
    private static final int EVENT_MAKE_WRAPPED_KEY_ENCRYPTION_KEY = 6;
    private static final int EVENT_START_OPERATION = 7;
    /**
     * Set in start() after the looper exists; every step and listener posts through it.
     */
    private Handler mEventHandler;

    /**
     * Filled by the first step; later steps require it to be non-empty (the certificate request
     * and the request-KEK command).
     */
    private byte[] mHashedPassword;
    /**
     * Wrapped data returned by the secure app in the public-key step and consumed by the
     * wrapped-KEK step, so those two steps must run in that order.
     */
    private byte[] mWrappedData;

    private final PassCallback mPassListener;
    private final int mOperationCode;
    /**
     * Raw intent extras, possibly null: mSaDSK is used only by sign-in, while mPinDSK and mPinCode
     * are used only by PIN confirmation.
     */
    private final byte[] mSaDSK, mPinDSK, mPinCode;

    /**
     * Throws IllegalArgumentException for a null listener, so sendResult can call it without a
     * null check; a missing operation_code becomes -1, which handleOperation reports as failure
     * 255.
     */
    public AccountSignOperation(Intent i, PassCallback passListener) {
        super("AccountSignOperationThread");
        if(passListener == null) {
            throw new IllegalArgumentException("Pass listener is null");
        }
        mPassListener = passListener;
        mOperationCode = i.getIntExtra("operation_code", -1);
        mSaDSK = i.getByteArrayExtra(SIGN_IN_SA_DATA_SECRET_KEY);
        mPinDSK = i.getByteArrayExtra(SIGN_IN_PIN_DATA_SECRET_KEY);
        mPinCode = i.getByteArrayExtra(SIGN_IN_PIN_CODE);
    }

    @Override
    public synchronized void start() {
        // super.start() must run first because getLooper() blocks until the new thread has
        // prepared its looper; posting earlier would have no handler to receive the message.
        super.start();
        mEventHandler = new EventHandler(this, getLooper());
        // Kicks off the chain; nothing else starts the work.
        getEventHandler().obtainMessage(EVENT_GET_HASHED_PASSWORD).sendToTarget();
    }

    private Handler getEventHandler() {
        return mEventHandler;
    }

    /**
     * Builds the JSON result from the operation code and result code, adding the byte array as
     * Base64Url only when it is non-null (sign-up and PIN confirmation pass an assertion, sign-in
     * passes null). A RemoteException from the callback is only logged, and the thread quits
     * either way. Looper.quit discards pending messages, so any failure message still queued
     * behind this one is never delivered and the caller gets a single result.
     */
    private void sendResult(int resultCode, byte[] saDSK) {
        PSLog.i(TAG,"[1]");
        ResultDataArgs.Builder builder = ResultDataArgs.newBuilder(mOperationCode, resultCode);
        if(saDSK != null) {
            builder.setSaDataSecretKey(Encoding.Base64Url.encode(saDSK));
        }
        String json = builder.build().toJson();
        try {
            mPassListener.onResult(json);
        } catch (RemoteException e) {
            PSLog.e(TAG, "RemoteException - " + e.getMessage());
        }
        quit();
    }

    /**
     * Dispatches each message code to the matching step on the operation's thread.
     */
    private static final class EventHandler extends Handler {
        AccountSignOperation mOperation;

        private EventHandler(AccountSignOperation operation, Looper looper) {
            super(looper);
            // Rejects the main looper so the blocking secure-app and storage calls never run on
            // the UI thread.
            if(looper == Looper.getMainLooper()) {
                throw new IllegalStateException("invalid looper");
            }
            mOperation = operation;
        }

        /**
         * The casts rely on the senders: steps 5 and 6 carry the server response String, success
         * carries a byte array or null, and failure carries a boxed Integer.
         */
        private void doHandleMessage(Message msg) {
            switch(msg.what) {
                case EVENT_GET_HASHED_PASSWORD:
                    mOperation.getHashedPassword();
                    break;
                case EVENT_UPDATE_SAMSUNG_ACCOUNT_ACCESS_TOKEN:
                    mOperation.updateSamsungAccountAccessToken();
                    break;
                case EVENT_REQUEST_SAMSUNG_ACCOUNT_KEY_PUBLIC_KEY_CERT:
                    mOperation.requestSamsungAccountKeyPublicKeyCert();
                    break;
                case EVENT_MAKE_PUBLIC_KEY:
                    mOperation.makePublicKey((String)msg.obj);
                    break;
                case EVENT_MAKE_WRAPPED_KEY_ENCRYPTION_KEY:
                    mOperation.makeWrappedKEK((String)msg.obj);
                    break;
                case EVENT_START_OPERATION:
                    mOperation.handleOperation();
                    break;
                case EVENT_OPERATION_SUCCESS:
                    mOperation.sendResult(0, (byte[]) msg.obj);
                    break;
                case EVENT_OPERATION_FAIL:
                    mOperation.sendResult((Integer)msg.obj, null);
                    break;
                // An unknown code throws here and is turned into result 255 by handleMessage.
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            PSLog.v(TAG, "handleMessage : " + msg.what);
            try{
                doHandleMessage(msg);
            } catch (RuntimeException e) {
                PSLog.w(TAG, "handleMessage failed: "+msg.what+", "+e.getMessage());
                mOperation.sendResult(255, null);
            }
        }
    }

    /**
     * Step one: gets the hashed password from PassHelper and moves on to refreshing the access
     * token.
     */
    private void getHashedPassword(){
        PSLog.i(TAG, "[0]");
        try {
            mHashedPassword = PassHelper.getHashedPassword();
            // checkArgument throws IllegalArgumentException for null or empty input, which the
            // catch below turns into result 255.
            Preconditions.checkArgument(mHashedPassword!=null && mHashedPassword.length > 0, "HashedPassWord is invalid");
            PSLog.d(TAG, "hashedPassword length : " + mHashedPassword.length);
            getEventHandler().obtainMessage(EVENT_UPDATE_SAMSUNG_ACCOUNT_ACCESS_TOKEN).sendToTarget();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }
    }

    /**
     * Reverses saveKEK by decoding the stored NO_WRAP Base64 string; a malformed value throws
     * IllegalArgumentException, which each caller catches as failure 255.
     */
    private byte[] loadKEK(){
		return Base64.decode(KeyStorage.getWrappedKekSaveKey(),  Base64.NO_WRAP);
	}

    /**
     * Step five wrapper: any exception from doMakePubKey becomes result 255.
     */
    private void makePublicKey(String responseMessage) {
        try {
            doMakePubKey(responseMessage);
        } catch (Exception e) {
            PSLog.e(TAG, "rkek failed: " + e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }
    }

    /**
     * Step six wrapper: any exception from doMakeWrappedKEK becomes result 255.
     */
    private void makeWrappedKEK(String responseMessage) {
        try {
            doMakeWrappedKEK(responseMessage);
        } catch (Exception e) {
            PSLog.e(TAG, "pkek failed: " + e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }
    }

    private void removeKEK(){
		KeyStorage.removeWrappedKekSaveKey();
		PSLog.v(TAG, " removeKEK");
	}

    /**
     * Sends the encrypted key and encrypted data from the secure app to the server as NO_WRAP
     * Base64 through network operation 6; the reply comes back through
     * RequestSamsungAccountEncryptionKeyListener as step six.
     */
    private void requestKeyEncryptionKey(byte[] encryptedKey, byte[] encryptedData) {
        SAEncKeyNetworkOperationArgs args = SAEncKeyNetworkOperationArgs.newBuilder(
                Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
                Base64.encodeToString(encryptedData, Base64.NO_WRAP)
        ).build();
        NetworkOperations.createOperation(
                AuthFwApp.getAppContext(),
                6,
                new RequestSamsungAccountEncryptionKeyListener(this),
                args
        ).sendRequest();
    }

    /**
     * Reads the server nonce, public key certificate and intermediate certificate from the
     * publicKeyCertificateResponseVO XML; all three must be present. The nonce is used as raw
     * String bytes, while both certificates are Base64-decoded.
     */
    private void doMakePubKey(String responseMessage) throws Exception{
		PSLog.i(TAG,"mpk");
		String strServerNonce = XmlParser.getItem(responseMessage, "publicKeyCertificateResponseVO", "serverNonce");
		String strPublicKeyCertificate = XmlParser.getItem(responseMessage, "publicKeyCertificateResponseVO",  "publicKeyCertificate");
		String strIntermediateCertificate = XmlParser.getItem(responseMessage,  "publicKeyCertificateResponseVO",  "intermediateCertificate");
		Preconditions.checkArgument(strServerNonce !=null, "serverNonceStr is invalid");
		Preconditions.checkArgument(strPublicKeyCertificate != null, "publicKeyCertificateStr is invalid");
		Preconditions.checkArgument(strIntermediateCertificate != null, "intermediateCertificateStr is invalid");
		// Checked again because this runs several messages after getHashedPassword set the field.
		Preconditions.checkArgument(mHashedPassword != null && mHashedPassword.length > 0, "HashedPassWord is invalid");
		final TlvNonce tlvServerNonce =
		        TlvNonce.newBuilder(strServerNonce.getBytes()).build();
		final TlvSaClientHashPassword tlvSaClientHashPassword =
		        TlvSaClientHashPassword.newBuilder(mHashedPassword).build();
		final TlvCertificate tlvSaCertificate =
		        TlvCertificate.newBuilder(Base64.decode(strPublicKeyCertificate, Base64.NO_WRAP)).build();
		final TlvCertificate tlvCaCertificate =
		        TlvCertificate.newBuilder(Base64.decode(strIntermediateCertificate, Base64.NO_WRAP)).build();
		// The command is built inside the generator because the drk handle only exists when
		// execSecurelyWithDrk calls back with it.
		CommandGenerator generator = new CommandGenerator() {
		    @Override
		    public byte[] getCommand(AuthServiceClient source, byte[] drk) {
		        byte[] result;
		        TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(drk).build();
		        TlvRequestKekCommand tlvRequestKekCommand =
		                TlvRequestKekCommand.newBuilder(tlvServerNonce, tlvSaClientHashPassword, tlvDrkKeyHandle,
		                        tlvSaCertificate, tlvCaCertificate).build();
		        result = tlvRequestKekCommand.encode();
		        // An empty result posts its own failure and returns an empty command instead of
		        // throwing from inside the callback.
		        if(result == null || result.length == 0) {
		            PSLog.e(TAG, "getting tlvRequestKekCommand failed");
		            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
		            result = new byte[0];
		        }
		        return result;
		    }
		};
		// An empty response means the secure call failed; the posted failure is followed by a
		// throw, so makePublicKey posts a second one, but sendResult quits after the first.
		byte[] tzResponse = TzApp.getInstance().execSecurelyWithDrk(generator);
		if(tzResponse.length == 0) {
		    getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
		    throw new Exception("execSecurelyWithDrk() failed");
		}
		TlvRequestKekResponse tlvResponse = new TlvRequestKekResponse(tzResponse);
		short statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
		// Any non-zero status from the secure app aborts this step; only 0 means success.
		if(0 != statusCode) {
		    throw new Exception("process failed : " + statusCode);
		}
		byte[] plainText = tlvResponse.getTlvEncryptedMessage().getEncryptedData();
		if(plainText == null || plainText.length == 0) {
		    throw new Exception("encryptedData is null");
		}
		// Despite the local name, this holds the encrypted key from the response; it is sent as
		// the first argument of the key request, next to the encrypted data.
		byte[] hashedPassword = tlvResponse.getTlvEncryptedKey().getEncryptedKey();
		if(hashedPassword == null || hashedPassword.length == 0) {
		    throw new Exception("encryptedKey is null");
		}

		// Kept in a field so doMakeWrappedKEK can pair it with the server's answer later.
		mWrappedData = tlvResponse.getTlvWrappedData().getWrappedData();
		if(mWrappedData == null || mWrappedData.length == 0) {
		    throw new Exception("wrappedData is null");
		}
		requestKeyEncryptionKey(hashedPassword,plainText);	//request Enc Key
	}

	/**
	 * Takes encryptedKeyEncryptionKey from the keyEncryptionKeyResponseVO XML, Base64-decodes it,
	 * and sends it with mWrappedData to the secure app as a provision-KEK command. On success the
	 * returned wrapped KEK is saved and the selected operation starts. Failures inside post result
	 * 255 and return, while a failed precondition throws to makeWrappedKEK.
	 */
	private void doMakeWrappedKEK(String responseMessage) throws Exception{
		PSLog.i(TAG,"dmwk");
		String encryptedKeyEncryptionKeyStr = XmlParser.getItem(responseMessage, "keyEncryptionKeyResponseVO", "encryptedKeyEncryptionKey");
		Preconditions.checkArgument(!TextUtils.isEmpty(encryptedKeyEncryptionKeyStr), "encryptedKeyEncryptionKey is invalid");
		// mWrappedData exists only if doMakePubKey got through its checks, so this step cannot run
		// on its own.
		Preconditions.checkArgument(mWrappedData != null && mWrappedData.length > 0, "WrappedData is invalid");
		final TlvEncryptedData tlvEncryptedData =
		        TlvEncryptedData.newBuilder(Base64.decode(encryptedKeyEncryptionKeyStr, Base64.NO_WRAP)).build();
		final TlvWrappedData tlvWrappedData = TlvWrappedData.newBuilder(mWrappedData).build();
		TlvProvisionKekCommand tlvProvisionKekCommand = TlvProvisionKekCommand.newBuilder(tlvEncryptedData,tlvWrappedData).build();
		byte[] command = tlvProvisionKekCommand.encode();
		if(command == null || command.length == 0) {
		    PSLog.e(TAG, "getting tlvProvisionKekCommand failed");
		    getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
		    return;
		}
		byte[] tzResponse = TzApp.getInstance().execSecurely(command);
		if(tzResponse.length == 0) {
		    PSLog.e(TAG, "failed to securely tz-execute");
		    getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
		    return;
		} else {
		    TlvProvisionKekResponse tlvProvisionKekResponse =
		            new TlvProvisionKekResponse(tzResponse);
		    short statusCode = tlvProvisionKekResponse.getTlvStatusCode().getStatusCode();
		    if(0 != statusCode) {
		        PSLog.e(TAG, "process failed : " + statusCode);
		        getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
		        return;
		    }
		    byte[] wrappedKek = tlvProvisionKekResponse.getTlvWrappedKek().getWrappedKey();
		    if(wrappedKek == null || wrappedKek.length == 0) {
		        PSLog.e(TAG, "wrappedKek is null");
		        getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
		        return;
		    }
			// Must be saved before EVENT_START_OPERATION, because each operation reads the KEK
			// back through loadKEK.
			saveKEK(wrappedKek);
			getEventHandler().obtainMessage(EVENT_START_OPERATION).sendToTarget();
		}
	}

	/**
	 * Step four: asks the server for the certificate through network operation 7, which takes no
	 * arguments beyond a bare Object; the reply arrives as step five.
	 */
	private void requestSamsungAccountKeyPublicKeyCert(){
		PSLog.i(TAG, "rpk");
		try {
			Preconditions.checkArgument(mHashedPassword!=null && mHashedPassword.length > 0, "HashedPassWord is invalid");
			NetworkOperations.createOperation(
	                AuthFwApp.getAppContext(),
	                7,
	                new RequestSamsungAccountPublicKeyCertListener(this),
	                new Object()
	        ).sendRequest();
		} catch (Exception e) {
			PSLog.e(TAG, "Exception : " + e.getMessage());
			getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
					255).sendToTarget();
		}
	}

	/**
	 * Turns the certificate request's network callbacks into messages on the operation's handler,
	 * so parsing happens on the operation thread rather than the network caller's thread.
	 */
	private static class RequestSamsungAccountPublicKeyCertListener implements NetworkOperationResponseListener {
        private final AccountSignOperation mOperation;

        private RequestSamsungAccountPublicKeyCertListener(AccountSignOperation operation) {
            mOperation = operation;
        }

		@Override
		public void onError(int code) {
			PSLog.e(TAG, "pcek fail. : " + code);
			mOperation.getEventHandler().obtainMessage(
                    EVENT_OPERATION_FAIL,
                    255
            ).sendToTarget();
		}

		@Override
		public void onResult(String responseMessage) {
            PSLog.v(TAG, "PubCertListener - onResult(" + responseMessage + ")");
			// The response String travels in msg.obj and is cast back in doHandleMessage.
			final Message m = mOperation.getEventHandler().obtainMessage(
                    EVENT_MAKE_PUBLIC_KEY, responseMessage
            );
			mOperation.getEventHandler().sendMessage(m);
		}
	}

    /**
     * Same pattern for the key request: onResult posts step six with the response and onError
     * posts failure 255.
     */
    private static class RequestSamsungAccountEncryptionKeyListener implements NetworkOperationResponseListener {
	    private final AccountSignOperation mOperation;

	    private RequestSamsungAccountEncryptionKeyListener(AccountSignOperation operation) {
	        mOperation = operation;
        }

		@Override
		public void onError(int code) {
			PSLog.e(TAG, "rkek fail. : " + code);
			mOperation.getEventHandler().obtainMessage(
                    EVENT_OPERATION_FAIL,
                    255
            ).sendToTarget();
		}
		@Override
		public void onResult(String responseMessage) {
            PSLog.v(TAG, "EncryptionKeyListener - onResult(" + responseMessage + ")");
		    mOperation.getEventHandler().obtainMessage(EVENT_MAKE_WRAPPED_KEY_ENCRYPTION_KEY, responseMessage).sendToTarget();
		}
	}

	/**
	 * Stores the wrapped KEK as NO_WRAP Base64 so loadKEK can decode it.
	 */
	private void saveKEK(byte[] kekBytes){
		KeyStorage.setWrappedKekSaveKey(Base64.encodeToString(kekBytes,  Base64.NO_WRAP));
	}

	/**
	 * Step two: refreshes the account access token for the SERVICE type with a false flag; the
	 * listener continues or fails depending on the returned code.
	 */
	private void updateSamsungAccountAccessToken() {
        PSLog.v(TAG, "updateSamsungAccountAccessToken");
        SamsungAccountManager.getInstance().refreshAccessToken(SamsungAccountManager.Type.SERVICE, false,
	            new AccountSignOperation.UpdateSamsungAccountAccessTokenListener(this)
        );
    }

    private static final class UpdateSamsungAccountAccessTokenListener
            implements SamsungAccountResultListener {
	    private final AccountSignOperation mOperation;

	    private UpdateSamsungAccountAccessTokenListener(AccountSignOperation operation) {
            mOperation = operation;
        }

        /**
         * Only errorCode 0 continues to the certificate request; any other value ends with result
         * 255.
         */
        @Override
        public void onComplete(int errorCode) {
            PSLog.v(TAG, "UpdateSamsungAccountAccessTokenListener - onComplete(" + errorCode + ")");
            if(errorCode == 0) {
                mOperation.getEventHandler().obtainMessage(EVENT_REQUEST_SAMSUNG_ACCOUNT_KEY_PUBLIC_KEY_CERT).sendToTarget();
            } else {
                PSLog.e(TAG, "Samsung Account refresh fail");
                mOperation.getEventHandler().obtainMessage(
                        EVENT_OPERATION_FAIL,
                        255
                ).sendToTarget();
            }
        }
    }

    /**
     * Picks the operation from the intent's operation code: 1 runs sign-up, 2 sign-in, 3 PIN
     * confirmation; any other value, including -1 for a missing extra, fails with 255.
     */
    void handleOperation() {
        switch(mOperationCode) {
            case 1:
                signUpOperation();
                break;
            case 2:
                signInOperation();
                break;
            case 3:
                confirmPinOperation();
                break;
            default:
                PSLog.e(TAG, "Operation is wrong!");
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
                break;
        }
    }

    /**
     * Sends the wrapped KEK and the drk handle to the secure app. From the response it takes the
     * device key handle and combines the provision assertion with its certificates into a server
     * provision assertion. It then replaces stored keys with the new handle, removes the KEK, and
     * reports the encoded assertion as success.
     */
    private void signUpOperation() {
        PSLog.i(TAG, "siu");
        byte[] deviceKeyHandle = null;
        TlvServerProvisionAssertion tlvServerProvisionAssertion = null;
        try {
            final TlvWrappedKey tlvWrappedKek = TlvWrappedKey.newBuilder(loadKEK()).build();
            // As in doMakePubKey, the drk handle is supplied only when execSecurelyWithDrk calls
            // the generator.
            CommandGenerator generator = new CommandGenerator() {
                @Override
                public byte[] getCommand(AuthServiceClient source, byte[] drk) {
                    byte[] result;
                    TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(drk).build();
                    TlvSaSignUpCommand tlvSaSignUpCommand = TlvSaSignUpCommand.newBuilder(tlvWrappedKek, tlvDrkKeyHandle).build();
                    result = tlvSaSignUpCommand.encode();
                    if(result == null || result.length == 0) {
                        PSLog.e(TAG, "getting tlvSaSignUpCommand failed");
                        result = new byte[0];
                    }
                    return result;
                }
            };
            byte[] tzResponse = TzApp.getInstance().execSecurelyWithDrk(generator);
            if(tzResponse.length == 0) {
                PSLog.e(TAG, "execSecurelyWithDrk() failed");
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
                return;
            }
            TlvSaSignUpResponse tlvResponse = new TlvSaSignUpResponse(tzResponse);
            short statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
            if(0 != statusCode) {
                PSLog.e(TAG, "process failed : " + statusCode);
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
                return;
            }
            deviceKeyHandle = tlvResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
            if(deviceKeyHandle == null || deviceKeyHandle.length == 0) {
                PSLog.e(TAG, "deviceKeyHandle is null");
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
                return;
            }
            // Encoded only to check that the assertion is non-empty; the assertion object itself
            // is reused below.
            byte[] rawAssertion = tlvResponse.getTlvProvisionAssertion().encode();
            if(rawAssertion == null || rawAssertion.length == 0) {
                PSLog.e(TAG, "serverKeyHandle is null");
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
                return;
            }
            // At least one certificate is required to build the server provision assertion.
            List<TlvCertificate> tlvCertificates = tlvResponse.getTlvCertificates();
            if(tlvCertificates == null || tlvCertificates.size() == 0) {
                PSLog.e(TAG, "tlvCertificates is null");
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
                return;
            }
            // Assigned last in the try, so it is non-null only if every earlier check passed.
            tlvServerProvisionAssertion =
                    TlvServerProvisionAssertion.newBuilder(tlvResponse.getTlvProvisionAssertion())
                            .setTlvCertificates(tlvCertificates)
                            .build();

        } catch (Exception e) {
            PSLog.e(TAG, "siu failed: " + e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }
        // Success requires both values. An exception after deviceKeyHandle was set leaves the
        // assertion null, so the failure posted by the catch is not followed by storage changes.
        if(deviceKeyHandle != null && tlvServerProvisionAssertion != null) {
            String deviceKeyHandleStr = Encoding.Base64Url.encode(deviceKeyHandle);
            // Clears the key storage before writing the new handle, then removes the consumed KEK,
            // so the KEK is deleted only after a successful exchange.
            KeyStorage.removeKeyStorage();
            KeyStorage.setDeviceKeyHandle(deviceKeyHandleStr);
            removeKEK();
            getEventHandler().obtainMessage(EVENT_OPERATION_SUCCESS,
                    tlvServerProvisionAssertion.encode()).sendToTarget();
        }
	}

    /**
     * Sends the mSaDSK bytes, parsed as a provision assertion, with the wrapped KEK to the secure
     * app without a drk handle. On success it stores the returned device key handle and reports
     * success without a key.
     */
    private void signInOperation() {
        PSLog.i(TAG, "sii");
        byte[] deviceKeyHandle = null;
        if(mSaDSK == null) {
            PSLog.e(TAG, "SaDSK is null");
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                    255).sendToTarget();
            return;
        }
        try {
			final byte[] kekBytes = loadKEK();
			final TlvWrappedKey tlvWrappedKek = TlvWrappedKey.newBuilder(kekBytes).build();
			// The DSK extra is parsed as a provision assertion structure rather than sent as raw
			// bytes.
			final TlvProvisionAssertion tlvProvisionAssertion = new TlvProvisionAssertion(mSaDSK);

            TlvSaSignInCommand tlvSaSignInCommand = TlvSaSignInCommand.newBuilder(
                    tlvProvisionAssertion,
                    tlvWrappedKek
            ).build();
            byte[] command = tlvSaSignInCommand.encode();
            if(command == null || command.length == 0) {
                PSLog.e(TAG, "getting tlvSaSignInCommand failed");
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                        255).sendToTarget();
                return;
            }
            byte[] tzResponse = TzApp.getInstance().execSecurely(command);
            if(tzResponse.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                        255).sendToTarget();
                return;
            }
            TlvSaSignInResponse tlvSaSignInResponse = new TlvSaSignInResponse(tzResponse);
            short statusCode = tlvSaSignInResponse.getTlvStatusCode().getStatusCode();
            if(0 != statusCode) {
                PSLog.e(TAG, "process failed : " + statusCode);
                // Secure-app status 2 is reported to the caller as result 160; every other
                // non-zero status becomes 255.
                if(statusCode == 2) {
                    getEventHandler().obtainMessage(
                            EVENT_OPERATION_FAIL,
                            160
                    ).sendToTarget();
                } else {
                    getEventHandler().obtainMessage(
                            EVENT_OPERATION_FAIL,
                            255
                    ).sendToTarget();
                }
                return;
            }
            deviceKeyHandle = tlvSaSignInResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
            if(deviceKeyHandle == null || deviceKeyHandle.length == 0) {
                PSLog.e(TAG, "deviceKeyHandle is null");
                getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                        255).sendToTarget();
                return;
            }
        } catch (Exception e) {
        	PSLog.e(TAG, "sii failed: " + e.getMessage());
        	getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                    255).sendToTarget();
        }
        // Non-null here only when every check passed, because each failure path returns or leaves
        // it unset.
        if(deviceKeyHandle != null) {
            String deviceKeyHandleStr = Encoding.Base64Url.encode(deviceKeyHandle);
            KeyStorage.removeKeyStorage();
            KeyStorage.setDeviceKeyHandle(deviceKeyHandleStr);
            removeKEK();
            // Sign-in returns no key, so sendResult adds no data secret key to the JSON.
            getEventHandler().obtainMessage(EVENT_OPERATION_SUCCESS, null).sendToTarget();
        }
	}

    /**
     * Any exception from doConfirmPinOperation, including a malformed stored KEK, becomes result
     * 255.
     */
    private void confirmPinOperation() {
        try {
            doConfirmPinOperation();
        } catch (Exception e) {
            PSLog.e(TAG, "confirmPinOperation failed : " + e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                    255).sendToTarget();
        }
    }

    /**
     * Needs both the PIN DSK and the PIN code. It sends the pass code, the PIN DSK parsed as a
     * provision assertion, and the wrapped KEK to the secure app. On success it stores the device
     * key handle, removes the KEK, and returns the encoded provision assertion, which sendResult
     * puts in the JSON as Base64Url.
     */
    private void doConfirmPinOperation() {
        PSLog.i(TAG, "sii-cp");
        byte[] deviceKeyHandle;
        if(mPinDSK == null) {
            PSLog.e(TAG, "PinDSK is null");
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                    255).sendToTarget();
            return;
        }
        if(mPinCode == null) {
            PSLog.e(TAG, "Pin is null");
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                    255).sendToTarget();
            return;
        }
        // Built only after both null checks, since the builders are not given null input.
        final TlvPassCode tlvPassCode = TlvPassCode.newBuilder(mPinCode).build();
        final byte[] kekBytes = loadKEK();
        final TlvProvisionAssertion tlvProvisionAssertion =
                new TlvProvisionAssertion(mPinDSK);
        final TlvWrappedKey tlvWrappedKek = TlvWrappedKey.newBuilder(kekBytes).build();

        TlvSaSignInConfirmPinCommand tlvSaSignInConfirmPinCommand =
                TlvSaSignInConfirmPinCommand.newBuilder(
                        tlvPassCode,
                        tlvProvisionAssertion,
                        tlvWrappedKek
                ).build();
        byte[] command = tlvSaSignInConfirmPinCommand.encode();
        if(command == null || command.length == 0) {
            PSLog.e(TAG, "getting tlvSaSignInConfirmPinCommand failed");
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                    255).sendToTarget();
            return;
        }
        byte[] tzResponse = TzApp.getInstance().execSecurely(command);
        if(tzResponse.length == 0) {
            PSLog.e(TAG, "failed to securely tz-execute");
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL,
                    255).sendToTarget();
            return;
        }
        TlvSaSignInConfirmPinResponse tlvSaSignInConfirmPinResponse =
                new TlvSaSignInConfirmPinResponse(tzResponse);
        short statusCode =
                tlvSaSignInConfirmPinResponse.getTlvStatusCode().getStatusCode();
        if(0 != statusCode) {
            PSLog.e(TAG, "process failed : " + statusCode);
            // Same mapping as sign-in: status 2 becomes result 160 and other non-zero statuses
            // become 255.
            if(statusCode == 2) {
                getEventHandler().obtainMessage(
                        EVENT_OPERATION_FAIL,
                        160
                ).sendToTarget();
            } else {
                getEventHandler().obtainMessage(
                        EVENT_OPERATION_FAIL,
                        255
                ).sendToTarget();
            }
            return;
        }
        // Unlike sign-in, this operation also requires a non-empty provision assertion, and its
        // encoded bytes become the success payload.
        byte[] rawAssertion =
                tlvSaSignInConfirmPinResponse.getTlvProvisionAssertion().encode();
        if(rawAssertion == null || rawAssertion.length == 0) {
            PSLog.e(TAG, "provisionAssertion is null");
            getEventHandler().obtainMessage(
                    EVENT_OPERATION_FAIL,
                    255
            ).sendToTarget();
            return;
        }
        deviceKeyHandle =
                tlvSaSignInConfirmPinResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
        if(deviceKeyHandle == null || deviceKeyHandle.length == 0) {
            PSLog.e(TAG, "deviceKeyHandle is null");
            getEventHandler().obtainMessage(
                    EVENT_OPERATION_FAIL,
                    255
            ).sendToTarget();
            return;
        }
        // Storage changes only happen after every check passed; any earlier failure returns with
        // storage untouched.
        String deviceKeyHandleStr = Encoding.Base64Url.encode(deviceKeyHandle);
        KeyStorage.removeKeyStorage();
        KeyStorage.setDeviceKeyHandle(deviceKeyHandleStr);
        removeKEK();
        // The success message carries the assertion bytes, and sendResult quits the thread after
        // reporting them.
        getEventHandler().obtainMessage(EVENT_OPERATION_SUCCESS, rawAssertion).sendToTarget();
        PSLog.i(TAG, "sii-cp completed");
    }
}
