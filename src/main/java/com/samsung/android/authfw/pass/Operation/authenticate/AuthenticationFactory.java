/*
 * Turns an opcode and a JSON argument string into a running operation, for opcodes 4098 and 4099
 * only. The JSON is first read as a new transaction. If that parse fails, it is read as
 * authentication arguments that carry wrapped data, and the arguments stored earlier under the
 * request code are taken out of AuthenticateManager and resumed. The opcode then picks the
 * pre-authenticate or authenticate operation, which is started.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.args.SimpleLogInAuthArgs;
import com.samsung.android.authfw.pass.common.args.SimpleLogInTransactionArgs;
import com.samsung.android.authfw.pass.logger.PSLog;

/**
 * Static only; the constructor throws, so not even reflection can create an instance.
 */
class AuthenticationFactory {
    private static final String TAG = AuthenticationFactory.class.getSimpleName();

    private AuthenticationFactory() {
        throw new AssertionError();
    }

    /**
     * Exceptions from the second parse, from a missing stored entry or from an unsupported opcode
     * propagate to AuthenticateManager.startAuthenticate, which reports 255.
     */
    private static void ciOperation(int userId, int opcode, String operationArgs, int requestCode, IOperationAuthListener listener) {

        Context context = PassInjection.getAppContext();

        OperationArgs args;

        try {
            PSLog.v(TAG, "make authenticateArgs");
            SimpleLogInTransactionArgs transactionArgs = SimpleLogInTransactionArgs.fromJson(operationArgs);
            // A new transaction starts with a pre-verification type of "None".
            args = new MaciOperationArgs(requestCode, transactionArgs);
            ((MaciOperationArgs) args).setPreUserVerificationType("None");
        } catch (Exception e) {
            // Not a new transaction: resume the stored arguments with the wrapped data
            PSLog.v(TAG, "make fail & load authenticateArgs");
            SimpleLogInAuthArgs authArgs = SimpleLogInAuthArgs.fromJson(operationArgs);
            byte[] wrappedData = authArgs.getWrappedData();
            // The entry is removed from the manager's map here and is not put back by this class.
            args = getOperationArgs(requestCode, wrappedData);
        }

        Operation instance;
        // 4098 creates the pre-authenticate operation and 4099 the authenticate operation. Both
        // cast the arguments, so a stored entry that is not a MaciOperationArgs causes a
        // ClassCastException.
        switch (opcode) {
            case 4098:
                instance = new MaciPreAuthenticate(context, userId, requestCode, (MaciOperationArgs) args, listener);
                break;
            case 4099:
                instance = new MaciAuthenticate(context, userId, requestCode, (MaciOperationArgs) args, listener);
                break;
            default:
                throw new IllegalArgumentException("Not supported operation");
        }

        instance.start();

    }

    /**
     * Removes the entry for requestCode, fails the check when there is none, and attaches the
     * newly supplied wrapped data before returning it.
     */
    private static OperationArgs getOperationArgs(int requestCode, byte[] wrappedData) {
        OperationArgs operationArgs = AuthenticateManager.getInstance().removeOperationArgs(requestCode);
        Checks.checkArgument("operationArgs is null", operationArgs != null);

        operationArgs.setWrappedData(wrappedData);
        return operationArgs;
    }

    /**
     * Rejects unknown opcodes before any JSON is parsed. The wrappedData argument is not passed
     * on; resumed transactions get theirs from the JSON instead.
     */
    public static void start(int userId, int opcode, String operationArgs, int requestCode, IOperationAuthListener listener, byte[] wrappedData) {
        switch (opcode) {
            case 4098:
            case 4099:
                ciOperation(userId, opcode, operationArgs, requestCode, listener);
                return;
            default:
                throw new IllegalArgumentException("Not supported operation");
        }
    }
}
