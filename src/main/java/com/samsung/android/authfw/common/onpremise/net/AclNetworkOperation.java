/*
 * Describes one request for the allow-listed FIDO app list. The URI joins the common base URI, the
 * resource path and an encoded query, the headers are the common ones, and the body is the JSON of
 * an AclRequest built from the caller's arguments. The arguments object is checked in the
 * constructor and kept for the life of the operation.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.content.Context;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.common.utils.NetworkStringUtil;

import java.util.HashMap;
import java.util.Map;

final class AclNetworkOperation extends OnPremiseNetworkOperation {
    private static final String API_RESOURCE = "/whitelist/fido-apps";
    /**
     * Sent as the count query parameter on every request.
     */
    private static final int MAX_LIST_COUNTS = 100;

    private final AclNetworkOperationArgs mOperationArgs;

    public AclNetworkOperation(Context context, NetworkOperationResponseListener listener, Object operationArgs) {
        super(context, listener);
        // operationArgs arrives as an Object, so a null or wrongly typed value is rejected here
        // instead of failing later, when the URI or body is built.
        Checks.checkArgument("Needs operationArgs", operationArgs != null);
        try {
            mOperationArgs = (AclNetworkOperationArgs) operationArgs;
        } catch (ClassCastException castException) {
            throw new IllegalArgumentException("Needs AclNetworkOperationArgs", castException);
        }
    }

    private Map<String, String> getParamsUri() {
        Map<String, String> result = new HashMap<String, String>();
        // count and lastTimestamp are put after the common parameters, so they replace any common
        // entries with the same names.
        result.putAll(getCommonParams());
        result.put("count", String.valueOf(MAX_LIST_COUNTS));
        result.put("lastTimestamp", String.valueOf(mOperationArgs.getLastTimestamp()));
        return result;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public int getOpCode() {
        return 1;
    }

    @Override
    public String getFinalBody() {
        AclRequest request;
        AclNetworkOperationArgs args = mOperationArgs;
        String signatureSrc = args.getSignatureSrc();
        String signatureResult = args.getSignatureResult();
        // The signature source and result from the args go into the request alongside the device
        // root key and once-verify key certificates.
        AclRequest.Builder bu = AclRequest.newBuilder(
                args.getDeviceRootKeyCert(),
                args.getOnceVerifyKeyCert(),
                signatureSrc,
                signatureResult);
        request = (AclRequest) bu.build();
        return request.toJson();
    }

    @Override
    public Map<String, String> getFinalHeaders(Context context) {
        return getCommonHeaders(context);
    }

    @Override
    public String getFinalUri() {
        // The query comes from getParamsUri, so it carries count=100 and the lastTimestamp held in
        // the args.
        return (getCommonUri(getContext()) + API_RESOURCE + "?"
                + NetworkStringUtil.encodeParameters(getParamsUri(), "UTF-8")).trim();
    }
}
