/*
 * Sends a request whose URI, headers and body all come whole from OcspNetworkOperationArgs, with
 * method code 1 and a JSON content type. It extends CommonNetworkOperation directly, so no common
 * base URI or headers are added. The params stay the base class's empty map.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;

import java.util.Map;

class OcspNetworkOperation extends CommonNetworkOperation {
    private static final String TAG = OcspNetworkOperation.class.getSimpleName();

    private final String mBody;
    private final Map<String, String> mHeaders;
    private final String mUri;

    /**
     * A wrong args type is logged and then rethrown as IllegalArgumentException, with the cause
     * kept.
     */
    OcspNetworkOperation(Context context, NetworkOperationResponseListener responseListener, Object args) {
        super(context, responseListener);

        try {
            OcspNetworkOperationArgs ocspNetworkOperationArgs = (OcspNetworkOperationArgs) args;
            mUri = ocspNetworkOperationArgs.getUri();
            mBody = ocspNetworkOperationArgs.getBody();
            mHeaders = ocspNetworkOperationArgs.getHeaders();
        } catch (ClassCastException ex) {
            PSLog.e(TAG, "ClassCastException : "+ ex.getMessage());
            throw new IllegalArgumentException("Needs OcspNetworkOperationArgs", ex);
        }
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    /**
     * Each call returns a new immutable copy of the stored headers, so code receiving the map
     * cannot change them.
     */
    @Override
    public Map<String, String> getHeaders() {
        return ImmutableMap.copyOf(mHeaders);
    }

    @Override
    public String getBody() {
        return mBody;
    }

    /**
     * Returns the same value as the inherited default, stated explicitly.
     */
    @Override
    protected String getBodyContentsType() {
        return "application/json;charset=UTF-8";
    }

    @Override
    String getTag() {
        return TAG;
    }
}
