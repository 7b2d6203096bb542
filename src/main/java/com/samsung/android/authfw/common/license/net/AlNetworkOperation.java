/*
 * Sends an activate-license request. The AlRequest given at construction becomes the JSON body,
 * sent with method code 1 to the license URI, with the common query parameters appended.
 */
package com.samsung.android.authfw.common.license.net;

import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import java.util.Map;

class AlNetworkOperation extends LicenseNetworkOperation {

    private static final String TAG = AlNetworkOperation.class.getSimpleName();

    private final AlRequest mAlRequest;

    AlNetworkOperation(final NetworkOperationResponseListener listener, final Object request) {
        super(listener);

        try {
            // Casting null never throws, so a null request is accepted here and only fails once
            // getBody runs.
            mAlRequest = (AlRequest) request;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("AlRequest is invalid", e);
        }
    }

    @Override
    protected String getBody() {
        return mAlRequest.toJson();
    }

    @Override
    protected int getMethod() {
        // POST
        return 1;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    protected String getUri(final Map<String, String> params) {
        return (getCommonUri() + "?" + NetworkStringUtil.encodeParameters(params, "UTF-8")).trim();
    }
}
