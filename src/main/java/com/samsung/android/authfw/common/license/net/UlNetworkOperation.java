/*
 * Sends an update-license request, built like the activate operation but around an UlRequest body
 * and method code 2.
 */
package com.samsung.android.authfw.common.license.net;

import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import java.util.Map;

class UlNetworkOperation extends LicenseNetworkOperation {

    private static final String TAG = UlNetworkOperation.class.getSimpleName();

    private final UlRequest mUlRequest;

    UlNetworkOperation(final NetworkOperationResponseListener networkOperationResponseListener, final Object request) {
        super(networkOperationResponseListener);

        try {
            // A non-UlRequest object becomes an IllegalArgumentException at construction; null
            // passes the cast and fails later in getBody.
            mUlRequest = (UlRequest) request;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("UlRequest is invalid", e);
        }
    }

    @Override
    protected String getBody() {
        return mUlRequest.toJson();
    }

    @Override
    protected int getMethod() {
        // PUT
        return 2;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    protected String getUri(final Map<String, String> params) {
        // Same URI as the activate operation; only the method and body differ.
        return (getCommonUri() + "?" + NetworkStringUtil.encodeParameters(params, "UTF-8")).trim();
    }

}
