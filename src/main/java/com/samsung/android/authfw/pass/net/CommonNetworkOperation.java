/*
 * Base class for network operations that describe a request through overridable hooks and pass it
 * to a NetworkImpl, which each instance creates once in its constructor. sendRequest reads the
 * method, URI, headers, params, body and content type from the subclass. It also passes an adapter
 * that reports back to the listener given at construction. A successful response forwards its data
 * to onResult, and every error response is reported as onError(255). By default the content type
 * is JSON and the headers and params are empty.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkImpl;
import com.samsung.android.authfw.common.net.NetworkImplResponse;
import com.samsung.android.authfw.common.net.NetworkImplResponseListener;
import com.samsung.android.authfw.common.net.NetworkImpls;
import com.samsung.android.authfw.common.net.NetworkOperation;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

abstract class CommonNetworkOperation implements NetworkOperation {
    private final Context mContext;
    private final NetworkImpl mNetworkImpl;
    private final NetworkOperationResponseListener mNetworkOperationResponseListener;

    /**
     * The impl is created here from the context and the value 0, so each operation instance owns a
     * separate impl.
     */
    CommonNetworkOperation(Context context, NetworkOperationResponseListener networkOperationResponseListener) {
        mContext = context;
        mNetworkImpl = NetworkImpls.createOperationImpl(mContext, 0);
        mNetworkOperationResponseListener = networkOperationResponseListener;
    }

    protected String getBodyContentsType() {
        return "application/json;charset=UTF-8";
    }

    protected Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    protected Map<String, String> getParams() {
        return new HashMap<>();
    }

    /**
     * Java evaluates arguments left to right, so the hooks run in the order shown. getBody must
     * not return null because getBytes is called on its result. The body is always encoded as
     * UTF-8, whatever getBodyContentsType returns.
     */
    @Override
    public void sendRequest() {
        mNetworkImpl.sendRequest(
                getMethod(),
                getUri(),
                getHeaders(),
                getParams(),
                getBody().getBytes(Charset.forName("UTF-8")),
                getBodyContentsType(),
                new CommonNetworkOperationResponse(mNetworkOperationResponseListener));
    }

    protected abstract int getMethod();

    protected abstract String getBody();

    protected abstract String getUri();

    protected final Context getContext() {
        return mContext;
    }

    abstract String getTag();

    /**
     * A non-static inner class, so getTag resolves to the concrete subclass's tag.
     */
    private class CommonNetworkOperationResponse implements NetworkImplResponseListener {
        private final NetworkOperationResponseListener mNetworkOperationResponseListener;

        private CommonNetworkOperationResponse(NetworkOperationResponseListener networkOperationResponseListener) {
            mNetworkOperationResponseListener = networkOperationResponseListener;
        }

        @Override
        public void onErrorResponse(int statusCode, NetworkImplResponse response) {
            if (response == null || TextUtils.isEmpty(response.getData())) {
                mNetworkOperationResponseListener.onError(255);
            } else {
                // When data is present the error is logged, then the listener gets onError(255).
                try {
                    PSLog.e(getTag(), "Network Error - " + response.getData());
                    mNetworkOperationResponseListener.onError(255);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    PSLog.v(getTag(), "Not expected response");
                    mNetworkOperationResponseListener.onError(255);
                }
            }

        }

        @Override
        public void onResponse(NetworkImplResponse response) {
            // response must be non-null here, because toString is called on it before its data
            // goes to onResult.
            PSLog.v(getTag(), response.toString());
            mNetworkOperationResponseListener.onResult(response.getData());
        }
    }
}
