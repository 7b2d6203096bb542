/*
 * Factory mapping an operation code to its network operation. The certificate fetch needs no
 * request object and is built by the two-argument overload; activate and update need one and are
 * built by the three-argument overload. Passing a code to the wrong overload, such as
 * ACTIVATE_LICENSE without a request, throws UnsupportedOperationException just like an unknown
 * code.
 */
package com.samsung.android.authfw.common.license.net;

import com.samsung.android.authfw.common.net.NetworkOperation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NetworkOperations {
    public static final int GET_SERVER_CERT = 1;
    public static final int ACTIVATE_LICENSE = 2;
    public static final int UPDATE_LICENSE = 3;

    /**
     * Source-only marker for operation-code parameters; it is discarded at compile time and
     * declares no allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationCode {
    }

    private NetworkOperations() {
        // Thrown so that even a reflective call cannot create an instance of this static-only
        // factory.
        throw new AssertionError();
    }

    public static NetworkOperation createOperation(@OperationCode
                                                   final int opCode,
                                                   final NetworkOperationResponseListener
                                                           networkOperationResponseListener) {
        NetworkOperation operation;
        switch (opCode) {
            case GET_SERVER_CERT:
                operation = new GscNetworkOperation(
                        networkOperationResponseListener);
                break;
            default:
                throw new UnsupportedOperationException(
                        "opCode is not supported : " + opCode);
        }
        return operation;
    }

    public static NetworkOperation createOperation(@OperationCode final int opCode,
                                                   final NetworkOperationResponseListener
                                                           networkOperationResponseListener,
                                                   final Object request) {
        NetworkOperation operation;
        switch (opCode) {
            case ACTIVATE_LICENSE:
                // The request object is type-checked by the operation's constructor, which throws
                // IllegalArgumentException if it is not an AlRequest.
                operation = new AlNetworkOperation(
                        networkOperationResponseListener, request);
                break;
            case UPDATE_LICENSE:
                operation = new UlNetworkOperation(
                        networkOperationResponseListener, request);
                break;
            default:
                throw new UnsupportedOperationException(
                        "opCode is not supported : " + opCode);
        }
        return operation;
    }
}
