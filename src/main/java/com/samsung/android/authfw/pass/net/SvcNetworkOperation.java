/*
 * Concrete operation built from an args object. The constructor copies the operation type, app id,
 * version, cert hash, seid and body once, and the overrides use them to extend the base request.
 * Headers add the three app fields, params add the seid only when it is non-null, and the URI is
 * the server base plus the type's path and the encoded params.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

class SvcNetworkOperation extends PassNetworkOperation {
    private static final String TAG = SvcNetworkOperation.class
            .getSimpleName();

    private final SvcNetworkOperationTypes mOperationType;

    private final String mBody;
    private final String mSeId;
    private final String mAppId;
    private final String mAppVer;
    private final String mAppCertHash;

    public SvcNetworkOperation(Context context, NetworkOperationResponseListener listener,
            Object args) {
        super(context, listener);

        // A wrong args type surfaces as IllegalArgumentException with the cast failure as its
        // cause. Null args pass the cast and then fail with NullPointerException on the first
        // getter.
        try {
            SvcNetworkOperationArgs operationArgs = (SvcNetworkOperationArgs) args;
            mOperationType = operationArgs.getOperationType();
            mAppId = operationArgs.getAppId();
            mAppVer = operationArgs.getAppVer();
            mAppCertHash = operationArgs.getAppCertHash();
            mSeId = operationArgs.getSeId();
            mBody = operationArgs.getBody();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(
                    "Needs WhiteListNetworkOperationArgs", e);
        }
    }

    @Override
    public String getBody() {
        return mBody;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Copied into a mutable map because the common headers are immutable. An app field that is
        // null makes the final copyOf throw NullPointerException.
        Map<String, String> headers = new HashMap<>(getCommonHeaders());
        headers.put(HeaderNames.X_SPASS_APPID, mAppId);
        headers.put(HeaderNames.X_SPASS_APPVER, mAppVer);
        headers.put(HeaderNames.X_SPASS_APPCERTHASH, mAppCertHash);
        return ImmutableMap.copyOf(headers);
    }

    @Override
    public int getMethod() {
        return mOperationType.getMethod();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>(getCommonParams());
        // The seid is optional, so it is left out rather than put as null, which copyOf would
        // reject.
        if (null != mSeId) {
            params.put(ParamNames.SE_ID, mSeId);
        }
        return ImmutableMap.copyOf(params);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getUri(Map<String, String> params) {
        // Both the token-free log map and the full map pass through here, so the URI that is
        // actually sent carries the access token as a query parameter.
        return getCommonUri(getContext()) + mOperationType.getUrl() + "?"
                + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
    }
}
