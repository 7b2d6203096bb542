/*
 * Factory that turns an op code into a NetworkOperation. ACL (1) yields an AclNetworkOperation and
 * CERT_FOR_ACL_SIGN (2) a CertsForSignNetworkOperation. Each receives the context, the listener
 * and the untyped operationArgs.
 */
package com.samsung.android.authfw.common.onpremise.net;

import strings.KeyUtil;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NetworkOperations
{
    private NetworkOperations()
    {
        throw new AssertionError();
    }

    public static final int ACL = 1;
    public static final int CERT_FOR_ACL_SIGN = 2;

    public static NetworkOperation createOperation(Context context,
        @OperationCode int opCode,
        NetworkOperationResponseListener listener,
        Object operationArgs)
    {
        switch (opCode)
        {
            // operationArgs is passed through as is; this constructor requires it to be null.
            case CERT_FOR_ACL_SIGN:
            {
                return new CertsForSignNetworkOperation(context, listener, operationArgs);
            }

            case ACL:
            {
                return new AclNetworkOperation(context, listener, operationArgs);
            }

            default:
            {
                // Any other code, e.g. 0, throws UnsupportedOperationException with a message from
                // KeyUtil.prefixed.
                throw new UnsupportedOperationException(KeyUtil.prefixed(opCode, "opCode is unsupported : "));
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationCode
    {

    }
}
