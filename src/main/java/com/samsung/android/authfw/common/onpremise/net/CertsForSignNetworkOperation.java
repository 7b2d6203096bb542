/*
 * GET operation on the "/certs/sign" resource that takes no arguments and reports the
 * CERT_FOR_ACL_SIGN op code. Its URL combines the base class's common URI, this resource and the
 * encoded common parameters.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.content.Context;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.common.utils.NetworkStringUtil;

final class CertsForSignNetworkOperation extends OnPremiseNetworkOperation
{
    private static final String API_RESOURCE = "/certs/sign";

    public CertsForSignNetworkOperation(
        Context context,
        NetworkOperationResponseListener listener,
        Object operationArgs)
    {
        super(context, listener);
        // Any non-null operationArgs fails this check, so callers must pass null.
        Checks.checkArgument("No needs operationArgs", operationArgs == null);
    }

    @Override
    public String getFinalUri()
    {
        // The result is common URI + "/certs/sign?" + the common parameters encoded as UTF-8, with
        // surrounding whitespace trimmed.
        return (getCommonUri(getContext()) + API_RESOURCE + '?'
                + NetworkStringUtil.encodeParameters(getCommonParams(),
                    BodyContentTypeNames.DEFAULT_CHARSET)).trim();
    }

    @Override
    public int getMethod()
    {
        return NetworkImpl.GET;
    }

    @Override
    public int getOpCode()
    {
        return NetworkOperations.CERT_FOR_ACL_SIGN;
    }

}
