/*
 * Base class for requests to the account server: subclasses supply the method and URI, and may
 * override params, body and headers. sendRequest hands all of these to a NetworkImpl that is
 * created in the constructor. Every request carries common headers built from the device model,
 * this app's version, the OS level, the stored user GUID and a bearer access token. The GUID and
 * token are read once, at construction. An inner listener passes success data to the caller's
 * listener and turns every failure into one fixed error code.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.ArrayMap;
import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkImpl;
import com.samsung.android.authfw.common.net.NetworkImplResponse;
import com.samsung.android.authfw.common.net.NetworkImplResponseListener;
import com.samsung.android.authfw.common.net.NetworkImpls;
import com.samsung.android.authfw.common.net.NetworkOperation;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

abstract class SANetworkOperation implements NetworkOperation {
    private static final String HEADER_VERSION = "x-osp-clientversion";
    private static final String HEADER_APP_ID = "x-osp-appId";
    private static final String HEADER_OS_VERSION = "x-osp-clientosversion";
    private static final String HEADER_USER_ID = "x-osp-userId";
    private static final String HEADER_MODEL = "x-osp-clientmodel";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String AUTHORIZATION_PREFIX = "Bearer ";
    private final Context mContext;
    private final NetworkImpl mNetworkImpl;
    private final NetworkOperationResponseListener mNetworkOperationResponseListener;
    private final String mUserId;
    /**
     * Read once when the operation is built, so a token that is refreshed later is not seen by
     * this instance; it becomes the Bearer value in getCommonHeaders.
     */
    private final String mAuthorization;

    SANetworkOperation(Context context, NetworkOperationResponseListener responseListener) {
        this.mContext = context;
        this.mNetworkOperationResponseListener = responseListener;
        this.mNetworkImpl = NetworkImpls.createOperationImpl(this.mContext, 0);
        this.mUserId = AccountStorageUtil.getSamsungAccountGUID();
        this.mAuthorization = AccountStorageUtil.getSamsungAccountAccessToken();
    }

    abstract String getTag();

    /**
     * After logging, each getter is called again for the real request, so getUri, getHeaders and
     * getBody run twice and must give the same result each time; getHeaders builds a new map on
     * each call.
     */
    public void sendRequest() {
        PSLog.d(this.getTag(), "Uri{" + this.getUri() + "}");
        PSLog.d(this.getTag(), "Params" + this.getParams());
        // Only header names are logged; values carry the access token
        PSLog.d(this.getTag(), "Headers" + this.getHeaders().keySet());
        PSLog.d(this.getTag(), "Body{" + this.getBody() + "}");
        // The body is encoded as UTF-8, so the default empty body sends an empty byte array.
        // Params also go as a separate map, even when a subclass puts them in the URI too.
        this.mNetworkImpl.sendRequest(this.getMethod(), this.getUri(), this.getHeaders(), this.getParams(), this.getBody().getBytes(Charset.forName("UTF-8")), this.getBodyContentsType(), new SANetworkOperationResponse(this.mNetworkOperationResponseListener));
    }

    protected abstract int getMethod();

    protected abstract String getUri();

    protected final Context getContext() {
        return this.mContext;
    }

    protected Map<String, String> getParams() {
        return new ArrayMap<String, String>();
    }

    protected String getBody() {
        return "";
    }

    protected String getBodyContentsType() {
        return "application/json;charset=UTF-8";
    }

    /**
     * A subclass that overrides this loses the common headers unless it adds them back.
     */
    protected Map<String, String> getHeaders() {
        return getCommonHeaders();
    }

    /**
     * Builds a fresh map on each call. The version and user ID fall back to an empty string
     * because ImmutableMap.copyOf rejects null values. For example, SDK_INT 30 gives the OS
     * version header "30", and a token abc gives Authorization "Bearer abc".
     */
    private Map<String, String> getCommonHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put(HEADER_MODEL, Build.MODEL);
        String string = "";
        try {
            // Version name of this app's own package; if the package is not found, a warning is
            // logged and the header stays empty.
            string = this.mContext.getPackageManager().getPackageInfo(this.mContext.getApplicationInfo().packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PSLog.w(this.getTag(), "PackageManager.NameNotFoundException : " + e.getMessage());
        }
        hashMap.put(HEADER_VERSION, string == null ? "" : string);
        hashMap.put(HEADER_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        hashMap.put(HEADER_AUTHORIZATION, AUTHORIZATION_PREFIX + mAuthorization);
        hashMap.put(HEADER_USER_ID, this.mUserId == null ? "" : this.mUserId);
        hashMap.put(HEADER_APP_ID, "YOUR_SA_APP_ID");
        return ImmutableMap.copyOf(hashMap);
    }

    private class SANetworkOperationResponse implements NetworkImplResponseListener {
        private final NetworkOperationResponseListener mNetworkOperationResponseListener;

        private SANetworkOperationResponse(NetworkOperationResponseListener networkOperationResponseListener) {
            this.mNetworkOperationResponseListener = networkOperationResponseListener;
        }

        @Override
        public void onResponse(NetworkImplResponse response) {
            PSLog.v(SANetworkOperation.this.getTag(), "onResponse");
            this.mNetworkOperationResponseListener.onResult(response.getData());
        }

        @Override
        public void onErrorResponse(int errorCode, NetworkImplResponse errorResponse) {
            // The error body is logged only when present; the incoming errorCode is never looked
            // at.
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getData())) {
                try {
                    PSLog.e(SANetworkOperation.this.getTag(), "onErrorResponse : " + errorResponse.getData());
                } catch (IllegalArgumentException | IllegalStateException e) {
                    PSLog.i(SANetworkOperation.this.getTag(), "Not expected response");
                }
            }
            PSLog.e(SANetworkOperation.this.getTag(), "Samsung account request fail");
            // Every failure reaches the caller as the same fixed code 16, whatever the errorCode
            // or response.
            this.mNetworkOperationResponseListener.onError(16);
        }
    }
}
