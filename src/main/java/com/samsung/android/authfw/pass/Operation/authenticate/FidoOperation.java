/*
 * Base class for FIDO UAF operations that run on their own single-thread executor. start queues
 * the subclass's run method. The server round trips go from sendUafRequest to
 * UafRequestCallbackListener to completePrepareOperation, and from the FIDO client result in
 * FidoClientCallback to doFidoVerifyOperation, then sendUafResponse to UafResponseCallbackListener
 * to completeFidoOperation. Each success step is handed back to the executor, so subclass work
 * never runs on the callback thread. Every outcome ends in sendResult, which notifies the listener
 * and shuts the executor down. Server status codes are mapped to result codes 0, 32, 33, 34 or
 * 255.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import helper.KeyUtil;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.client.common.message.ErrorCode;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.client.sdk.operation.ResponseCallback;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.platform.SystemProperties;
import com.samsung.android.authfw.common.utils.DeviceUtil;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.pass.tools.SettingHelper;
import com.sec.android.fido.uaf.message.transport.UafStatusCode;
import com.sec.android.fido.uaf.message.transport.context.RpContext;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class FidoOperation implements Runnable, Operation{

    private final Context mContext;
    private final int mRequestCode;
    private final IOperationAuthListener mAppListener;

    private static final String HTTP_ACCEPT_MEDIA_TYPE = "application/fido+uaf";
    private static final String HTTP_USER_AGENT_VALUE = "O2RPC/1.0";

    /**
     * One executor per operation runs run() and the completion steps one after another. Once
     * sendResult shuts it down, later execute calls are rejected.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public FidoOperation(Context context, int requestCode, IOperationAuthListener listener) {
        mContext = context;
        mRequestCode = requestCode;
        mAppListener = listener;
    }
    public abstract void doFidoVerifyOperation(Intent intent);
    public abstract void completePrepareOperation(ReturnUafRequest returnUafRequest);
    public abstract void completeFidoOperation(ServerResponse serverResponse);

    public abstract OperationArgs getOperationArgs();
    public abstract String getTag();

    abstract void processFido();
    public abstract int getCallingUid();

    public abstract int getOpCode();

    /**
     * Builds the UAF request JSON with an empty RpContext and posts it together with the caller's
     * app identity, event id and numeric authenticator type. Any failure here is reported as 255.
     */
    public void sendUafRequest(String uafOperation){
        try {
            String uafRequest = UafClient.getUafRequestJson(uafOperation, getRpContext());
            Checks.checkArgument("uafRequest is null", uafRequest != null);
            PSLog.d(getTag(), "uafRequest : " + uafRequest);

            SamsungPassNetworkOperations.postUafRequest(
                    getOperationArgs().getAppId(),
                    getOperationArgs().getAppVer(),
                    getOperationArgs().getAppCertHash(),
                    uafRequest,
                    getOperationArgs().getSamsungEventId(),
                    AuthenticatorType.integerValueOf(getOperationArgs().getVerificationType()),
                    new UafRequestCallbackListener());
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("Exception : "), getTag());
            sendErrorCode(255);
        }
    }

    /**
     * The callback keeps the client's result intent and the operation name, because it needs both
     * to build the ServerResponse from the server's reply.
     */
    public void sendUafResponse(String uafOperation, Intent data){
        try {
            String uafResponse = UafClient.getUafResponseJson(uafOperation, data, getRpContext());
            Checks.checkArgument("uafResponse is null", uafResponse != null);
            PSLog.d(getTag(), "uafResponse : " + uafResponse);

            SamsungPassNetworkOperations.postUafResponse(
                    getOperationArgs().getAppId(),
                    getOperationArgs().getAppVer(),
                    getOperationArgs().getAppCertHash(),
                    uafResponse,
                    getOperationArgs().getSamsungEventId(),
                    AuthenticatorType.integerValueOf(getOperationArgs().getVerificationType()),
                    new UafResponseCallbackListener(data, uafOperation));
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("Exception : "), getTag());
            sendErrorCode(255);
        }
    }

    /**
     * The listener's second argument is always 0 here. A failure code travels inside the JSON that
     * sendErrorCode builds, and the request code is passed as the first argument.
     */
    public void sendResult(String resultDataArgs) {
        PSLog.i(getTag(), "[1]");
        try{
            mAppListener.onFinished(mRequestCode, 0, resultDataArgs);
            // shutdown lets tasks already queued finish but accepts no new ones, which ends this
            // operation's worker thread. It is skipped if onFinished throws.
            getExecutorService().shutdown();
        } catch (Exception e){
            PSLog.e(getTag(), "failed send error code");
        }
    }

    /**
     * The ResultDataArgs is built from the operation's opcode (for example 4099 for
     * MaciAuthenticate), not from the request code.
     */
    public void sendErrorCode(int errorCode) {

        int requestCode = getOpCode();

        ResultDataArgs resultArgs = ResultDataArgs.newBuilder(requestCode, errorCode).build();
        String resultDataArgs = resultArgs.toJson();

        sendResult(resultDataArgs);
    }

    /**
     * The constructor is private, so only this class creates these callbacks.
     */
    public class UafRequestCallbackListener implements NetworkOperationResponseListener {
        private UafRequestCallbackListener() {
        }

        @Override
        public void onResult(String resultJson){
            try {
                final ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequestEx(resultJson, getContext(), getOperationArgs().getVerificationType());
                Checks.checkArgument("returnUafRequest is invalid", returnUafRequest != null);
                PSLog.v(getTag(), returnUafRequest.toString());

                // A non-zero mapped code ends the operation with that code. Zero continues with
                // completePrepareOperation on the executor.
                int returnCode = checkFidoResponse(returnUafRequest.getStatusCode());
                if(returnCode != 0) sendErrorCode(returnCode);
                else
                    getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            completePrepareOperation(returnUafRequest);
                        }
                    });

            } catch (Exception e){
                KeyUtil.logException(e, new StringBuilder("Exception : "), getTag());
                sendErrorCode(255);
            }
        }

        @Override
        public void onError(int error){
            PSLog.e(getTag(), "UafRequestCallbackListener - onError(" + error + ")");
            // The network error code is passed to the caller unchanged.
            sendErrorCode(error);
        }
    }

    public class UafResponseCallbackListener implements NetworkOperationResponseListener {
        private final Intent mData;
        private final String mUafClientOperation;

        private UafResponseCallbackListener(Intent data, String uafClientOperation) {
            mData = data;
            mUafClientOperation = uafClientOperation;
        }

        @Override
        public void onResult(String resultJson) {
            try{
                // The intent and operation stored when sendUafResponse posted the response are
                // combined with the server's JSON here.
                final ServerResponse serverResponse = UafClient.getServerResponse(mUafClientOperation, mData, resultJson, getContext());
                Checks.checkArgument("serverResponse is invalid", serverResponse != null);

                PSLog.v(getTag(), serverResponse.toString());

                int returnCode = checkFidoResponse(serverResponse.getStatusCode());
                if(returnCode != 0) sendErrorCode(returnCode);
                else
                    getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            completeFidoOperation(serverResponse);
                        }
                    });

            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), getTag());
                sendErrorCode(255);
            }
        }

        @Override
        public void onError(int error){
            PSLog.e(getTag(), "UafResponseCallbackListener - onError(" + error + ")");
            sendErrorCode(error);
        }
    }

    // Maps a UAF status code to the result code reported to the caller
    private int checkFidoResponse(int statusCode) {
        // A status that UafStatusCode does not know fails this check. The resulting exception
        // reaches the calling listener's catch block, which reports 255.
        Checks.checkArgument("statusCode is invalid", UafStatusCode.contains(statusCode));

        switch (statusCode){
            case UafStatusCode.OK:
            case UafStatusCode.ACCEPTED:
                return 0;
            case UafStatusCode.NOT_FOUND:
                PSLog.e(getTag(), UafStatusCode.stringValueOf(statusCode));
                return 33;
            case UafStatusCode.UNACCEPTABLE_CLIENT_CAPABILITIES:
                PSLog.e(getTag(), UafStatusCode.stringValueOf(statusCode));
                // Before returning, this deregisters the authenticator being used. Opcode 19 then
                // yields 32, and every other opcode yields 34.
                PassAuthenticatorManager.getInstance().deregister(getOperationArgs().getVerificationType());
                if(getOpCode() == 19)
                    return 32;
                return 34;
            default:
                PSLog.e(getTag(), UafStatusCode.stringValueOf(statusCode));
                return 255;
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void start(){
        PSLog.i(getTag(), "[0]");
        getExecutorService().execute(this);
    }

    /**
     * Handles the FIDO client's result intent. Client error 5 turns the authenticator off if it is
     * enabled and reports 33, and any other non-zero error reports 255.
     */
    public class FidoClientCallback implements ResponseCallback {
        @Override
        public void onReceived(final Intent intent, int requestCode) {
            PSLog.v(getTag(), "FidoClientCallback : onReceived(" + intent.toString() + ")");

            int errorCode = UafClient.getErrorCode(intent);
            if (errorCode != 0){
                switch (errorCode) {
                    case 5:
                        PSLog.e(getTag(), "FidoClientCallback : Error - " + ErrorCode.stringValueOf((short) errorCode));

                        if (PassAuthenticatorManager.getInstance().isEnabled(getOperationArgs().getVerificationType())) {
                            PassAuthenticatorManager.getInstance().enable(getOperationArgs().getVerificationType(), false);
                        } else {
                            PSLog.e(getTag(), "Not enabled authenticator : " + getOperationArgs().getVerificationType());
                        }
                        sendErrorCode(33);
                        break;
                    default:
                        PSLog.e(getTag(), "FidoClientCallback : Error - " + ErrorCode.stringValueOf((short) errorCode));
                        sendErrorCode(255);
                        break;
                }
                return;
            }
            // If a result has already been sent and the executor is shut down, the verify step is
            // dropped silently.
            if(!getExecutorService().isShutdown()){
                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        doFidoVerifyOperation(intent);
                    }
                });
            }
        }
    }

    /**
     * Creates a network operation of type 3 with the given arguments and sends it. The reply goes
     * to the supplied listener.
     */
    public void sendPassRequest(SvcNetworkOperationArgs args, NetworkOperationResponseListener listener){
        NetworkOperations.createOperation(getContext(), 3, listener, args).sendRequest();
    }

    /**
     * True when either the server certificate or the service root certificate is empty or null.
     */
    public boolean isNeedCertificates() {
        return TextUtils.isEmpty(SettingStorage.getServerCert())
                || TextUtils.isEmpty(SettingStorage.getServiceRootCert());
    }

    /**
     * ImmutableMap.copyOf throws NullPointerException if any value is null. Every getter used here
     * must therefore return a value, or building the headers fails.
     */
    public Map<String, String> getFidoHeaders(OperationArgs operationArgs){
        HashMap<String, String> headerParam = new HashMap<>();
        headerParam.put("x-spass-appId", operationArgs.getAppId());
        headerParam.put("x-spass-appVer", operationArgs.getAppVer());
        headerParam.put("x-spass-appCertHash", operationArgs.getAppCertHash());

        headerParam.put("x-spass-fwVer", PassInjection.getVersionName());
        headerParam.put("x-spass-cc2", SettingHelper.getCountryCode());
        headerParam.put("x-spass-model", DeviceUtil.getModelName());
        headerParam.put("x-spass-usrId", SettingHelper.getSamsungPassUserId());
        headerParam.put("x-spass-dvcId", SettingHelper.getSamsungPassDeviceId());
        headerParam.put("x-sc-appId", "YOUR_SAMSUNG_CLOUD_APP_ID");

        headerParam.put("x-spass-csc", SystemProperties.getSalesCode());

        headerParam.put("x-spass-sacc2", SamsungAccountManager.getInstance().getStoredSamsungAccount().getSacc2());

        headerParam.put("x-spass-pDid", DeviceUtil.getDeviceId());
        headerParam.put("x-spass-pDid2", DeviceUtil.getDeviceId2());
        headerParam.put("x-spass-lDid", DeviceUtil.getLogicalId());

        headerParam.put("x-spass-dt", DeviceUtil.getDeviceType());

        headerParam.put("Accept", HTTP_ACCEPT_MEDIA_TYPE);
        headerParam.put("User-Agent", HTTP_USER_AGENT_VALUE);

        return ImmutableMap.copyOf(headerParam);
    }

    /**
     * A new random reqId is generated on each call. authnrType is added only when the verification
     * type is non-empty, and a null verification type throws.
     */
    public Map<String, String> getFidoParams(OperationArgs operationArgs){

        HashMap<String, String> fidoParams = new HashMap<>();
        fidoParams.put("access_token", SamsungAccountManager.getInstance().getStoredSamsungAccount().getAccessToken());
        fidoParams.put("uid", SamsungAccountManager.getInstance().getStoredSamsungAccount().getUserId());
        fidoParams.put("reqId", String.valueOf(UUID.randomUUID().toString()));
        fidoParams.put("seid", operationArgs.getSamsungEventId());

        if(!operationArgs.getVerificationType().isEmpty()){
            int authenticatorType = AuthenticatorType.integerValueOf(operationArgs.getVerificationType());
            fidoParams.put("authnrType", String.valueOf(authenticatorType));
        }

        return ImmutableMap.copyOf(fidoParams);
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Builds an RpContext with no fields set, anew on each call.
     */
    private String getRpContext(){
        RpContext rpContext = RpContext.newBuilder().build();
        return rpContext.toJson();
    }
}
