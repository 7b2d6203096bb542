/*
 * Builds and sends HTTP requests to the pass server through a shared Volley queue, and routes each
 * reply to a ServerResponseListener. sendRequest stores the operation, body, input intent and
 * listener in instance fields, builds a PassRequest whose URL comes from getPassUri and whose
 * headers come from getHeaders, then asks SamsungAccountManager to refresh the access token before
 * queueing it. Replies come back to PassResponse: a clean body goes to onResult, while an error
 * header or error body goes to responseError. responseError maps server codes to listener error
 * numbers, and for two token-related codes it may call retryRequest instead, which forces a token
 * refresh and rebuilds the request from the same stored fields. All of this state is per instance,
 * so a second sendRequest before the first one finishes replaces the listener, operation and body
 * that the first request's callbacks read.
 */
package com.samsung.android.authfw.pass.Networks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.samsung.android.authfw.common.Network.Networks;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;
import com.samsung.android.authfw.pass.Account.SamsungAccountResultListener;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;
import com.samsung.android.authfw.pass.Networks.Message.ErrorResponse;
import com.samsung.android.authfw.pass.Operation.state.Device;
import com.samsung.android.authfw.pass.Operation.state.UserData;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PassConnection {
    static final String TAG = PassConnection.class.getSimpleName();

    /**
     * Base addresses; getPassUri picks one of these and appends an operation path and a query
     * string.
     */
    private final static String PASS_SERVER_URI = "https://svc.pass.example";
    private final static String PASS_SERVER_URI_PRE = "https://pre-svc.pass.example";
    private final static String PASS_SERVER_URI_PRE_US = "https://us-pre-svc.pass.example";

    private final static String SERVER_API_VERSION = "v2";
    private final static String BODY_CONTENT_TYPE = "application/fido+uaf; charset=utf-8";

    private final static String PASS_SERVER_CONFIG_PRE = "pre";
    private final static String PASS_SERVER_CONFIG_PRE_US = "pre_us";

    /**
     * Path pieces joined into full endpoints at class load, for example FIDO_BASE_URI +
     * FIDO_REQUEST_PATH gives "/p/v2/auth/uaf/request".
     */
    private final static String FIDO_BASE_URI = "/p/" + SERVER_API_VERSION + "/auth";
    private final static String TRANSACTION_BASE_URI = FIDO_BASE_URI + "/transaction";
    private final static String FIDO_REQUEST_PATH = "/uaf/request";
    private final static String FIDO_RESPONSE_PATH = "/uaf/response";
    private final static String SERVICE_BIND_BASE_URI = FIDO_BASE_URI + "/svc/bind";
    private final static String SERVICE_BAUTH_BASE_URI = FIDO_BASE_URI + "/svc/auth";
    private final static String SERVICE_UNBIND_BASE_URI = FIDO_BASE_URI + "/svc/unbind";
    private static final String WHITELIST_URI = "/p/" + SERVER_API_VERSION + "/whitelist/apps";

    private final static String TICKET_BASE_URI = "/t/" + SERVER_API_VERSION + "/ticket";
    private final static String TICKET_TRANSACTION_BASE_URI = TICKET_BASE_URI + "/transaction";
    private final static String TICKET_BIND_BASE_URI = TICKET_BASE_URI + "/bind";
    private final static String TICKET_AUTH_BASE_URI = TICKET_BASE_URI + "/auth";
    private final static String TICKET_UNBIND_BASE_URI = TICKET_BASE_URI + "/unbind";

    /**
     * Request header names that getHeaders fills; the app id, cert hash and version headers are
     * added only after setAppHeader gives non-null values.
     */
    public static final String X_SPASS_FWVER = "x-spass-fwVer";
    public static final String X_SPASS_CC2 = "x-spass-cc2";
    public static final String X_SPASS_MODEL = "x-spass-model";
    public static final String X_SPASS_USRID = "x-spass-usrId";
    public static final String X_SPASS_DVCID = "x-spass-dvcId";
    public static final String X_SC_APPID = "x-sc-appId";
    public static final String X_SPASS_CSC = "x-spass-csc";
    public static final String X_SPASS_SACC2 = "x-spass-sacc2";
    public static final String X_SPASS_PDID = "x-spass-pDid";
    public static final String X_SPASS_LDID = "x-spass-lDid";
    public static final String X_SPASS_APPID = "x-spass-appId";
    public static final String X_SPASS_APPCERTHASH = "x-spass-appCertHash";
    public static final String X_SPASS_APPVER = "x-spass-appVer";
    public static final String X_SPASS_DT = "x-spass-dt";

    /**
     * Header that onResponse checks; when it is present the reply is treated as an error, whatever
     * the status code.
     */
    public static final String ERROR_HEADER = "x-spass-ecode";

    public static final String QUERY_ACCESS_TOKEN = "access_token";
    public static final String QUERY_UID = "uid";
    public static final String QUERY_REQ_ID = "reqId";
    public static final String QUERY_SE_ID = "seid";
    public static final String QUERY_WHITE_LIST_TIME_STAMP = "lastWhiteListTimestamp";
    public static final String QUERY_QHITE_LIST_COUNT = "count";

    /**
     * Operation codes that getPassUri switches on; sNOP_GET_WHITELIST is the only one sent as GET,
     * and every other code is sent as POST.
     */
    public static final int sNOP_TRANSACTION = 0;
    public static final int sNOP_FIDO_REQUEST = 1;
    public static final int sNOP_FIDO_RESPONSE = 2;
    public static final int sNOP_BIND = 3;
    public static final int sNOP_AUTH = 4;
    public static final int sNOP_UNBIND = 5;
    public static final int sNOP_GET_WHITELIST = 6;
    public static final int sNOP_TICKET_TRANSACTION = 7;
    public static final int sNOP_TICKET_BIND = 8;
    public static final int sNOP_TICKET_AUTH = 9;
    public static final int sNOP_TICKET_UNBIND = 10;

    /**
     * Token retries left for the current request; sendRequest resets it to 2, and retryRequest
     * decrements it.
     */
    private int mRetryCnt = 2;
    private Context mContext;

    /**
     * Optional query values; getQueries adds each one only when it is non-null, and nothing here
     * clears them, so once set they apply to every later request on this instance.
     */
    private String mQuerySeId = null;
    private String mQueryAuthType = null;
    private String mQueryWhiteListStamp = null;
    private String mQueryWhiteListCount = null;

    private String mHeaderAppId = null;
    private String mHeaderAppCert = null;
    private String mHeaderAppVer = null;

    /**
     * Listener for the current request; it is replaced on each sendRequest and read by every
     * callback, including retries.
     */
    ServerResponseListener mServerResponseListener = null;

    /**
     * Handed back unchanged to onResult; sendRequest overwrites it only when given a non-null
     * intent.
     */
    Intent mInputData = null;
    int mOperation = -1;
    /**
     * Body read lazily by PassRequest.getBody when Volley sends, so retries reuse it; it is
     * overwritten only when sendRequest gets non-null body data.
     */
    byte[] mBodyBytes;

    public PassConnection(Context context) {
        mContext = context;
    }

    /**
     * Joins entries as "?k1=v1&k2=v2" in the map's iteration order, without encoding keys or
     * values. Each pair gets a trailing "&" and the last one is cut off; with an empty map no "&"
     * exists, so it returns null.
     */
    public static String addQueryParameter(Map<String, String> map) {
        String queryParam = "?";
        for (Map.Entry<String, String> m : map.entrySet()) {
            queryParam += m.getKey();
            queryParam += "=";
            queryParam += m.getValue();
            queryParam += "&";
        }

        int pos = queryParam.lastIndexOf("&");
        if (pos < 0) {
            return null;
        }
        return queryParam.substring(0, pos);
    }

    /**
     * Stores values that getHeaders adds as the app id, cert hash and version headers on every
     * later request from this instance.
     */
    public void setAppHeader(String appId, String appCertHash, String appVer) {
        mHeaderAppId = appId;
        mHeaderAppCert = appCertHash;
        mHeaderAppVer = appVer;
    }

    /**
     * Returns the base address, then the operation path, then a query string from getQueries.
     * Because getQueries makes a fresh request id, each call gives a different URL.
     */
    final String getPassUri(int operation) {
        // server environment of this build
        String env = "prd";
        String passUri = null;
        String requestUri = null;

        // env is fixed to "prd" here, so neither pre branch matches and PASS_SERVER_URI is used.
        if (PASS_SERVER_CONFIG_PRE.equals(env)) {
            passUri = PASS_SERVER_URI_PRE;
            PSLog.i(TAG, "Using PRE server");
        } else if (PASS_SERVER_CONFIG_PRE_US.equals(env)) {
            passUri = PASS_SERVER_URI_PRE_US;
            PSLog.i(TAG, "Using US-PRE server");
        } else {
            passUri = PASS_SERVER_URI;
        }

        // Each known code maps to one path; for example sNOP_TICKET_BIND gives base +
        // "/t/v2/ticket/bind".
        switch (operation) {
            case sNOP_TRANSACTION:
                requestUri = passUri + TRANSACTION_BASE_URI;
                break;
            case sNOP_FIDO_REQUEST:
                requestUri = passUri + FIDO_BASE_URI + FIDO_REQUEST_PATH;
                break;
            case sNOP_FIDO_RESPONSE:
                requestUri = passUri + FIDO_BASE_URI + FIDO_RESPONSE_PATH;
                break;
            case sNOP_BIND:
                requestUri = passUri + SERVICE_BIND_BASE_URI;
                break;
            case sNOP_AUTH:
                requestUri = passUri + SERVICE_BAUTH_BASE_URI;
                break;
            case sNOP_UNBIND:
                requestUri = passUri + SERVICE_UNBIND_BASE_URI;
                break;
            case sNOP_GET_WHITELIST:
                requestUri = passUri + WHITELIST_URI;
                break;
            case sNOP_TICKET_TRANSACTION:
                requestUri = passUri + TICKET_TRANSACTION_BASE_URI;
                break;
            case sNOP_TICKET_BIND:
                requestUri = passUri + TICKET_BIND_BASE_URI;
                break;
            case sNOP_TICKET_AUTH:
                requestUri = passUri + TICKET_AUTH_BASE_URI;
                break;
            case sNOP_TICKET_UNBIND:
                requestUri = passUri + TICKET_UNBIND_BASE_URI;
                break;
            default:
                requestUri = null;
                break;
        }

        // An unknown operation code yields null instead of a URL.
        if (requestUri == null) {
            return null;
        }
        return requestUri + addQueryParameter(getQueries());
    }

    public void setWhiteListQuery(long stamp, int count) {
        mQueryWhiteListStamp = String.valueOf(stamp);
        mQueryWhiteListCount = String.valueOf(count);
    }

    /**
     * Handles an error code from the ERROR_HEADER or from a parsed error body. For "19008" or
     * "49502" with mRetryCnt above zero it retries with a refreshed token; starting at 2, this
     * permits two retries, and a third such code falls through to error 255.
     */
    final void responseError(String errorCode) {
        // these two codes mean the account access token has to be refreshed
        if ((errorCode.equals("19008") || (errorCode.equals("49502"))) && (mRetryCnt > 0)) {
            retryRequest();
        } else {
            PSLog.e(TAG, "[SERVER RESPONSE]" + PassServerErrorCode.stringValueOf(errorCode));
            // Server codes are turned into the listener's numeric errors; several codes share one
            // value, for example all five PSS3N605x codes give 16.
            switch (errorCode) {
                case "19008":
                case "49502":
                    mServerResponseListener.onError(255);
                    break;
                case "PSS2N6007":
                    mServerResponseListener.onError(33);
                    break;
                case "PSS3N7002":
                    mServerResponseListener.onError(48);
                    break;
                case "PSS3N7003":
                    mServerResponseListener.onError(49);
                    break;
                case "PSS3N7001":
                    mServerResponseListener.onError(32);
                    break;
                case "PSS4N8002":
                case "PSS4N8001":
                case "PSS5N9001":
                case "PSS5N9002":
                case "PSS5N9003":
                    mServerResponseListener.onError(17);
                    break;
                case "PSS3N6054":
                case "PSS3N6052":
                case "PSS3N6053":
                case "PSS3N6050":
                case "PSS3N6051":
                    mServerResponseListener.onError(16);
                    break;
                case "PSS2N6002":
                    mServerResponseListener.onError(19);
                    break;
                case "PSS2N6004":
                    mServerResponseListener.onError(20);
                    break;
                case "PSS3N4001":
                case "PSS2N6006":
                // Any code not listed, and the two named codes above, give 255.
                default:
                    mServerResponseListener.onError(255);
                    break;
            }
        }
    }

    /**
     * Spends one retry, forces a token refresh, and on success builds a fresh request for the
     * stored operation; it is not the original Request object.
     */
    private void retryRequest() {
        PSLog.w(TAG, "Retry request for account access token");
        // Decrementing before the refresh means a failing refresh still uses up a retry.
        mRetryCnt--;

        // The server refused the token, so the refresh is forced whatever the stored token's age.
        SamsungAccountManager.getInstance().refreshAccessToken(SamsungAccountManager.Type.ALL, true, new SamsungAccountResultListener() {
            // Result 0 means the token refresh succeeded; 16 and 18 go to the listener as they
            // are, and any other result becomes 255.
            @Override
            public void onComplete(int result) {
                switch (result) {
                    case 0:
                        // 0 = GET, 1 = POST
                        Request<ResponseWithHeader> request =
                                new PassRequest(mOperation == sNOP_GET_WHITELIST ? 0 : 1, getPassUri(mOperation), new PassResponse(), getHeaders());
                        // The new URL, built after the refresh, carries the current access token
                        // and a new request id; the body still comes from mBodyBytes.
                        request.setShouldCache(false);
                        addRequest(request);
                        break;
                    case 16:
                    case 18:
                        mServerResponseListener.onError(result);
                        break;
                    default:
                        mServerResponseListener.onError(255);
                        break;
                }
            }
        });
    }

    /**
     * Volley request bound to this connection; it is an inner class, so its body reads the outer
     * mBodyBytes when Volley asks for it, not when the request is built.
     */
    class PassRequest extends Request<ResponseWithHeader> {
        Map<String, String> mHeaders = null;
        Response.Listener mListener = null;

        /**
         * Timeout and retry settings come from the shared Networks helper rather than Volley's
         * default.
         */
        private final RetryPolicy mRetryPolicy = Networks.getRetryPolicy();

        /**
         * The PassResponse is passed to super as the error listener and also kept as the success
         * listener, so one object gets both outcomes.
         */
        public PassRequest(int method, String url,
                           PassResponse listener, Map headers) {
            super(method, url, listener);
            mHeaders = headers;
            mListener = listener;
        }

        @Override
        protected void deliverResponse(ResponseWithHeader response) {
            mListener.onResponse(response);
        }

        @Override
        public String getBodyContentType() {
            return BODY_CONTENT_TYPE;
        }

        /**
         * Headers are fixed when the request is built; a null map falls back to Volley's default
         * headers.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return mHeaders == null ? super.getHeaders() : mHeaders;
        }

        @Override
        public byte[] getBody() {
            return mBodyBytes;
        }

        /**
         * Decodes the body with the charset from the response headers and wraps it with those
         * headers. An empty body becomes a success with a null result, which onResponse reports as
         * error 16.
         */
        @Override
        protected Response<ResponseWithHeader> parseNetworkResponse(NetworkResponse response) {

            String mResponseData;
            try {
                mResponseData = new String(response.data, HttpHeaderParser.parseCharset(
                        response.headers));
                // Cache headers are parsed here, but sendRequest and retryRequest turn caching
                // off.
                if (!TextUtils.isEmpty(mResponseData)) {
                    ResponseWithHeader responseWithHeader = new ResponseWithHeader();
                    responseWithHeader.setData(mResponseData);
                    responseWithHeader.setHeader(response.headers);
                    return Response.success(responseWithHeader,
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // No cache entry is given for the empty-body case.
                    return Response.success(null,
                            null);
                }
            } catch (UnsupportedEncodingException e) {
                PSLog.e(TAG, e.getMessage());
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public RetryPolicy getRetryPolicy() {
            return mRetryPolicy;
        }
    }

    /**
     * Handles both outcomes of a PassRequest and reports them to the stored listener.
     */
    public class PassResponse implements Response.ErrorListener, Response.Listener {
        protected PassResponse() {
        }

        /**
         * With no network response at all, such as a timeout or lost connection, the listener gets
         * 16. Otherwise the body is decoded and parsed as an ErrorResponse, and its result code
         * goes through responseError, which can trigger a token retry.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            String mRespBody = null;
            ErrorResponse response;

            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse == null) {
                PSLog.e(TAG, "networkResponse is null");
                mServerResponseListener.onError(16);
            } else {
                // If the body is empty or cannot be decoded, mRespBody stays null and is still
                // passed to fromJson.
                if (networkResponse.data != null && networkResponse.data.length > 0) {
                    try {
                        mRespBody = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                        PSLog.e(TAG, e.getMessage());
                    }
                }
                // A body that fromJson rejects with either exception is reported as 16, and no
                // retry is attempted.
                try {
                    response = ErrorResponse.fromJson(mRespBody);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    Log.e(TAG, "ErrorResponse.fromJson(mRespBody=" + mRespBody + ") occurred IllegalStateException.");
                    mServerResponseListener.onError(16);
                    return;
                }
                responseError(response.getResultCode());
            }
        }

        /**
         * A null result, which comes from an empty body in parseNetworkResponse, is error 16.
         */
        @Override
        public void onResponse(Object responseWithHeader) {
            if (responseWithHeader == null) {
                PSLog.e(TAG, "response is null");
                mServerResponseListener.onError(16);
            } else {
                // A success status can still carry an error; the ERROR_HEADER value is checked
                // first.
                String errorCode = ((ResponseWithHeader) responseWithHeader).getHeader().get(ERROR_HEADER);
                PSLog.d(TAG, "[SERVER RESPONSE][ERROR]" + errorCode);
                // Without an error header, the raw body string, all response headers and the
                // stored input intent go to onResult.
                if (errorCode == null) {
                    String response = ((ResponseWithHeader) responseWithHeader).getData();
                    PSLog.d(TAG, "[SERVER RESPONSE][HEADER]" + ((ResponseWithHeader) responseWithHeader).getHeader());
                    PSLog.d(TAG, "[SERVER RESPONSE][BODY]" + response);
                    mServerResponseListener.onResult(response, ((ResponseWithHeader) responseWithHeader).getHeader(), mInputData);
                } else {
                    responseError(errorCode);
                }
            }
        }
    }

    /**
     * Logs the URL with the access_token value replaced by "***", plus the headers and body, then
     * adds the request to the shared queue.
     */
    final void addRequest(Request request) {
        try {
            String url = request.getUrl();
            // keep the access token out of the log
            PSLog.d(TAG, "[SERVER REQUEST][URL]" + (url == null ? null
                    : url.replaceAll(QUERY_ACCESS_TOKEN + "=[^&]*", QUERY_ACCESS_TOKEN + "=***")));
            PSLog.d(TAG, "[SERVER REQUEST][HEADER]" + request.getHeaders());
            // The body is logged with the platform default charset, while it was encoded the same
            // way in sendRequest.
            if (request.getBody() != null)
                PSLog.d(TAG, "[SERVER REQUEST][BODY]" + new String(request.getBody()));
        } catch (AuthFailureError e) {
            PSLog.d(TAG, PSLog.getStackTraceString(e));
        }
        // An AuthFailureError from getHeaders is only logged above; the request is still queued.
        Networks.getInstance(mContext).getRequestQueue().add(request);
    }

    /**
     * Builds a new map on each call from device, user and account values read at call time. The
     * FIDO-only headers depend on mOperation, so mOperation must be set before this is called, as
     * sendRequest does.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<>();

        map.put(X_SPASS_FWVER, "1.0.43");
        map.put(X_SPASS_CC2, Device.getCountryCode());
        map.put(X_SPASS_MODEL, Device.getModelName());
        map.put(X_SPASS_USRID, UserData.getSPassUserId());
        map.put(X_SPASS_DVCID, UserData.getSPassDeviceId());
        map.put(X_SC_APPID, "YOUR_SC_APP_ID");
        map.put(X_SPASS_CSC, Device.getSalesCode());
        map.put(X_SPASS_SACC2, AccountStorageUtil.getSACountryCode());
        map.put(X_SPASS_PDID, Device.getPhysicalDeviceId());
        map.put(X_SPASS_LDID, Device.getLogicalDeviceId());
        map.put(X_SPASS_DT, Device.getDeviceType());
        // App headers are sent only when setAppHeader supplied non-null values.
        if (mHeaderAppId != null) {
            map.put(X_SPASS_APPID, mHeaderAppId);
        }
        if (mHeaderAppCert != null) {
            map.put(X_SPASS_APPCERTHASH, mHeaderAppCert);
        }
        if (mHeaderAppVer != null) {
            map.put(X_SPASS_APPVER, mHeaderAppVer);
        }
        // Only the two FIDO endpoints get the Accept and User-Agent headers.
        if (mOperation == sNOP_FIDO_REQUEST || mOperation == sNOP_FIDO_RESPONSE) {
            map.put("Accept", "application/fido+uaf");
            map.put("User-Agent", "O2RPC/1.0");
        }
        return map;
    }

    /**
     * Reads the stored access token and account GUID at call time and adds a random UUID as reqId,
     * so two calls never share a request id.
     */
    public Map<String, String> getQueries() {
        Map<String, String> map = new HashMap<>();

        map.put(QUERY_ACCESS_TOKEN, AccountStorageUtil.getSamsungAccountAccessToken());
        map.put(QUERY_UID, AccountStorageUtil.getSamsungAccountGUID());
        map.put(QUERY_REQ_ID, String.valueOf(UUID.randomUUID().toString()));

        // The optional values persist across requests on this instance once set.
        if (mQuerySeId != null) {
            map.put(QUERY_SE_ID, mQuerySeId);
        }
        if (mQueryAuthType != null) {
            map.put("authnrType", mQueryAuthType);
        }
        if (mQueryWhiteListStamp != null) {
            map.put(QUERY_WHITE_LIST_TIME_STAMP, mQueryWhiteListStamp);
        }
        if (mQueryWhiteListCount != null) {
            map.put(QUERY_QHITE_LIST_COUNT, mQueryWhiteListCount);
        }
        return map;
    }

    /**
     * Stores the authenticator type's numeric value as the authnrType query. When the value is
     * 512, nothing is stored and any earlier value stays in place.
     */
    public void setAuthTypeQuery(String authType) {
        long authTypeValue = AuthenticatorType.integerValueOf(authType).intValue();
        // authenticator type 512 is not sent as a query
        if (512L != authTypeValue) {
            mQueryAuthType = String.valueOf(authTypeValue);
        }
    }

    /**
     * A null argument removes the seid query from later requests.
     */
    public void setSeIdQuery(String seIdQuery) {
        mQuerySeId = seIdQuery;
    }

    /**
     * Sets up the per-request state, builds the request, and queues it only after a non-forced
     * token refresh succeeds. Listener results follow retryRequest: 16 and 18 pass through, and
     * other failures become 255.
     */
    public void sendRequest(int requestOperation, String bodyData, Intent inputData, ServerResponseListener serverResponseListener) {
        PSLog.v(TAG, "sendRequest([" + requestOperation + "], [" + bodyData + "]");

        Request<ResponseWithHeader> request;
        int requestMethod;

        // mOperation must be set before getPassUri and getHeaders run, because both depend on it.
        mOperation = requestOperation;
        mRetryCnt = 2;
        mServerResponseListener = serverResponseListener;
        // Null input and body arguments keep the previous call's values rather than clearing them.
        if (inputData != null) {
            mInputData = inputData;
        }
        if (bodyData != null) {
            mBodyBytes = bodyData.getBytes();
        }

        // 0 = GET, 1 = POST
        if (mOperation == sNOP_GET_WHITELIST) {
            // 0 and 1 are Volley's GET and POST method codes; only the whitelist fetch uses GET.
            requestMethod = 0;
        } else {
            requestMethod = 1;
        }
        // The URL and headers are fixed here, before the token refresh below runs.
        request = new PassRequest(requestMethod, getPassUri(mOperation), new PassResponse(), getHeaders());
        // This log calls getQueries and getHeaders again, so the RequestId it prints is a fresh
        // UUID.
        PSLog.i(TAG, "RequestId : " + getQueries().get(QUERY_REQ_ID) + "\n" +
                " - MODEL : " + getHeaders().get(X_SPASS_MODEL) + "\n" +
                " - SACC2 : " + getHeaders().get(X_SPASS_SACC2));
        // Caching is turned off so every call reaches the server.
        request.setShouldCache(false);

        // Passing false lets the account manager decide whether a refresh is needed; a forced
        // refresh happens only in retryRequest.
        SamsungAccountManager.getInstance().refreshAccessToken(SamsungAccountManager.Type.ALL, false, new SamsungAccountResultListener() {
            @Override
            public void onComplete(int result) {
                switch (result) {
                    // Only a successful refresh queues the request; a failure reaches the listener
                    // without any network call.
                    case 0:
                        addRequest(request);
                        break;
                    case 16:
                    case 18:
                        mServerResponseListener.onError(result);
                        break;
                    default:
                        mServerResponseListener.onError(255);
                        break;
                }
            }
        });
    }
}
