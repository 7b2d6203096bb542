/*
 * Base for the server calls: it gathers request parts from subclass hooks, sends them through a
 * network implementation, and turns each outcome into one listener call, onResult with the reply
 * body or onError with a local integer code. sendRequest checks connectivity, reads params and
 * headers once, logs them without the access token, then hands method, URI, headers, params, UTF-8
 * body and content type to the implementation with a callback bound to this operation. That
 * callback treats a reply carrying the error header, or a failed reply whose JSON has a result
 * code, as a server error and maps the code in one switch. Two codes also set shared state: the
 * device-lock flag in SettingStorage and the token-expired flag on the account manager.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.text.TextUtils;

import com.samsung.android.authfw.common.net.GlobalNetworkConfig;
import com.samsung.android.authfw.common.net.NetworkImpl;
import com.samsung.android.authfw.common.net.NetworkImplResponse;
import com.samsung.android.authfw.common.net.NetworkImplResponseListener;
import com.samsung.android.authfw.common.net.NetworkImpls;
import com.samsung.android.authfw.common.net.NetworkOperation;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.platform.SystemProperties;
import com.samsung.android.authfw.common.utils.DeviceUtil;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.ErrorResponse;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.pass.tools.SettingHelper;

import java.util.Collections;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

abstract class SamsungPassNetworkOperation implements NetworkOperation {

    /**
     * When the server sets this header, its value is handled as an error code even though the
     * reply came through the success callback.
     */
    private static final String ERROR_HEADER = "x-spass-ecode";
    /**
     * Server result codes matched in parseErrorCode; any code not listed falls to the default
     * local code 16.
     */
    private static final String ACCESS_TOKEN_TIME_OUT = "49502";
    private static final String ACCESS_TOKEN_INVALID = "19008";
    private static final String OPERATION_FAILED = "PSS4N8002";
    private static final String DB_OPERATION_FAILED = "PSS4N8001";
    private static final String TEMPORARILY_UNAVAILABLE = "PSS5N9003";
    private static final String INTERRUPTED = "PSS5N9002";
    private static final String INTERNAL_SERVER_ERROR = "PSS5N9001";
    private static final String APP_VERIFICATION_FAILED = "PSS3N4001";
    private static final String DEVICE_NOT_FOUND = "PSS2N6004";
    private static final String USER_NOT_FOUND = "PSS2N6002";
    private static final String SVC_POLICY_VIOLATION = "PSS3N7001";
    private static final String BIND_NOT_FOUND = "PSS3N7002";
    private static final String BIND_NOT_SUPPORTED_AUTHNR_TYPE = "PSS3N7003";
    private static final String TX_NOT_FOUND = "PSS3N6050";
    private static final String TX_TERMINATED = "PSS3N6051";
    private static final String TX_EXPIRED = "PSS3N6052";
    private static final String TX_INVALID_CONTEXT = "PSS3N6053";
    private static final String TX_CONTEXT_PREVIOUSLY_DONE = "PSS3N6054";
    private static final String NEED_UNLOCK = "PSS3N6012";
    private static final String AUTHENTICATOR_ALREADY_EXIST = "PSS2N6006";
    private static final String AUTHENTICATOR_NOT_FOUND = "PSS2N6007";
    private static final String USER_CI_NOT_AVAILABLE = "PSS3N7210";
    private static final String RSA_DECRYPTION_FAILED = "PSS3N7201";

    /**
     * Built once per operation in the constructor from the application context, so each operation
     * holds its own instance.
     */
    private final NetworkImpl mNetworkImpl;
    private final NetworkOperationResponseListener mNetworkOperationResponseListener;

    /**
     * Bridges the network layer's callbacks back to one operation and reaches its listener only
     * through the static report helpers.
     */
    public static class PassNetworkOperationResponse implements
            com.samsung.android.authfw.common.net.NetworkImplResponseListener {

        private final SamsungPassNetworkOperation mOperation;

        /**
         * Only the enclosing class can construct it, which sendRequest does once per send.
         */
        private PassNetworkOperationResponse(SamsungPassNetworkOperation operation) {
            mOperation = operation;
        }

        @Override
        public void onResponse(NetworkImplResponse response) {
            PSLog.v(mOperation.getTag(), response.toString());
            // A present header with any value, even empty, goes to parseErrorCode; an empty value
            // matches no case and gives code 16.
            String errorCode = response.getHeaders().get(ERROR_HEADER);
            if (errorCode != null) {
                parseErrorCode(errorCode);
            } else {
                // The raw body goes to the listener unparsed; subclass response types such as
                // SecretTransactionResponse decode it.
                reportResult(mOperation, response.getData());
            }
        }

        @Override
        public void onErrorResponse(int errorCode, NetworkImplResponse response) {
            // A missing response and an empty body both end in code 16, and the errorCode argument
            // is not consulted.
            if (response == null || TextUtils.isEmpty(response.getData())) {
                PSLog.w(mOperation.getTag(), "Server response is null [" + response + "]");
                reportErrorCode(mOperation, 16);
                return;
            }

            try {
                ErrorResponse errorResponse = ErrorResponse.fromJson(response.getData());
                // A parsed body whose result code is not listed still ends in code 16 through the
                // default branch.
                parseErrorCode(errorResponse.getResultCode());
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.v(mOperation.getTag(), "Not expected response [" + response.getData()
                        + "]");
                reportErrorCode(mOperation, 16);
            }
        }

        // Maps a server error code to the local error code reported to the listener.
        private void parseErrorCode(String errorCode) {
            PSLog.e(mOperation.getTag(), "Pass Server Response error [" + errorCode + "]");
            // Several server codes share one local code: the five server-side failure codes all
            // give 17, and both token codes give 18.
            switch (errorCode) {
                case OPERATION_FAILED:
                case DB_OPERATION_FAILED:
                case INTERNAL_SERVER_ERROR:
                case INTERRUPTED:
                case TEMPORARILY_UNAVAILABLE:
                    reportErrorCode(mOperation, 17);
                    break;
                case TX_NOT_FOUND:
                    reportErrorCode(mOperation, 256);
                    break;
                case TX_TERMINATED:
                    reportErrorCode(mOperation, 257);
                    break;
                case TX_EXPIRED:
                    reportErrorCode(mOperation, 258);
                    break;
                case TX_INVALID_CONTEXT:
                    reportErrorCode(mOperation, 259);
                    break;
                case TX_CONTEXT_PREVIOUSLY_DONE:
                    reportErrorCode(mOperation, 260);
                    break;
                case SVC_POLICY_VIOLATION:
                    reportErrorCode(mOperation, 32);
                    break;
                case BIND_NOT_FOUND:
                    reportErrorCode(mOperation, 48);
                    break;
                case RSA_DECRYPTION_FAILED:
                    reportErrorCode(mOperation, 80);
                    break;
                case BIND_NOT_SUPPORTED_AUTHNR_TYPE:
                    reportErrorCode(mOperation, 49);
                    break;
                case NEED_UNLOCK:
                    // The flag is stored before the listener hears code 22, so a listener reacting
                    // to that code already sees it set.
                    SettingStorage.setFlagDeviceIsLockedByFMM(true);
                    reportErrorCode(mOperation, 22);
                    break;
                case AUTHENTICATOR_ALREADY_EXIST:
                case APP_VERIFICATION_FAILED:
                    reportErrorCode(mOperation, 16);
                    break;
                case DEVICE_NOT_FOUND:
                    reportErrorCode(mOperation, 20);
                    break;
                case USER_NOT_FOUND:
                    reportErrorCode(mOperation, 19);
                    break;
                case AUTHENTICATOR_NOT_FOUND:
                    reportErrorCode(mOperation, 33);
                    break;
                case ACCESS_TOKEN_INVALID:
                case ACCESS_TOKEN_TIME_OUT:
                    // The stored token is marked expired before code 18 is reported, so code
                    // checking the flag after the error finds it set.
                    SamsungAccountManager.getInstance().setAccessTokenExpired(true);
                    reportErrorCode(mOperation, 18);
                    break;
                case USER_CI_NOT_AVAILABLE:
                    reportErrorCode(mOperation, 81);
                    break;
                default:
                    reportErrorCode(mOperation, 16);
                    break;
            }
        }

    }

    public SamsungPassNetworkOperation(NetworkOperationResponseListener networkOperationResponseListener) {
        mNetworkOperationResponseListener = networkOperationResponseListener;
        mNetworkImpl = NetworkImpls.createOperationImpl(PassInjection.getAppContext(), 0);
    }

    public abstract String getTag();
    public abstract String getUri(Map<String, String> params);
    public abstract int getMethod();

    /**
     * CONNECTING counts as usable alongside CONNECTED, so a request may go out while the link is
     * still coming up; no service, no active network or any other state returns false.
     */
    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PassInjection
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            PSLog.w(getTag(), "ConnectivityManager is null");
            return false;
        }

        if (connectivityManager.getActiveNetworkInfo() == null) {
            PSLog.w(getTag(), "ActiveNetwork is null");
            return false;
        }

        State networkState = connectivityManager.getActiveNetworkInfo().getState();
        if (networkState != State.CONNECTED && networkState != State.CONNECTING) {
            PSLog.w(getTag(), "Network state is not connected [" + networkState + "]");
            return false;
        }
        return true;
    }

    /**
     * These static helpers let the nested callback reach the private send methods of the operation
     * it holds.
     */
    public static void reportErrorCode(SamsungPassNetworkOperation operation, int error) {
        operation.sendErrorCode(error);
    }

    public static void reportResult(SamsungPassNetworkOperation operation, String result) {
        operation.sendResponse(result);
    }

    private void sendErrorCode(int error) {
        mNetworkOperationResponseListener.onError(error);
    }

    private void sendResponse(String response) {
        mNetworkOperationResponseListener.onResult(response);
    }

    /**
     * Rebuilt on each call from current settings, device ids and the stored account, so changes
     * between requests are picked up; subclasses copy this map before adding headers because it is
     * unmodifiable.
     */
    public final Map<String, String> getCommonHeaders() {
        Map<String, String> header = new HashMap<>();

        header.put("x-spass-fwVer", PassInjection.getVersionName());
        header.put("x-spass-cc2", SettingHelper.getCountryCode());
        header.put("x-spass-model", DeviceUtil.getModelName());
        header.put("x-spass-usrId", SettingHelper.getSamsungPassUserId());
        header.put("x-spass-dvcId", SettingHelper.getSamsungPassDeviceId());
        header.put("x-sc-appId", "YOUR_SC_APP_ID");

        header.put("x-spass-csc", SystemProperties.getSalesCode());

        header.put("x-spass-sacc2", SamsungAccountManager.getInstance().getStoredSamsungAccount().getSacc2());

        header.put("x-spass-pDid", DeviceUtil.getDeviceId());
        header.put("x-spass-pDid2", DeviceUtil.getDeviceId2());
        header.put("x-spass-lDid", DeviceUtil.getLogicalId());
        header.put("x-spass-dt", DeviceUtil.getDeviceType());

        return Collections.unmodifiableMap(header);
    }

    /**
     * Default for operations that add no headers of their own.
     */
    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(getCommonHeaders());
    }

    public final String getCommonUri() {
        return GlobalNetworkConfig.getServerUri(PassInjection.getAppContext());
    }

    /**
     * Each call creates a new random reqId, so the id logged in sendRequest matches the one sent
     * only because params are read once there.
     */
    public final Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();

        params.put("access_token", SamsungAccountManager.getInstance().getStoredSamsungAccount().getAccessToken());
        params.put("uid", SamsungAccountManager.getInstance().getStoredSamsungAccount().getUserId());

        params.put("reqId", UUID.randomUUID().toString());
        return Collections.unmodifiableMap(params);
    }

    public Map<String,String> getParams() {
        return getCommonParams();
    }

    public String getBodyContentsType() {
        return "application/json;charset=UTF-8";
    }

    public String getBody() {
        return "";
    }

    @Override
    public void sendRequest() {
        // With no usable network the listener gets code 16 and nothing is sent.
        if (!isConnected()) {
            sendErrorCode(16);
            return;
        }

        // Read once and reused for both logging and sending, so the logged reqId is the one sent.
        Map<String, String> params = getParams();
        Map<String, String> headers = getHeaders();

        // The access token is kept out of the logs.
        Map<String, String> loggableParams = new HashMap<>(params);
        // The logged URI is built from this copy and so lacks the token, while the sent URI below
        // is built from params and keeps it.
        loggableParams.remove("access_token");

        PSLog.i(getTag(), "RequestId : " + params.get("reqId")
                            +" / MODEL : " + headers.get("x-spass-model")
                            +" / SACC2 : " + headers.get("x-spass-sacc2"));
        PSLog.d(getTag(), "Uri{" + getUri(loggableParams) + "}");
        PSLog.d(getTag(), "Params" + loggableParams);
        PSLog.d(getTag(), "Headers" + headers);
        PSLog.d(getTag(), "Body{" + getBody() + "}");

        // The body is encoded as UTF-8 bytes, matching the charset both content types declare.
        mNetworkImpl.sendRequest(getMethod(),
                getUri(params),
                headers,
                params,
                getBody().getBytes(Charset.forName("UTF-8")),
                getBodyContentsType(),
                new PassNetworkOperationResponse(this));
    }
}
