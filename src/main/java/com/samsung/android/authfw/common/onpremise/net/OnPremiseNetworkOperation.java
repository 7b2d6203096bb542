/*
 * Base class for a single request to the on-premise server. Subclasses supply the HTTP method, the
 * final URI and an op code, and may override the header, parameter and body hooks. sendRequest
 * collects these hooks and hands them to a NetworkImpl created in the constructor, with the body
 * encoded as UTF-8 JSON. Replies return through an adapter listener: on success the raw data
 * string goes to onResult, and on error an int code goes to onError. The default headers identify
 * the app version and the device, and the default parameters carry a fresh random reqId.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.net.GlobalNetworkConfig;
import com.samsung.android.authfw.common.utils.DeviceUtil;

import java.util.Collections;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

abstract class OnPremiseNetworkOperation implements NetworkOperation {

    private final Context mContext;

    private final NetworkImpl mNetworkImpl;
    private final NetworkOperationResponseListener mNetworkOperationResponseListener;

    public abstract int getMethod();
    public abstract String getFinalUri();
    public abstract int getOpCode();

    public String getTag() {
        return getClass().getSimpleName();
    }

    public OnPremiseNetworkOperation(Context context, NetworkOperationResponseListener listener) {
        // Only an Application context passes this check, so the stored context lives as long as
        // the process rather than a single screen.
        Checks.checkArgument("context is wrong", context instanceof Application);

        mContext = context;
        mNetworkOperationResponseListener = listener;

        // The implementation comes from NetworkImpls with argument 0, and the same instance serves
        // every sendRequest of this operation.
        mNetworkImpl = NetworkImpls.createOperationImpl(context, 0);
    }

    @Override
    public void sendRequest() {
        // The hooks run anew on each send, so every call gets a new reqId. getFinalBody must not
        // return null, or getBytes throws.
        mNetworkImpl.sendRequest(getMethod(),
                getFinalUri(),
                getFinalHeaders(getContext()),
                getFinalParams(),
                getFinalBody().getBytes(Charset.forName("UTF-8")),
                "application/json;charset=UTF-8",
                getNetworkImplResponseListener(mNetworkOperationResponseListener));
    }

    public final String getCommonUri(Context context) {

        // The base URI comes from the operation's stored context, not from the argument.
        String baseUrl = GlobalNetworkConfig.getServerUri(getContext());
        String apiGroupUri = OnPremiseNetworkConfig.getApiGroupUri();

        return baseUrl + apiGroupUri;
    }

    public final Map<String, String> getCommonHeaders(Context context) {
        String appVersion;
        try {
            // This reads the versionName of this app's own package. If the package cannot be
            // found, the fixed version string below is sent instead.
            appVersion = context.getPackageManager().getPackageInfo
                    (context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "0.0.00.0";
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("x-spass-fwVer", appVersion);
        headers.put("x-spass-dt", DeviceUtil.getDeviceType());
        headers.put("x-spass-lDid", DeviceUtil.getLogicalId());
        String pdid = DeviceUtil.getDeviceId();
        // The physical device id is checked for null before it becomes the x-spass-pDid header.
        Checks.checkNotNull("gpdi gets null", pdid);
        headers.put("x-spass-pDid", pdid);
        headers.put("x-spass-model", DeviceUtil.getModelName());
        // The map is unmodifiable, so an override of getFinalHeaders must copy it before adding
        // entries.
        return Collections.unmodifiableMap(headers);
    }

    public final Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.clear();

        // Each call builds a new random UUID string (36 characters with hyphens) as the request
        // id.
        params.put(ParamNames.REQ_ID, String.valueOf(UUID.randomUUID().toString().trim()));

        return Collections.unmodifiableMap(params);
    }

    public final Context getContext() {
        return mContext;
    }

    public Map<String, String> getFinalHeaders(Context context) {
        return getCommonHeaders(context);
    }

    public Map<String, String> getFinalParams() {
        return getCommonParams();
    }

    /**
     * The default empty body is sent as zero bytes under the JSON content type.
     */
    public String getFinalBody() {
        return "";
    }

    private NetworkImplResponseListener getNetworkImplResponseListener(
            final NetworkOperationResponseListener networkOperationResponseListener) {
        // The adapter ignores responseType; only the body decides the error code.
        return new NetworkImplResponseListener() {
            @Override
            public void onErrorResponse(int responseType,
                                        NetworkImplResponse networkImplResponse) {
                int errorCode;
                /* The response may be null and its data may be empty */
                if (networkImplResponse != null && !TextUtils.isEmpty(networkImplResponse.getData())) {
                    try {
                        /* Check the received error response is in the form of expected one? */
                        ErrorResponse errorResponse = ErrorResponse.fromJson(networkImplResponse.getData());
                        errorCode = parseResultCodeOf(OnPremiseNetworkOperation.this,
                                                      errorResponse.getResultCode());
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        CommonLog.v(getTag(), "Not expected response");
                        errorCode = 255;
                    }
                } else {
                    errorCode = 255;
                }

                networkOperationResponseListener.onError(errorCode);
            }

            @Override
            public void onResponse(NetworkImplResponse networkImplResponse) {
                CommonLog.v(getTag(), networkImplResponse.toString());
                // Only the data string is passed on; the status code and headers are dropped.
                networkOperationResponseListener.onResult(networkImplResponse.getData());
            }
        };
    }

    /* function to translate error codes (from server to client) */
    private int parseErrorResultCode(String errorCode) {
        // 255 is the starting value and the default for any code not in the list. Because this
        // switch is on a String, a null code throws NullPointerException.
        int error = 255;
        CommonLog.e(getTag(), "errorCode = " + errorCode);
        switch (errorCode) {
            case OnPremiseNetworkErrorCode.ERROR_MISSING_QUERY_PARAM:
                break;
            case OnPremiseNetworkErrorCode.ERROR_INVALID_QUERY_PARAM:
                break;
            case OnPremiseNetworkErrorCode.ERROR_MISSING_HEADER:
                break;
            case OnPremiseNetworkErrorCode.ERROR_INVALID_HEADER:
                break;
            case OnPremiseNetworkErrorCode.ERROR_MISSING_BODY_DATA:
                break;
            case OnPremiseNetworkErrorCode.ERROR_INVALID_BODY_DATA:
                break;
            case OnPremiseNetworkErrorCode.ERROR_ONPREMISE_SIGNATURE_VERIFICATION_FAILED:
                break;
            case OnPremiseNetworkErrorCode.ERROR_DB_OPERATION_FAILED:
                break;
            case OnPremiseNetworkErrorCode.ERROR_INTERNAL_SERVER_ERROR:
                break;
            default:
                error = 255;
                break;
        }
        return error;
    }

    /**
     * This static bridge lets the anonymous listener call the private translator on its outer
     * operation.
     */
    public static int parseResultCodeOf(OnPremiseNetworkOperation operation, String errorCode) {
        return operation.parseErrorResultCode(errorCode);
    }
}
