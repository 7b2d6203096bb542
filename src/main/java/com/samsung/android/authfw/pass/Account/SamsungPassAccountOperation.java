/*
 * Runs a chain of steps on its own looper thread to get a wrapped KEK, hands it to a subclass, and
 * reports the outcome as JSON to the PassCallback. Each step is a message to EventHandler: read
 * the hashed password, refresh the service access token, fetch a certificate response over the
 * network, run a DRK-backed secure command, send its encrypted output back over the network, then
 * provision the returned key in a second secure command. The asynchronous listeners only post the
 * next message, so the steps run one at a time on this thread. The hashed password and wrapped
 * data are kept in fields between steps, and the thread quits only in sendResult.
 */
package com.samsung.android.authfw.pass.Account;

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
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionKekCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionKekResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvRequestKekCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvRequestKekResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaClientHashPassword;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedData;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs;
import com.samsung.android.auth.client.AuthServiceClient;
import com.samsung.android.passservice.PassCallback;

/**
 * Subclasses supply the operation code, the log tag and the final step; callers construct an
 * instance and call start once, since a Java thread cannot be started twice.
 */
public abstract class SamsungPassAccountOperation extends HandlerThread {

    /**
     * Message codes for EventHandler: the success and failure codes end the chain, and each of the
     * others runs one step.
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
     * Receives the single JSON result in sendResult; the constructor rejects null, so that call
     * never meets a missing listener.
     */
    private final PassCallback mPassListener;

    /**
     * Created in start once the looper exists and null before that, so sendSuccess, sendFailure
     * and the listeners can only be used after start.
     */
    private Handler mEventHandler;

    /**
     * Set by the first step and read when the DRK command is built; later steps check again that
     * it is non-empty before using it.
     */
    private byte[] mHashedPassword;

    /**
     * Wrapped data from the first secure command, kept until the provisioning command, which sends
     * it back together with the server's encrypted KEK.
     */
    private byte[] mWrappedData;

    SamsungPassAccountOperation(PassCallback passListener) {
        super("AccountSignOperationThread");
        if (passListener == null) {
            throw new IllegalArgumentException("Pass listener is null");
        }
        mPassListener = passListener;
    }

    Handler getEventHandler() {
        return mEventHandler;
    }

    abstract int getOperationCode();

    abstract String getTag();

    /**
     * For subclasses to call from doOperation; the key travels as the message object and ends up
     * Base64Url-encoded as the result's data secret key, while null leaves that field out.
     */
    void sendSuccess(byte[] key) {
        getEventHandler().obtainMessage(EVENT_OPERATION_SUCCESS, key).sendToTarget();
    }

    /**
     * The status is boxed to an Integer in the message and unboxed by EventHandler before it
     * reaches sendResult as the result code.
     */
    void sendFailure(int status) {
        getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, status).sendToTarget();
    }

    @Override
    public synchronized void start() {
        // getLooper blocks until the new thread has prepared its looper, so the handler below can
        // be bound to it; the first message then starts the chain with the hashed password step.
        super.start();

        mEventHandler = new EventHandler(this, getLooper());
        getEventHandler().obtainMessage(EVENT_GET_HASHED_PASSWORD).sendToTarget();
    }

    /**
     * Dispatches each message code to one step of the operation, and all of them run on the
     * operation's looper thread.
     */
    private static final class EventHandler extends Handler {

        SamsungPassAccountOperation mOperation;

        private EventHandler(SamsungPassAccountOperation operation, Looper looper) {
            super(looper);

            // The steps make network and secure calls, so the handler must not be bound to the
            // main thread.
            if (looper == Looper.getMainLooper()) {
                throw new IllegalStateException("invalid looper");
            }

            mOperation = operation;
        }

        private void doHandleMessage(Message msg) {
            switch (msg.what) {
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
                    mOperation.makePublicKey((String) msg.obj);
                    break;
                case EVENT_MAKE_WRAPPED_KEY_ENCRYPTION_KEY:
                    mOperation.makeWrappedKEK((String) msg.obj);
                    break;
                case EVENT_START_OPERATION:
                    mOperation.doOperation((byte[]) msg.obj);
                    break;
                case EVENT_OPERATION_SUCCESS:
                    mOperation.sendResult(0, (byte[]) msg.obj);
                    break;
                case EVENT_OPERATION_FAIL:
                    mOperation.sendResult((Integer) msg.obj, null);
                    break;
                default:
                    // An unknown code throws, and handleMessage turns that into result 255.
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            PSLog.v(mOperation.getTag(), "handleMessage : " + msg.what);
            try {
                doHandleMessage(msg);
            } catch (RuntimeException e) {
                PSLog.w(mOperation.getTag(), "handleMessage failed: " + msg.what + ", " + e.getMessage());
                // Any unchecked exception from a step, including a ClassCastException from a wrong
                // msg.obj, is reported as 255 by calling sendResult directly, so the thread still
                // quits.
                mOperation.sendResult(255, null);
            }
        }
    }

    private void getHashedPassword() {
        PSLog.i(getTag(), "[0]");
        try {
            mHashedPassword = PassHelper.getHashedPassword();
            // checkArgument throws IllegalArgumentException for a null or empty password; the
            // catch below turns it, like any other exception, into failure 255.
            Preconditions.checkArgument(mHashedPassword != null && mHashedPassword.length > 0,
                "HashedPassWord is invalid");

            PSLog.d(getTag(), "hashedPassword length : " + mHashedPassword.length);
            // Only a valid password moves the chain on to refreshing the access token.
            getEventHandler().obtainMessage(EVENT_UPDATE_SAMSUNG_ACCOUNT_ACCESS_TOKEN).sendToTarget();
        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : "+e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }
    }

    private void updateSamsungAccountAccessToken() {
        PSLog.v(getTag(), "updateSamsungAccountAccessToken");
        // The refresh reports back through the listener below, which picks the next step from the
        // result code.
        SamsungAccountManager.getInstance().refreshAccessToken(SamsungAccountManager.Type.SERVICE, false,
                new UpdateSamsungAccountAccessTokenListener(this));
    }

    private static final class UpdateSamsungAccountAccessTokenListener implements SamsungAccountResultListener {

        private final SamsungPassAccountOperation mOperation;

        private UpdateSamsungAccountAccessTokenListener(SamsungPassAccountOperation operation) {
            mOperation = operation;
        }

        @Override
        public void onComplete(int result) {
            PSLog.v(mOperation.getTag(), "UpdateSamsungAccountAccessTokenListener - onComplete(" + result + ")");
            // Only result 0 goes on to the certificate request; any other code ends the operation
            // with 255.
            if (result == 0) {
                mOperation.getEventHandler().obtainMessage(EVENT_REQUEST_SAMSUNG_ACCOUNT_KEY_PUBLIC_KEY_CERT).sendToTarget();
            } else {
                PSLog.e(mOperation.getTag(), "Samsung Account refresh fail");
                mOperation.getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
            }
        }
    }

    private void requestSamsungAccountKeyPublicKeyCert() {
        PSLog.i(getTag(), "rpk");
        try {
            Preconditions.checkArgument(mHashedPassword != null && mHashedPassword.length > 0,
                    "HashedPassWord is invalid");

            // Network operation 7 is given a new empty Object as its argument; its response or
            // error comes back through the listener, which posts the next message.
            NetworkOperations.createOperation(AuthFwApp.getAppContext(), 7,
                    new RequestSamsungAccountPublicKeyCertListener(this), new Object()).sendRequest();

        } catch (Exception e) {
            PSLog.e(getTag(), "Exception : "+e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }

    }

    private static class RequestSamsungAccountPublicKeyCertListener implements NetworkOperationResponseListener {

        private final SamsungPassAccountOperation mOperation;

        private RequestSamsungAccountPublicKeyCertListener(SamsungPassAccountOperation operation) {
            mOperation = operation;
        }

        @Override
        public void onError(int code) {
            // Every network error code becomes result 255; the code itself appears only in the
            // log.
            PSLog.e(mOperation.getTag(), "pcek fail. : " + code);
            mOperation.getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }

        @Override
        public void onResult(String data) {
            PSLog.v(mOperation.getTag(), "PubCertListener - onResult("+data+")");
            // The raw response text goes to makePublicKey through the handler, not by a direct
            // call, so the step runs on the operation's thread.
            mOperation.getEventHandler().obtainMessage(EVENT_MAKE_PUBLIC_KEY, data).sendToTarget();
        }
    }

    /**
     * Wraps doMakePubKey so any exception, such as a failed check or bad Base64, ends the
     * operation with 255.
     */
    private void makePublicKey(String publicKeyCertificate) {
        try {
            doMakePubKey(publicKeyCertificate);
        } catch (Exception e) {
            PSLog.e(getTag(), "rkek failed: "+e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }
    }

    /**
     * Reads the server nonce and the two certificates from the response and runs a secure command
     * that also takes the hashed password and a DRK key handle. It keeps the wrapped data and
     * sends the encrypted key and data on to the server.
     */
    private void doMakePubKey(String jsonData) throws Exception {
        PSLog.i(getTag(), "mpk");
        // All three items come from the publicKeyCertificateResponseVO element; a missing item is
        // null and fails the checks below.
        final String serverNonceStr = XmlParser.getItem(jsonData, "publicKeyCertificateResponseVO", "serverNonce");
        final String publicKeyCertificateStr = XmlParser.getItem(jsonData, "publicKeyCertificateResponseVO", "publicKeyCertificate");
        final String intermediateCertificateStr = XmlParser.getItem(jsonData, "publicKeyCertificateResponseVO", "intermediateCertificate");

        Preconditions.checkArgument(serverNonceStr != null, "serverNonceStr is invalid");
        Preconditions.checkArgument(publicKeyCertificateStr != null, "publicKeyCertificateStr is invalid");
        Preconditions.checkArgument(intermediateCertificateStr != null, "intermediateCertificateStr is invalid");
        Preconditions.checkArgument(mHashedPassword != null && mHashedPassword.length > 0,
                "HashedPassWord is invalid");

        // The nonce is taken as the bytes of its string in the platform default charset, while
        // both certificates are Base64-decoded without line wrapping.
        final TlvNonce tlvServerNonce = TlvNonce.newBuilder(serverNonceStr.getBytes()).build();
        final TlvSaClientHashPassword tlvSaClientHashPassword = TlvSaClientHashPassword.newBuilder(mHashedPassword).build();
        final TlvCertificate tlvSaCertificate = TlvCertificate.newBuilder(Base64.decode(publicKeyCertificateStr, Base64.NO_WRAP)).build();
        final TlvCertificate tlvCaCertificate = TlvCertificate.newBuilder(Base64.decode(intermediateCertificateStr, Base64.NO_WRAP)).build();

        // The command is built inside the secure execution, once the DRK key handle is known
        CommandGenerator commandGenerator = new CommandGenerator() {
            @Override
            public byte[] getCommand(AuthServiceClient authServiceClient, byte[] drkKeyHandle) {
                TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(drkKeyHandle).build();
                // The TLV command holds the nonce, the hashed password, the DRK handle, then the
                // signing and intermediate certificates, in that order.
                TlvRequestKekCommand tlvRequestKekCommand = TlvRequestKekCommand.newBuilder(
                        tlvServerNonce, tlvSaClientHashPassword, tlvDrkKeyHandle,
                        tlvSaCertificate, tlvCaCertificate).build();
                byte[] tlvRequestKekCommandByte = tlvRequestKekCommand.encode();
                // If encoding yields nothing, failure is posted and an empty command is returned
                // instead of null.
                if (tlvRequestKekCommandByte == null || tlvRequestKekCommandByte.length == 0) {
                    PSLog.e(getTag(), "getting tlvRequestKekCommand failed");
                    getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
                    tlvRequestKekCommandByte = new byte[0];
                }
                return tlvRequestKekCommandByte;
            }
        };

        byte[] tlvResponseBytes = TzApp.getInstance().execSecurelyWithDrk(commandGenerator);
        // An empty response is treated as a failed secure call.
        if (tlvResponseBytes.length == 0) {
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
            throw new Exception("execSecurelyWithDrk() failed");
        }

        TlvRequestKekResponse tlvRequestKekResponse = new TlvRequestKekResponse(tlvResponseBytes);
        short statusCode = tlvRequestKekResponse.getTlvStatusCode().getStatusCode();
        // A nonzero status from the secure side becomes an exception, which makePublicKey reports
        // as 255.
        if (statusCode != 0) {
            throw new Exception("process failed : " + statusCode);
        }

        // All three outputs must be present and non-empty: the encrypted data and key go to the
        // server, and the wrapped data is kept for the provisioning command.
        byte[] encryptedData = tlvRequestKekResponse.getTlvEncryptedMessage().getEncryptedData();
        if (encryptedData == null || encryptedData.length == 0) {
            throw new Exception("encryptedData is null");
        }

        byte[] encryptedKey = tlvRequestKekResponse.getTlvEncryptedKey().getEncryptedKey();
        if (encryptedKey == null || encryptedKey.length == 0) {
            throw new Exception("encryptedKey is null");
        }

        mWrappedData = tlvRequestKekResponse.getTlvWrappedData().getWrappedData();
        if (mWrappedData == null || mWrappedData.length == 0) {
            throw new Exception("wrappedData is null");
        }

        // Reached only when every check above has passed.
        requestKeyEncryptionKey(encryptedKey, encryptedData);
    }

    private void requestKeyEncryptionKey(byte[] encryptedKey, byte[] encryptedData) {
        // Both byte arrays are sent as Base64 without line wrapping; network operation 6 carries
        // them, and its listener posts the server's reply as the next step.
        SAEncKeyNetworkOperationArgs args = SAEncKeyNetworkOperationArgs.newBuilder(Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
                Base64.encodeToString(encryptedData, Base64.NO_WRAP)).build();
        NetworkOperations.createOperation(AuthFwApp.getAppContext(), 6, new RequestSamsungAccountEncryptionKeyListener(this), args).sendRequest();
    }

    private static class RequestSamsungAccountEncryptionKeyListener implements NetworkOperationResponseListener {

        private final SamsungPassAccountOperation mOperation;

        private RequestSamsungAccountEncryptionKeyListener(SamsungPassAccountOperation operation) {
            mOperation = operation;
        }

        @Override
        public void onError(int code) {
            PSLog.e(mOperation.getTag(), "rkek fail. : " + code);
            // As with the certificate request, any error code becomes 255.
            mOperation.getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }

        @Override
        public void onResult(String data) {
            PSLog.v(mOperation.getTag(), "EncryptionKeyListener - onResult("+data+")");
            mOperation.getEventHandler().obtainMessage(EVENT_MAKE_WRAPPED_KEY_ENCRYPTION_KEY, data).sendToTarget();
        }
    }

    /**
     * Wraps doMakeWrappedKEK so exceptions, such as a failed check or bad Base64, end the
     * operation with 255; the other failures in that method post their own failure and return.
     */
    private void makeWrappedKEK(String jsonData) {
        try {
            doMakeWrappedKEK(jsonData);
        } catch (Exception e) {
            PSLog.e(getTag(), "pkek failed: " + e.getMessage());
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
        }
    }

    private void doMakeWrappedKEK(String jsonData) throws Exception {
        PSLog.i(getTag(), "dmwk");
        // The encrypted KEK is read from the keyEncryptionKeyResponseVO element; TextUtils.isEmpty
        // rejects both a missing and an empty value.
        String encryptedKeyEncryptionKeyStr = XmlParser.getItem(jsonData, "keyEncryptionKeyResponseVO", "encryptedKeyEncryptionKey");

        Preconditions.checkArgument(!TextUtils.isEmpty(encryptedKeyEncryptionKeyStr), "encryptedKeyEncryptionKey is invalid");
        Preconditions.checkArgument(mWrappedData != null && mWrappedData.length > 0,
                "WrappedData is invalid");

        // The decoded KEK from the server and the wrapped data kept from the first secure command
        // together make up the provisioning command.
        TlvEncryptedData encryptedData = TlvEncryptedData.newBuilder(Base64.decode(encryptedKeyEncryptionKeyStr, Base64.NO_WRAP)).build();
        TlvWrappedData wrappedData = TlvWrappedData.newBuilder(mWrappedData).build();
        TlvProvisionKekCommand tlvProvisionKekCommand = TlvProvisionKekCommand.newBuilder(
                encryptedData, wrappedData).build();
        byte[] tlvProvisionKekCommandByte = tlvProvisionKekCommand.encode();

        if (tlvProvisionKekCommandByte == null || tlvProvisionKekCommandByte.length == 0) {
            PSLog.e(getTag(), "getting tlvProvisionKekCommand failed");
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
            return;
        }

        // This secure call needs no DRK handle, so the encoded command is passed in directly.
        byte[] tlvProvisionKekResponseByte = TzApp.getInstance().execSecurely(tlvProvisionKekCommandByte);
        if (tlvProvisionKekResponseByte.length == 0) {
            PSLog.e(getTag(), "failed to securely tz-execute");
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
            return;
        }
        TlvProvisionKekResponse tlvProvisionKekResponse = new TlvProvisionKekResponse(tlvProvisionKekResponseByte);
        short statusCode = tlvProvisionKekResponse.getTlvStatusCode().getStatusCode();
        // Every nonzero status is failure 255; no status maps to any other result here.
        if (statusCode != 0) {
            PSLog.e(getTag(), "process failed : " + statusCode);
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
            return;
        }

        byte[] wrappedKey = tlvProvisionKekResponse.getTlvWrappedKek().getWrappedKey();
        if (wrappedKey == null || wrappedKey.length == 0) {
            PSLog.e(getTag(), "wrappedKek is null");
            getEventHandler().obtainMessage(EVENT_OPERATION_FAIL, 255).sendToTarget();
            return;
        }

        // The wrapped KEK reaches the subclass through EVENT_START_OPERATION, so doOperation runs
        // on this thread as the last step.
        getEventHandler().obtainMessage(EVENT_START_OPERATION, wrappedKey).sendToTarget();
    }

    /**
     * The subclass step that uses the wrapped KEK; it must end by calling sendSuccess or
     * sendFailure, because outside a thrown RuntimeException the thread reaches sendResult only
     * through those messages.
     */
    abstract void doOperation(byte[] wrappedKek);

    /**
     * Builds the JSON result from the subclass's operation code and the result code, which is 0 on
     * success; a non-null key is added Base64Url-encoded, and a null key, as on every failure,
     * leaves that field out.
     */
    private void sendResult(int result, byte[] dataSecretKey) {
        PSLog.i(getTag(), "[1]");
        ResultDataArgs.Builder builder = ResultDataArgs.newBuilder(getOperationCode(), result);
        if (dataSecretKey != null) {
            String dataSecretKeyStr = Encoding.Base64Url.encode(dataSecretKey);
            builder.setSaDataSecretKey(dataSecretKeyStr);
        }

        String jsonStr = builder.build().toJson();
        try {
            mPassListener.onResult(jsonStr);
        } catch (RemoteException e) {
            PSLog.e(getTag(), "RemoteException - "+e.getMessage());
        }
        // quit stops the looper, so any messages still queued are dropped and the operation ends
        // here.
        quit();
    }

}
