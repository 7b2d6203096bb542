/*
 * Sends a FIDO UAF message as the request body to the path chosen by FidoNetworkOperationTypes,
 * using method code 1 and content type application/fido+uaf. The constructor copies every value
 * from FidoNetworkOperationArgs into final fields. getParams adds the optional seid and authnrType
 * to the common params. getHeaders adds app identity, accept and user-agent headers to the common
 * headers. getUri joins the common base URI, the operation path and the encoded params.
 */
package com.samsung.android.authfw.pass.net;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;

import java.util.HashMap;
import java.util.Map;

public class FidoNetworkOperation extends PassNetworkOperation {
    private final String TAG = FidoNetworkOperation.class.getSimpleName();

    private final String mAppCertHash;
    private final String mAppId;
    private final String mAppVer;
    private final String mBody;
    private final Long mAuthType;
    private final FidoNetworkOperationTypes mOperationType;
    private final String mSeId;

    /**
     * A wrong args type becomes IllegalArgumentException, with the ClassCastException kept as the
     * cause.
     */
    FidoNetworkOperation(Context context, NetworkOperationResponseListener responseListener, Object args) {
        super(context, responseListener);

        try {
            FidoNetworkOperationArgs fidoNetworkOperationArgs = (FidoNetworkOperationArgs) args;
            mOperationType = fidoNetworkOperationArgs.getOperationType();
            mAppId = fidoNetworkOperationArgs.getAppId();
            mAppVer = fidoNetworkOperationArgs.getAppVer();
            mAppCertHash = fidoNetworkOperationArgs.getAppCertHash();
            mSeId = fidoNetworkOperationArgs.getSeId();
            mBody = fidoNetworkOperationArgs.getBody();
            mAuthType = fidoNetworkOperationArgs.getAuthnrType();
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Needs FidoNetworkOperationArgs", ex);
        }
    }

    /**
     * For example, REQUEST yields the base URI, then "/p/v2/auth/uaf/request?", then the encoded
     * params.
     */
    @Override
    protected String getUri(Map<String, String> params) {
        return getCommonUri(getContext()) + mOperationType.getUri() + "?"
                + NetworkStringUtil.encodeParameters(params, "UTF-8").trim();
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    
    protected SamsungAccountManager.Type getSamsungAccountType() {
        return SamsungAccountManager.Type.ALL;
    }

    /**
     * The optional values are added only when set, because ImmutableMap.copyOf rejects null
     * values; an authnrType of 3 becomes the string "3".
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap();
        params.putAll(getCommonParams());

        if (mSeId != null) {
            params.put("seid", mSeId);
        }
        if (mAuthType != null) {
            params.put("authnrType", String.valueOf(mAuthType));
        }

        return ImmutableMap.copyOf(params);
    }

    /**
     * Common headers go in first, so these five entries override any with the same names. The
     * three app values are non-null for validated args.
     */
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.putAll(getCommonHeaders());

        headers.put(HeaderNames.X_SPASS_APPID, mAppId);
        headers.put(HeaderNames.X_SPASS_APPVER, mAppVer);
        headers.put(HeaderNames.X_SPASS_APPCERTHASH, mAppCertHash);
        headers.put(HeaderNames.ACCEPT_MEDIA_TYPE, "application/fido+uaf");
        headers.put(HeaderNames.USER_AGENT, "O2RPC/1.0");

        return ImmutableMap.copyOf(headers);
    }

    /**
     * Non-null for validated args, which CommonNetworkOperation relies on when it encodes the body
     * as UTF-8.
     */
    @Override
    protected String getBody() {
        return mBody;
    }

    @Override
    protected String getBodyContentsType() {
        return "application/fido+uaf; charset=UTF-8";
    }

    @Override
    String getTag() {
        return TAG;
    }
}
