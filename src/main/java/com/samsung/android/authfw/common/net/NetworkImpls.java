package com.samsung.android.authfw.common.net;

import text.KeyUtil;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines creation methods for {@link NetworkImpl}.
 */
public final class NetworkImpls {

    /** Volley implementation of {@link NetworkImpl}. */
    public static final int VOLLEY = 0;

    /**
     * Annotation for defining implementation codes of {@link NetworkImpl}.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImplCode { }

    /**
     * Throwing here also blocks creation through reflection.
     */
    private NetworkImpls() {
        throw new AssertionError();
    }

    /**
     * Creates a new instance of {@link NetworkImpl} implemented with a given type.
     *
     * @param context the {@link Context} to use to get the ApplicationContext.
     * @param implCode the implemented type of {@link NetworkImpl}.
     * @return A new request instance.
     */
    public static NetworkImpl createOperationImpl(Context context, @ImplCode final int implCode) {
        // Each call returns a new instance. Any code but VOLLEY (0) throws
        // UnsupportedOperationException; null is never returned.
        switch (implCode) {
            case VOLLEY:
                return new VolleyImpl(context);
            default:
                throw new UnsupportedOperationException(KeyUtil.concatNumber(implCode, "implCode is unsupported : "));
        }
    }
}
