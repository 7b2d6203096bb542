/*
 * Sends a FIDO UAF message to the server as a POST; the chosen type picks whether it goes to the
 * request or the response path. The UAF string is passed through as the body unchanged with a UAF
 * content type, while the caller supplies the app id, version and certificate-hash header values.
 * The event id and authenticator type become query parameters only when they are non-null.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

class PostUafServiceOperation extends SamsungPassNetworkOperation {

    private final String TAG = PostUafServiceOperation.class.getSimpleName();
    private final UafOperationType mOperationType;

    private final String mAppCertHash;
    private final String mAppId;
    private final String mAppVersion;
    private final String mSamsungEventId;
    private final String mUafOperation;
    private final Integer mAuthType;

    /**
     * Each constant holds the resource path that getUri appends to the server base URI.
     */
    public enum UafOperationType {
        REQUEST("/p/v2/auth/uaf/request"),
        RESPONSE("/p/v2/auth/uaf/response");

        private final String uri;

        UafOperationType(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }

    public PostUafServiceOperation(UafOperationType type, String appId, String appVersion,
            String appCertHash, String uafOperation, String samsungEventId, Integer authType,
            final NetworkOperationResponseListener networkOperationResponseListener) {
        super(networkOperationResponseListener);

        mOperationType = type;
        mAppId = appId;
        mAppVersion = appVersion;
        mAppCertHash = appCertHash;
        mSamsungEventId = samsungEventId;
        mUafOperation = uafOperation;
        mAuthType = authType;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> map = new HashMap<>(super.getCommonParams());
        // Null means omitted: no seid key appears in the query at all.
        if (mSamsungEventId != null) {
            map.put("seid", mSamsungEventId);
        }
        if (mAuthType != null) {
            // Sent as decimal text, so an authType of 2 becomes authnrType=2.
            map.put("authnrType", String.valueOf(mAuthType));
        }
        return Collections.unmodifiableMap(map);
    }

    @Override
    public String getUri(Map<String, String> params) {
        return getCommonUri() + mOperationType.getUri() + "?"
                + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
    }

    @Override
    public String getBodyContentsType() {
        return "application/fido+uaf; charset=UTF-8";
    }

    @Override
    public String getBody() {
        // Passed through unchanged; the base class encodes it to UTF-8 bytes when sending.
        return mUafOperation;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>(super.getCommonHeaders());
        header.put("x-spass-appId", mAppId);
        header.put("x-spass-appVer", mAppVersion);
        header.put("x-spass-appCertHash", mAppCertHash);

        // Put after the common headers are copied, so these values win over any entry with the
        // same name.
        header.put("Accept", "application/fido+uaf");
        header.put("User-Agent", "O2RPC/1.0");
        return Collections.unmodifiableMap(header);
    }
}
