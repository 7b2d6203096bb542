/*
 * Factory that turns an operation code into a concrete network operation. Only SVC is handled; it
 * builds a SvcNetworkOperation from the context, listener and argument object passed in.
 */
package com.samsung.android.authfw.pass.net;

import strings.KeyUtil;

import android.content.Context;

import com.samsung.android.authfw.common.net.NetworkOperation;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NetworkOperations {
    public static final int SVC = 3;

    /**
     * Source-retention marker for int parameters meant to hold an operation code; it has no
     * runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationCode {}

    private NetworkOperations() {
        throw new AssertionError();
    }

    public static NetworkOperation createOperation(Context context, @OperationCode int opCode,
            NetworkOperationResponseListener listener, Object args) {
        switch (opCode) {
            case SVC:
                return new SvcNetworkOperation(context, listener, args);
            // Any other code throws UnsupportedOperationException instead of returning null, with
            // a message built from the code by KeyUtil.prefixed.
            default:
                throw new UnsupportedOperationException(
                        KeyUtil.prefixed(opCode, "opCode is unsupported : "));
        }
    }
}
