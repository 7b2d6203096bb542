/*
 * Base for pass server requests. A subclass supplies the method, URI and tag, and may override the
 * body, headers and params; this class sends the request and turns the reply into either a result
 * string or an int error code for the listener. sendRequest first refreshes an expired access
 * token through the account manager's service path; doRequest then builds headers and params and
 * hands them to the network implementation with a PassNetworkOperationResponse callback. A server
 * error code, whether in the x-spass-ecode header of a normal reply or in the JSON body of an
 * error reply, goes through parseErrorCode. Token errors trigger one service refresh and re-send,
 * guarded by mIsRetry, and some service refresh failures fall back to the activity refresh.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;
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

import com.google.common.collect.ImmutableMap;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * mIsRetry is set once and never cleared, so a token error can trigger at most one
 * refresh-and-resend per instance.
 */
abstract class PassNetworkOperation implements NetworkOperation {

    /**
     * Callback for each sent request. Every outcome ends in exactly one notify call or in a token
     * refresh, and that refresh re-sends the request or notifies an error itself.
     */
    public static class PassNetworkOperationResponse implements
            NetworkImplResponseListener {
        private final PassNetworkOperation mOperation;

        /**
         * Only doRequest creates one of these, a new one for each send.
         */
        private PassNetworkOperationResponse(PassNetworkOperation operation) {
            mOperation = operation;
        }

        // Maps a server result code to the error code reported to the listener
        private void parseErrorCode(String errorCode) {
            PSLog.e(mOperation.getTag(), "errorCode = " + errorCode);
            // Precondition: errorCode must not be null, because switching on a null String throws
            // NullPointerException.
            switch (errorCode) {
                // All the request-format codes map to 16, as does the default branch, so 16 is the
                // catch-all for any code not listed.
                case PassNetworkErrorCode.INVALID_QUERY_PARAM:
                    notifyError(mOperation, 16);
                    break;
                case PassNetworkErrorCode.MISSING_HEADER:
                    notifyError(mOperation, 16);
                    break;
                case PassNetworkErrorCode.INVALID_HEADER:
                    notifyError(mOperation, 16);
                    break;
                case PassNetworkErrorCode.MISSING_BODY_DATA:
                    notifyError(mOperation, 16);
                    break;
                case PassNetworkErrorCode.INVALID_BODY_DATA:
                    notifyError(mOperation, 16);
                    break;
                case PassNetworkErrorCode.USER_NOT_FOUND:
                    notifyError(mOperation, 19);
                    break;
                case PassNetworkErrorCode.DEVICE_NOT_FOUND:
                    notifyError(mOperation, 20);
                    break;
                case PassNetworkErrorCode.AUTHENTICATOR_NOT_FOUND:
                    notifyError(
                            mOperation,
                            33);
                    break;
                case PassNetworkErrorCode.SVC_POLICY_VIOLATION:
                    notifyError(
                            mOperation,
                            32);
                    break;
                case PassNetworkErrorCode.BIND_NOT_FOUND:
                    notifyError(mOperation, 48);
                    break;
                case PassNetworkErrorCode.BIND_NOT_SUPPORTED_AUTHNR_TYPE:
                    notifyError(
                            mOperation,
                            49);
                    break;
                // Besides reporting 22, this sets the locked-device flag in SettingStorage.
                case PassNetworkErrorCode.NEED_UNLOCK:
                    SettingStorage.setFlagDeviceIsLockedByFMM(true);
                    notifyError(mOperation,
                            22);
                    break;
                // The first time either token code arrives, mIsRetry is false, so it is set and
                // the service refresh runs; a successful refresh re-sends through doRequest. If
                // the re-sent request fails with a token code again, mIsRetry is already true and
                // 18 is reported, which stops an endless refresh loop.
                case PassNetworkErrorCode.ACCESS_TOKEN_TIME_OUT:
                case PassNetworkErrorCode.ACCESS_TOKEN_INVALID:
                    if (!isRetry(mOperation)) {
                        mOperation.mIsRetry = true;
                        refreshAccessTokenFromService(mOperation);
                    } else {
                        notifyError(mOperation, 18);
                    }
                    break;
                case PassNetworkErrorCode.TX_NOT_FOUND:
                    notifyError(mOperation, 256);
                    break;
                case PassNetworkErrorCode.TX_TERMINATED:
                    notifyError(mOperation, 257);
                    break;
                case PassNetworkErrorCode.TX_EXPIRED:
                    notifyError(mOperation, 258);
                    break;
                case PassNetworkErrorCode.TX_INVALID_CONTEXT:
                    notifyError(mOperation, 259);
                    break;
                case PassNetworkErrorCode.TX_CONTEXT_PREVIOUSLY_DONE:
                    notifyError(mOperation,
                            260);
                    break;
                case PassNetworkErrorCode.RSA_DECRYPTION_FAILED:
                    notifyError(mOperation,
                            80);
                    break;
                case PassNetworkErrorCode.USER_CI_NOT_AVAILABLE:
                    notifyError(mOperation,
                            81);
                    break;
                // These server-side failures all share 17.
                case PassNetworkErrorCode.DB_OPERATION_FAILED:
                case PassNetworkErrorCode.OPERATION_FAILED:
                case PassNetworkErrorCode.INTERNAL_SERVER_ERROR:
                case PassNetworkErrorCode.INTERRUPTED:
                case PassNetworkErrorCode.TEMPORARILY_UNAVAILABLE:
                    notifyError(mOperation, 17);
                    break;
                // Listing these codes changes nothing, since they fall into the default branch and
                // report 16 like any unknown code.
                case PassNetworkErrorCode.APP_VERIFICATION_FAILED:
                case PassNetworkErrorCode.NEED_CRITICAL_UPGRADE_FW:
                case PassNetworkErrorCode.NOT_SUPPORTED_OPERATION:
                case PassNetworkErrorCode.SITE_VERIFICATION_FAILED:
                case PassNetworkErrorCode.MISSING_QUERY_PARAM:
                case PassNetworkErrorCode.AUTHENTICATOR_ALREADY_EXIST:
                default:
                    notifyError(mOperation, 16);
                    break;
            }
        }

        @Override
        public void onErrorResponse(int statusCode, NetworkImplResponse response) {
            // A missing or empty body cannot be parsed, so 16 is reported without trying JSON.
            if (response == null || TextUtils.isEmpty(response.getData())) {
                notifyError(mOperation, 16);
                return;
            }

            // Parse failures arrive as IllegalArgumentException or IllegalStateException and
            // become 16; other exceptions are not caught here.
            try {
                ErrorResponse errResponse = ErrorResponse.fromJson(response.getData());
                parseErrorCode(errResponse.getResultCode());
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.v(mOperation.getTag(), "Not expected response");
                notifyError(mOperation, 16);
            }
        }

        @Override
        public void onResponse(NetworkImplResponse response) {
            // The response must be non-null here, since it is logged before anything else.
            PSLog.v(mOperation.getTag(), response.toString());

            // A successful reply can still carry a server error in this header. When the header is
            // present, the body is ignored and the code goes through parseErrorCode.
            String resultCode = response.getHeaders().get(ERROR_HEADER);
            if (resultCode != null) {
                parseErrorCode(resultCode);
            } else {
                notifyResult(mOperation, response.getData());
            }
        }
    }

    /**
     * Listener for the activity-based token refresh, the last step of the refresh chain. Success
     * re-sends the request, and failure ends it with an error and no further refresh.
     */
    public static class SamsungAccountActivityListener implements
            SamsungAccountManager.SamsungAccountListener {
        private final PassNetworkOperation mOperation;

        public SamsungAccountActivityListener(final PassNetworkOperation operation) {
            mOperation = operation;
        }

        @Override
        public void onError(String error) {
            int errorCode;
            // The three listed account codes become 18, the same code reported when a token retry
            // fails; every other code becomes 255.
            switch (error) {
                case "SAC_0102":
                case "SAC_0402":
                case "PSA_0300":
                    errorCode = 18;
                    break;
                default:
                    errorCode = 255;
                    break;
            }
            notifyError(mOperation, errorCode);
        }

        @Override
        public void onSuccess() {
            executeRequest(mOperation);
        }
    }

    /**
     * Listener for the service-based refresh. It is used both before the first send when the token
     * has expired and after a token error from the server.
     */
    public static class SamsungAccountServiceListener implements
            SamsungAccountManager.SamsungAccountListener {
        private final PassNetworkOperation mOperation;

        public SamsungAccountServiceListener(PassNetworkOperation operation) {
            mOperation = operation;
        }

        @Override
        public void onError(String error) {
            // The three listed codes fall back to the activity refresh, and any other code reports
            // 255. SAC_0402 appears here and in the activity listener, where it maps to 18.
            switch (error) {
                case "SAC_0204":
                case "SAC_0301":
                case "SAC_0402":
                    refreshAccessTokenFromActivity(mOperation);
                    break;
                default:
                    notifyError(mOperation, 255);
                    break;
            }
        }

        @Override
        public void onSuccess() {
            executeRequest(mOperation);
        }
    }

    /**
     * Header through which a normal reply carries a server error code; onResponse checks it.
     */
    private static final String ERROR_HEADER = "x-spass-ecode";
    private final NetworkImpl mNetworkImpl;
    private final NetworkOperationResponseListener mNetworkOperationResponseListener;
    private final Context mContext;
    /**
     * Set only by parseErrorCode; the expired-token refresh in sendRequest leaves it untouched.
     */
    private boolean mIsRetry = false;

    public PassNetworkOperation(Context context,
            NetworkOperationResponseListener listener) {
        mContext = context;
        mNetworkOperationResponseListener = listener;
        // Created once per operation and reused when the request is re-sent after a refresh.
        mNetworkImpl = NetworkImpls.createOperationImpl(context, 0);
    }

    /**
     * These static forwarders are how the nested listener classes reach this instance's private
     * state and methods.
     */
    private static boolean isRetry(PassNetworkOperation operation) {
        return operation.mIsRetry;
    }

    private static void executeRequest(PassNetworkOperation operation) {
        operation.doRequest();
    }

    private static void refreshAccessTokenFromActivity(PassNetworkOperation operation) {
        operation.refreshAccessTokenByActivity();
    }

    private static void refreshAccessTokenFromService(PassNetworkOperation operation) {
        operation.refreshAccessTokenByService();
    }

    private static void notifyResult(PassNetworkOperation operation, String response) {
        operation.sendResponse(response);
    }

    private static void notifyError(PassNetworkOperation operation, int errorCode) {
        operation.sendErrorCode(errorCode);
    }

    /**
     * Params and headers are built fresh on every call. A re-send after a token refresh therefore
     * picks up the newly stored access token and a new request id from getCommonParams.
     */
    private void doRequest() {

        Map<String, String> params = getParams();
        Map<String, String> headers = getHeaders();
        PSLog.i(getTag(), "RequestId : " + params.get(ParamNames.REQ_ID) + " / MODEL : "
                + headers.get(HeaderNames.X_SPASS_MODEL) + " / SACC2 : " + headers.get(
                HeaderNames.X_SPASS_SACC2));
        // The access token is left out of the logged request
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove(ParamNames.ACCESS_TOKEN);
        // getUri runs twice: once with the token-free copy for the log, and once with the full
        // params for the real request. A subclass's URI must therefore depend only on the map
        // passed in.
        PSLog.d(getTag(), "Uri{" + getUri(loggedParams) + "}");
        PSLog.d(getTag(), "Params" + loggedParams);
        PSLog.d(getTag(), "Headers" + headers);
        PSLog.d(getTag(), "Body{" + getBody() + "}");
        // The body is encoded as UTF-8 bytes, and the default empty body gives a zero-length
        // array.
        mNetworkImpl.sendRequest(getMethod(), getUri(params), headers, params,
                getBody()
                        .getBytes(Charset.forName("UTF-8")),
                getBodyContentsType(), new PassNetworkOperationResponse(this));
    }

    private void refreshAccessTokenByActivity() {
        SamsungAccountManager.getInstance().refreshAccessTokenByActivity(
                new SamsungAccountActivityListener(this));
    }

    private void refreshAccessTokenByService() {
        SamsungAccountManager.getInstance().refreshAccessTokenByService(
                new SamsungAccountServiceListener(this));
    }

    /**
     * Subclasses can override this for a body that is not JSON; the value is passed to the network
     * implementation together with the body.
     */
    protected String getBodyContentsType() {
        return "application/json;charset=UTF-8";
    }

    private void sendErrorCode(int errorCode) {
        mNetworkOperationResponseListener.onError(errorCode);
    }

    private void sendResponse(String response) {
        mNetworkOperationResponseListener.onResult(response);
    }

    @Override
    public void sendRequest() {
        if (SamsungAccountManager.getInstance().isSamsungAccountAccessTokenExpired()) {
            refreshAccessTokenByService();
        } else {
            doRequest();
        }
    }

    protected String getBody() {
        return "";
    }

    /**
     * Built from current device, setting and account values on each call and returned immutable,
     * so callers that add headers must copy it into a new map first. ImmutableMap.copyOf rejects
     * null values, so a null from any getter here makes this throw NullPointerException.
     */
    public final Map<String, String> getCommonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(HeaderNames.X_SPASS_FWVER,
                PassInjection.getVersionName());
        headers.put(HeaderNames.X_SPASS_CC2, SettingHelper.getCountryCode());
        headers.put(HeaderNames.X_SPASS_MODEL, DeviceUtil.getModelName());
        headers.put(HeaderNames.X_SPASS_USRID,
                SettingHelper.getSamsungPassUserId());
        headers.put(HeaderNames.X_SPASS_DVCID,
                SettingHelper.getSamsungPassDeviceId());
        headers.put(HeaderNames.X_SC_APPID, "YOUR_SC_APP_ID");
        headers.put(HeaderNames.X_SPASS_CSC, SystemProperties.getSalesCode());
        headers.put(HeaderNames.X_SPASS_SACC2,
                SamsungAccountManager.getInstance().getStoredSamsungAccount()
                        .getSacc2());
        headers.put(HeaderNames.X_SPASS_PDID, DeviceUtil.getDeviceId());
        headers.put(HeaderNames.X_SPASS_PDID2, DeviceUtil.getDeviceId2());
        headers.put(HeaderNames.X_SPASS_LDID, DeviceUtil.getLogicalId());
        headers.put(HeaderNames.X_SPASS_DT, DeviceUtil.getDeviceType());
        return ImmutableMap.copyOf(headers);
    }

    /**
     * The same null rule applies, so a stored account with a null token or user id makes copyOf
     * throw. A new random UUID is made on each call, so every send, including a re-send, gets its
     * own request id.
     */
    public final Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put(ParamNames.ACCESS_TOKEN,
                SamsungAccountManager.getInstance().getStoredSamsungAccount()
                        .getAccessToken());
        params.put(ParamNames.UID, SamsungAccountManager.getInstance()
                .getStoredSamsungAccount().getUserId());
        params.put(ParamNames.REQ_ID, UUID.randomUUID().toString());
        return ImmutableMap.copyOf(params);
    }

    public final String getCommonUri(Context context) {
        return GlobalNetworkConfig.getServerUri(context);
    }

    public final Context getContext() {
        return mContext;
    }

    /**
     * By default the headers are just the common set.
     */
    protected Map<String, String> getHeaders() {
        return ImmutableMap.copyOf(getCommonHeaders());
    }

    protected abstract int getMethod();

    protected Map<String, String> getParams() {
        return getCommonParams();
    }

    /**
     * Tag used for every log line of this operation and of its callbacks.
     */
    abstract String getTag();

    /**
     * Receives the full params, access token included, when sending, and a copy without the token
     * when logging.
     */
    protected abstract String getUri(Map<String, String> params);
}
