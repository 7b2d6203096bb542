/*
 * Factory that maps an implementation code to a NetworkImpl; only VOLLEY (0) is supported and
 * yields a VolleyImpl bound to the context.
 */
package com.samsung.android.authfw.common.onpremise.net;

import strings.KeyUtil;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

final class NetworkImpls
{
    private NetworkImpls()
    {
        throw new AssertionError();
    }

    static final int VOLLEY = 0;

    public static NetworkImpl createOperationImpl(Context context, @ImplCode int implCode)
    {
        switch (implCode)
        {
            case VOLLEY:
            {
                return new VolleyImpl(context);
            }

            default:
            {
                // Any other code, e.g. 1, throws UnsupportedOperationException with a message
                // built by KeyUtil.prefixed from the code.
                throw new UnsupportedOperationException(KeyUtil.prefixed(implCode, "implCode is unsupported : "));
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ImplCode
    {

    }
}
