/*
 * Builds a request to the CI status resource and identifies the calling app through three headers
 * added to the common ones. The constructor copies the app id, version and certificate hash from
 * ExistenceCiNetworkOperationArgs. getHeaders sends these values, getUri appends the encoded
 * params to the common base URI, and the account type is always ALL. No body or params hook is
 * overridden here.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;

import java.util.HashMap;
import java.util.Map;

public class ExistenceCiNetworkOperation extends PassNetworkOperation {
    private final String TAG = ExistenceCiNetworkOperation.class.getSimpleName();

    private static final String API_RESOURCE = "/p/v2/ci/status";
    private final String mAppCertHash;
    private final String mAppId;
    private final String mAppVer;

    /**
     * A wrong args type becomes IllegalArgumentException, with the ClassCastException kept as the
     * cause.
     */
    ExistenceCiNetworkOperation(Context context, NetworkOperationResponseListener responseListener, Object args) {
        super(context, responseListener);

        try {
            ExistenceCiNetworkOperationArgs existenceCiNetworkOperationArgs = (ExistenceCiNetworkOperationArgs) args;
            mAppId = existenceCiNetworkOperationArgs.getAppId();
            mAppVer = existenceCiNetworkOperationArgs.getAppVer();
            mAppCertHash = existenceCiNetworkOperationArgs.getAppCertHash();
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Needs ExistenceCiNetworkOperationArgs", ex);
        }
    }

    /**
     * Yields the base URI, "/p/v2/ci/status", '?', and then the UTF-8 encoded, trimmed params.
     */
    @Override
    protected String getUri(Map<String, String> params) {
        return getCommonUri(getContext()) + API_RESOURCE + "?"
                + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    
    protected SamsungAccountManager.Type getSamsungAccountType() {
        return SamsungAccountManager.Type.ALL;
    }

    /**
     * Common headers go in first, so the three app headers replace any entries with the same
     * names. Args made by build or fromJson have passed validate, so these values are non-null, as
     * ImmutableMap.copyOf requires.
     */
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.putAll(getCommonHeaders());

        headers.put(HeaderNames.X_SPASS_APPID, mAppId);
        headers.put(HeaderNames.X_SPASS_APPVER, mAppVer);
        headers.put(HeaderNames.X_SPASS_APPCERTHASH, mAppCertHash);

        return ImmutableMap.copyOf(headers);
    }

    @Override
    String getTag() {
        return TAG;
    }
}
