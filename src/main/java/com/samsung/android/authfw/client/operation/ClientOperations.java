/*
 * Static factory for client operations. The check-policy, discovery and result-notification
 * operations are built straight from their args, while UAF operations are chosen by parsing the
 * UAF message and reading its operation type.
 */
package com.samsung.android.authfw.client.operation;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.protocol.UafMessage;

public final class ClientOperations {

    /**
     * Throwing keeps the class non-instantiable, even through reflection; it offers only static
     * factories.
     */
    private ClientOperations() {
        throw new AssertionError();
    }

    public static ClientOperation newCheckPolicy(OperationArgs args) {
        return new CheckPolicy(args);
    }

    public static ClientOperation newDiscovery(OperationArgs args) {
        return new Discovery(args);
    }

    public static ClientOperation newResultNotification(OperationArgs args) {
        return new ResultNotification(args);
    }

    public static ClientOperation newUafOperation(OperationArgs args) {
        Checks.checkArgument("input args is NULL", args != null);
        UafMessage uafMessage = null;
        try {
            // Parse failures are rethrown as IllegalArgumentException, with the JSON in the
            // message and the cause kept, so callers see one exception type for bad input.
            uafMessage = UafMessage.fromJson(args.getUafMessage());
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new IllegalArgumentException("UafMessage.fromJson(" + args.getUafMessage()
                    + ") is failed", e);
        }

        final String mOperationType = uafMessage.getOperationType();
        // The type is stored on args before the operation is built, so the returned operation can
        // read it through getOperationType.
        args.setOperationType(mOperationType);

        UafClientOperation operation;
        switch (mOperationType) {
            case "Reg":
                operation = new Registration(args);
                break;
            case "Auth":
                operation = new Authentication(args);
                break;
            case "Dereg":
                operation = new Deregistration(args);
                break;
            default:
                throw new IllegalArgumentException("Unknown Operation");
        }

        return operation;
    }
}
