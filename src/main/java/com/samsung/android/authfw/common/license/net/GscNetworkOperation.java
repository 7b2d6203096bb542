/*
 * Fetches the server signing certificate with a bodyless request (method code 0) to the certs URI
 * rather than the license URI. The body stays the base class's empty string.
 */
package com.samsung.android.authfw.common.license.net;

import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import java.util.Map;

class GscNetworkOperation extends LicenseNetworkOperation {

    private static final String TAG = GscNetworkOperation.class.getSimpleName();

    GscNetworkOperation(NetworkOperationResponseListener networkOperationResponseListener) {
        super(networkOperationResponseListener);
    }

    @Override
    protected int getMethod() {
        // GET
        return 0;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    protected String getUri(Map<String, String> params) {
        // The query string carries the reqId parameter from getCommonParams.
        return (LicenseNetworkConfig.getCertsURI() + "?" + NetworkStringUtil
                .encodeParameters(params, "UTF-8")).trim();
    }
}
