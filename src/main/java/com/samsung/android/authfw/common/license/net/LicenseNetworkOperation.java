/*
 * Base for the license server calls: a subclass supplies the method code, the URI and optionally a
 * body. sendRequest assembles headers, a query map with a fresh request id, the URI built from
 * that map and the UTF-8 body, then hands them to a NetworkImpl. Replies come back through a
 * wrapper listener: a success passes the raw body to onResult, and any error reaches onError as
 * code 255.
 */
package com.samsung.android.authfw.common.license.net;

import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.net.NetworkImpl;
import com.samsung.android.authfw.common.net.NetworkImplResponse;
import com.samsung.android.authfw.common.net.NetworkImplResponseListener;
import com.samsung.android.authfw.common.net.NetworkImpls;
import com.samsung.android.authfw.common.net.NetworkOperation;
import com.samsung.android.authfw.common.utils.CommonDevice;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class LicenseNetworkOperation implements NetworkOperation {

    private final NetworkOperationResponseListener mNetworkOperationResponseListener;
    private final NetworkImpl mNetworkImpl;


    LicenseNetworkOperation(NetworkOperationResponseListener networkOperationResponseListener) {
        mNetworkOperationResponseListener = networkOperationResponseListener;
        mNetworkImpl = NetworkImpls.createOperationImpl(AuthFwApp.getAppContext(), 0);
    }

    private NetworkImplResponseListener getNetworkImplResponseListener(
            NetworkOperationResponseListener networkOperationResponseListener) {
        return new NetworkImplResponseListener() {
            @Override
            public void onErrorResponse(int statusCode, NetworkImplResponse response) {
                // 255 is kept when the error has no body or the body is not a valid ErrorResponse,
                // since fromJson reports both as IllegalArgumentException and the catch below only
                // logs.
                int finalStatusCode = 255;
                if (response != null && !TextUtils.isEmpty(response.getData())) {
                    try {
                        finalStatusCode = parseErrorResultCode(
                                ErrorResponse.fromJson(response.getData()).getResultCode());
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        CommonLog.v(getTag(), "Not expected response");
                    }
                }
                networkOperationResponseListener.onError(finalStatusCode);
            }

            @Override
            public void onResponse(NetworkImplResponse response) {
                CommonLog.v(getTag(), response.toString());
                // The body is forwarded unparsed; turning it into a response model is left to the
                // listener.
                networkOperationResponseListener.onResult(response.getData());
            }
        };
    }

    /**
     * errorCode arrives non-null, because ErrorResponse.validate rejects a null resultCode, so
     * switching on it cannot throw NullPointerException.
     */
    private int parseErrorResultCode(String errorCode) {
        CommonLog.e(getTag(), "errorCode = " + errorCode);
        // Every server error code is reported as the same generic error
        switch (errorCode) {
            case LicenseNetworkErrorCode.ERROR_MISSING_QUERY_PARAM:
            case LicenseNetworkErrorCode.ERROR_INVALID_QUERY_PARAM:
            case LicenseNetworkErrorCode.ERROR_MISSING_HEADER:
            case LicenseNetworkErrorCode.ERROR_INVALID_HEADER:
            case LicenseNetworkErrorCode.ERROR_MISSING_BODY_DATA:
            case LicenseNetworkErrorCode.ERROR_INVALID_BODY_DATA:
                break;

            case LicenseNetworkErrorCode.ERROR_LICENSE_NOT_FOUND:
            case LicenseNetworkErrorCode.ERROR_LICENSE_REQUEST_NOT_FOUND:
                break;

            case LicenseNetworkErrorCode.ERROR_APP_VERIFICATION_FAILED:
                break;

            case LicenseNetworkErrorCode.ERROR_NEED_CRITICAL_UPGRADE_FW:
                break;

            case LicenseNetworkErrorCode.ERROR_DB_OPERATION_FAILED:
            case LicenseNetworkErrorCode.ERROR_INTERNAL_SERVER_ERROR:
            case LicenseNetworkErrorCode.ERROR_INTERRUPTED:
            case LicenseNetworkErrorCode.ERROR_TEMPORARILY_UNAVAILABLE:
                break;

            default:
                break;
        }
        return 255;
    }

    /**
     * Subclasses without a body, such as the certificate fetch, send this empty string, which
     * becomes a zero-length byte array in sendRequest.
     */
    protected String getBody() {
        return "";
    }

    protected String getBodyContentsType() {
        return "application/json;charset=UTF-8";
    }

    final Map<String, String> getCommonHeaders() {
        final Map<String, String> headerValues = new HashMap<>();
        // ImmutableMap.copyOf rejects null values with NullPointerException, so the device id and
        // model name must both be non-null for a request to be built.
        headerValues.put(HeaderNames.X_SPASS_P_DID, CommonDevice.getPhysicalDeviceId(AuthFwApp.getAppContext()));
        headerValues.put(HeaderNames.X_SPASS_MODEL, CommonDevice.getModelName());
        headerValues.put(HeaderNames.X_SPASS_SDK_VERSION, "1.0.0.0");
        return ImmutableMap.copyOf(headerValues);
    }

    final Map<String, String> getCommonParams() {
        final Map<String, String> paramValues = new HashMap<>();
        // A new random UUID per call. sendRequest calls getParams once and reuses that map for the
        // URI, the log line and the transport, so all three show the same reqId.
        paramValues.put(ParamNames.REQUEST_ID, String.valueOf(UUID.randomUUID().toString()));
        return ImmutableMap.copyOf(paramValues);
    }

    final String getCommonUri() {
        return LicenseNetworkConfig.getLicenseURI();
    }

    protected Map<String, String> getHeaders() {
        // Overridable hook; by default it returns the common headers only.
        return ImmutableMap.copyOf(getCommonHeaders());
    }

    protected abstract int getMethod();

    protected Map<String, String> getParams() {
        return getCommonParams();
    }

    abstract String getTag();

    protected abstract String getUri(final Map<String, String> params);

    @Override
    public void sendRequest() {
        // Order matters: params are fetched before getUri, which embeds them in the query string,
        // and getBody runs last. For an activate request this yields the license URI with the
        // reqId query appended, the three common headers, and the AlRequest JSON as body.
        Map<String, String> headerValueMap = getHeaders();
        Map<String, String> paramValueMap = getParams();
        String uri = getUri(paramValueMap);
        String body = getBody();
        CommonLog.d(getTag(), "Uri = " + uri);
        CommonLog.d(getTag(), "Headers = " + headerValueMap);
        CommonLog.d(getTag(), "body = " + body);

        CommonLog.i(getTag(), "RequestId : " + paramValueMap.get(ParamNames.REQUEST_ID) + " / MODEL : " + headerValueMap.get(HeaderNames.X_SPASS_MODEL));

        // A new response wrapper is built for each send, wrapping the listener given at
        // construction.
        mNetworkImpl.sendRequest(getMethod(), uri, headerValueMap, paramValueMap, body.getBytes(Charset.forName("UTF-8")), getBodyContentsType(),
                getNetworkImplResponseListener(mNetworkOperationResponseListener));
    }
}
