/*
 * Runs one FIDO UAF exchange for a shared Operation. execute hands this Runnable to a new
 * single-thread executor, and the subclass's run starts the UAF client step. FidoClientCallback
 * sends a client error of 0 on to completeClientProcess and turns any other error into 255.
 * sendUafRequest and sendUafResponse post the UAF message through NetworkOperations, and a
 * FidoNetworkCallback returns the server's reply to completeServerResponse tagged REQUEST or
 * RESPONSE. Results go to the caller through sendErrorCode together with the Operation, and
 * verifyCryptoAuthToken and checkFidoResponse turn TrustZone results and UAF status codes into
 * these result codes.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;
import android.content.Intent;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.client.common.message.ErrorCode;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.client.sdk.operation.ResponseCallback;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.maintenance.TzApp;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.CommonDevice;
import com.samsung.android.authfw.pass.Account.AccountManager;
import com.samsung.android.authfw.pass.Helper.KeyStorageHelper;
import com.samsung.android.authfw.pass.Helper.SettingHelper;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerCryptoAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyCryptoAuthTokenCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyCryptoAuthTokenResponse;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.FidoNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.sec.android.fido.uaf.message.transport.UafStatusCode;
import com.sec.android.fido.uaf.message.transport.context.RpContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class FidoProcess implements Runnable {
    /**
     * Sent as the Accept and User-Agent values in getFidoHeaders.
     */
    private static final String HTTP_ACCEPT_MEDIA_TYPE = "application/fido+uaf";
    private static final String HTTP_USER_AGENT_VALUE = "O2RPC/1.0";

    static final int REQUEST = 1;
    static final int RESPONSE = 2;

    private final Context mContext;
    private final Operation mOperation;
    private final OperationCallback mCallback;

    /**
     * Kept only in source, so it marks which int parameters must hold REQUEST or RESPONSE but
     * checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Method {
    }

    FidoProcess(Context serviceContext, Operation operation, OperationCallback callback) {
        mContext = serviceContext;
        mOperation = operation;
        mCallback = callback;
    }

    /**
     * Called by FidoClientCallback only when the UAF client reports error 0, with the client's
     * result intent.
     */
    abstract void completeClientProcess(Intent data);

    /**
     * Receives the raw server reply; type says which send produced it, and data is the client
     * intent for RESPONSE or null for REQUEST.
     */
    abstract void completeServerResponse(@Method int type, String ServerResponseJson, Intent data);

    /**
     * Each call creates its own single-thread executor and queues this object's run on it, so
     * execute returns before any of the work has happened.
     */
    public void execute() {
        PSLog.i(this.getTag(), "[1][1]");
        PSLog.v(this.getTag(), "Enter execute()");

        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(this);

        PSLog.v(this.getTag(), "Exit execute()");
    }

    protected OperationCallback getCallback() {
        return mCallback;
    }

    protected Context getContext() {
        return mContext;
    }

    private String getRpContext() {
        return RpContext.newBuilder().build().toJson();
    }

    protected abstract String getTag();

    /**
     * Single reporting point for outcomes, where 0 means success and any other value is an error
     * code; with no callback the outcome is only logged.
     */
    protected void sendErrorCode(int error) {
        if (mCallback == null) {
            PSLog.e(this.getTag(), "mCallbackInterface is null");
        } else {
            mCallback.onResult(error, mOperation);
        }
    }

    /**
     * Headers passed to the UAF client with the request, with app identity taken from the
     * Operation and device and account values taken from helpers. ImmutableMap.copyOf throws
     * NullPointerException on a null value, so every source here must return a non-null string.
     */
    Map<String, String> getFidoHeaders() {
        Map<String, String> map = new HashMap<>();
        map.put("x-spass-appId", mOperation.getAppId());
        map.put("x-spass-appVer", mOperation.getAppVersion());
        map.put("x-spass-appCertHash", mOperation.getAppCertHash());
        map.put("x-spass-fwVer", SettingHelper.getVersionName(mContext));
        map.put("x-spass-cc2", CommonDevice.getCountryCode(mContext));
        map.put("x-spass-model", CommonDevice.getModelName());
        map.put("x-spass-usrId", SettingStorageHelper.getStringSettings(mContext, "x-spass-usrId"));
        map.put("x-spass-dvcId", SettingStorageHelper.getStringSettings(mContext, "x-spass-dvcId"));
        map.put("x-sc-appId", "YOUR_SC_APP_ID");
        map.put("x-spass-csc", CommonDevice.getSalesCode());
        map.put("x-spass-sacc2", AccountManager.getInstance().getSACountryCode(mContext));
        map.put("x-spass-pDid", CommonDevice.getPhysicalDeviceId(mContext));
        map.put("x-spass-lDid", CommonDevice.getLogicalDeviceId(getContext()));
        map.put("x-spass-dt", CommonDevice.getDeviceType());
        map.put("Accept", HTTP_ACCEPT_MEDIA_TYPE);
        map.put("User-Agent", HTTP_USER_AGENT_VALUE);

        return ImmutableMap.copyOf(map);
    }

    /**
     * Parameters sent with the client request. reqId is a fresh random UUID on each call, and
     * authnrType is added only when a type is given, so 3 becomes "3" and null leaves the key out.
     * The same no-null rule of ImmutableMap.copyOf applies to the account and event values.
     */
    Map<String, String> getFidoParams(Integer authnrType) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AccountManager.getInstance().getSamsungAccountAccessToken(mContext));
        map.put("uid", AccountManager.getInstance().getSamsungAccountGUID(mContext));
        map.put("reqId", String.valueOf(UUID.randomUUID().toString()));
        map.put("seid", mOperation.getSamsungEventId());

        if (null != authnrType) {
            map.put("authnrType", String.valueOf(authnrType));
        }

        return ImmutableMap.copyOf(map);
    }

    protected Operation getOperation() {
        return mOperation;
    }

    /**
     * Builds the UAF request message for requestType with an empty RP context and sends it as a
     * REQUEST network operation, so the reply reaches completeServerResponse typed REQUEST with a
     * null intent. A null message, or any exception while building or sending, reports 255.
     */
    void sendUafRequest(String requestType, String authenticatorType) {
        PSLog.i(this.getTag(), "[3][1]");
        String uafRequest = UafClient.getUafRequestJson(requestType, getRpContext());
        if (uafRequest == null) {
            PSLog.e(getTag(), "uafRequest is null");
            sendErrorCode(255);
        } else {
            PSLog.v(this.getTag(), "sendUafRequest : " + uafRequest);

            try {
                FidoNetworkOperationArgs args = FidoNetworkOperationArgs.newBuilder(REQUEST, mOperation.getAppId(), mOperation.getAppVersion(), mOperation.getAppCertHash(), uafRequest)
                        .setSeId(mOperation.getSamsungEventId())
                        .setAuthnrType(AuthenticatorType.integerValueOf(authenticatorType))
                        .build();
                NetworkOperations.createOperation(getContext(), 2, new FidoNetworkCallback(REQUEST, null), args).sendRequest();
            } catch (Exception e) {
                PSLog.e(this.getTag(), "Exception : " + e.getMessage());
                sendErrorCode(255);
            }
        }
    }

    /**
     * Works like sendUafRequest but turns the client's result intent into a UAF response. The
     * intent is held in the callback so that completeServerResponse gets it back along with the
     * server's reply.
     */
    void sendUafResponse(String requestType, Intent data, String authenticatorType) {
        PSLog.i(this.getTag(), "[3][1]");
        String uafResponse = UafClient.getUafResponseJson(requestType, data, getRpContext());
        if (uafResponse == null) {
            PSLog.e(getTag(), "uafResponse is null");
            sendErrorCode(255);
        } else {
            PSLog.v(this.getTag(), "sendUafResponse : " + uafResponse);

            try {
                FidoNetworkOperationArgs args = FidoNetworkOperationArgs.newBuilder(RESPONSE, mOperation.getAppId(), mOperation.getAppVersion(), mOperation.getAppCertHash(), uafResponse)
                        .setSeId(mOperation.getSamsungEventId())
                        .setAuthnrType(AuthenticatorType.integerValueOf(authenticatorType))
                        .build();
                NetworkOperations.createOperation(getContext(), 2, new FidoNetworkCallback(RESPONSE, data), args).sendRequest();
            } catch (Exception e) {
                PSLog.e(this.getTag(), "Exception : " + e.getMessage());
                sendErrorCode(255);
            }
        }
    }

    /**
     * Sends the server's crypto auth token to the trusted app over a DRK session. If the app
     * answers with TLV status 0 and a non-empty verify token, that token is stored
     * Base64Url-encoded under the key cvto and 0 is returned; every other path returns 255. The
     * method lock covers this instance, and the lock on Object.class covers every caller in the
     * process.
     */
    synchronized int verifyCryptoAuthToken(byte[] tokenData) {
        int res = 255;
        boolean isFailed = false;
        boolean isInitialized = false;

        TrustZoneClient authService = TrustZoneClient.getInstance(getContext());
        PSLog.i(this.getTag(), "vcat");
        synchronized (Object.class) {
            PSLog.i(this.getTag(), "vcat start");
            if (tokenData == null || tokenData.length == 0) {
                PSLog.e(this.getTag(), "input data is invalid");
            } else {
                // Without a DRK session nothing is sent and the result stays 255.
                if (!authService.openDrkSession()) {
                    PSLog.e(this.getTag(), "DRK is not supported");
                } else {
                    try {
                        if (!TzApp.getInstance().initAuthService(authService)) {
                            PSLog.e(this.getTag(), "TA init failed");
                            res = 255;
                        } else {
                            // From here on the trusted app has been started and has to be
                            // terminated on each exit path.
                            isInitialized = true;
                            TlvVerifyCryptoAuthTokenCommand command = TlvVerifyCryptoAuthTokenCommand.newBuilder(new TlvServerCryptoAuthTokenAssertion(tokenData)).build();

                            byte[] sendData = command.encode();
                            if (sendData == null || sendData.length == 0) {
                                PSLog.e(this.getTag(), "getting command failed");
                                res = 255;
                                isFailed = true;
                            } else {
                                byte[] responseData = authService.sendCommand(sendData);
                                if (responseData == null || responseData.length == 0) {
                                    PSLog.e(this.getTag(), "process failed");
                                    res = 255;
                                    isFailed = true;
                                } else {
                                    // The app is terminated as soon as a reply arrives, before
                                    // parsing, so isFailed stays false and the later terminate is
                                    // skipped. res is reset to 255 so that only a full, successful
                                    // parse sets it to 0.
                                    res = 255;
                                    if (!authService.terminateTa()) {
                                        PSLog.e(this.getTag(), "TA terminate failed");
                                    }
                                    try {
                                        TlvVerifyCryptoAuthTokenResponse res2 = new TlvVerifyCryptoAuthTokenResponse(responseData);
                                        short tlvStatus = res2.getTlvStatusCode().getStatusCode();

                                        // A nonzero TLV status from the trusted app means the
                                        // token did not verify.
                                        if (tlvStatus != 0) {
                                            PSLog.e(this.getTag(), "process failed : " + tlvStatus);
                                            res = 255;
                                        } else {
                                            byte[] cryptoVerifyToken = res2.getTlvCryptoVerifyToken().getCryptoVerifyToken();
                                            if (cryptoVerifyToken == null || cryptoVerifyToken.length == 0) {
                                                PSLog.e(this.getTag(), "cvto is null");
                                                res = 255;
                                            } else {
                                                String encCryptoVerifyToken = Encoding.Base64Url.encode(cryptoVerifyToken);
                                                KeyStorageHelper.set(getContext(), "cvto", encCryptoVerifyToken);
                                                res = 0;
                                            }
                                        }
                                    } catch (Exception e) {
                                        PSLog.e(this.getTag(), "verifyCryptoAuthToken failed : " + e.getMessage());
                                        res = 255;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        PSLog.e(this.getTag(), "verifyCryptoAuthToken failed : " + e.getMessage());
                        res = 255;
                        // the TA still has to be closed only if it was opened before the failure
                        isFailed = isInitialized;
                    }

                    // Terminates only when the app was started and was not already terminated
                    // above. For example, an empty encoded command sets isFailed and is cleaned up
                    // here.
                    if (isFailed && !authService.terminateTa()) {
                        PSLog.e(this.getTag(), "TA terminate failed");
                    }
                }
            }
            return res;
        }
    }

    /**
     * Maps a UAF server status to a result code: OK and ACCEPTED give 0, NOT_FOUND gives 33,
     * UNACCEPTABLE_CLIENT_CAPABILITIES gives 32, and any other code, known or unknown, gives 255.
     */
    int checkFidoResponse(int uafStatusCode) {
        int error;

        if (!UafStatusCode.contains(uafStatusCode)) {
            PSLog.e(this.getTag(), "Fido Response statusCode is invalid(" + uafStatusCode + ").");
            error = 255;
        } else {
            switch (uafStatusCode) {
                case UafStatusCode.OK:
                case UafStatusCode.ACCEPTED:
                    error = 0;
                    break;
                case UafStatusCode.NOT_FOUND:
                    PSLog.e(this.getTag(), UafStatusCode.stringValueOf(uafStatusCode));
                    error = 33;
                    break;
                case UafStatusCode.UNACCEPTABLE_CLIENT_CAPABILITIES:
                    PSLog.e(this.getTag(), UafStatusCode.stringValueOf(uafStatusCode));
                    error = 32;
                    break;
                default:
                    PSLog.e(this.getTag(), UafStatusCode.stringValueOf(uafStatusCode));
                    error = 255;
                    break;
            }
        }

        return error;
    }

    /**
     * Returns network results to this process. An error code goes straight to sendErrorCode
     * unchanged, and a reply goes to completeServerResponse with the type and intent captured when
     * the message was sent.
     */
    private class FidoNetworkCallback implements NetworkOperationResponseListener {
        private final int mType;
        private final Intent mData;

        FidoNetworkCallback(@Method int type, Intent data) {
            mData = data;
            mType = type;
        }

        @Override
        public void onError(int errCode) {
            PSLog.i(FidoProcess.this.getTag(), "[3][2][1]");
            sendErrorCode(errCode);
        }

        @Override
        public void onResult(String message) {
            PSLog.i(FidoProcess.this.getTag(), "[3][2][0]");
            PSLog.v(FidoProcess.this.getTag(), message);
            completeServerResponse(mType, message, mData);
        }
    }

    /**
     * Handles the UAF client's result. Only error code 0 moves the flow on; any client error is
     * logged by name and reported as 255.
     */
    class FidoClientCallback implements ResponseCallback {
        @Override
        public void onReceived(Intent intent, int requestCode) {
            PSLog.v(FidoProcess.this.getTag(), "intent : " + intent.toString());
            int errCode = UafClient.getErrorCode(intent);
            PSLog.i(FidoProcess.this.getTag(), "[2][2][" + errCode + "]");

            switch (errCode) {
                case 0:
                    completeClientProcess(intent);
                    break;
                default:
                    PSLog.e(FidoProcess.this.getTag(), "Error - " + ErrorCode.stringValueOf((short) errCode));
                    sendErrorCode(255);
                    break;
            }
        }
    }
}
