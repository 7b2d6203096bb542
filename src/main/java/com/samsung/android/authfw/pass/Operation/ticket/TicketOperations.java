/*
 * Factory that turns a raw ticket request into a TicketOperation. buildTicketOperationArgs parses
 * the psra JSON into TicketServiceRequestArgs, copies its app and service fields, and adds the
 * listener and the caller's certificate hash before building TicketOperationArgs. createOperation
 * then picks the operation class from the op code.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.common.args.TicketServiceRequestArgs;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.pass.PassCallback;

import java.util.concurrent.ExecutorService;

final class TicketOperations {

    private static final String TAG = TicketOperations.class.getSimpleName();

    private static TicketOperationArgs buildTicketOperationArgs(Context context, ExecutorService threadPool,
                                                         int callingUid, int opCode, PassCallback listener,
                                                         String psra) {
        TicketOperationArgs args;

        TicketServiceRequestArgs tsra;
        // A parse failure is only logged; the args are still built, just without appId, appVer,
        // svcUserId and svcEventId.
        try {
            tsra = TicketServiceRequestArgs.fromJson(psra);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "getting tsra failed");
            tsra = null;
        }

        TicketOperationArgs.Builder builder = TicketOperationArgs
                .newBuilder(context, threadPool, callingUid, opCode);
        if (tsra != null) {
            builder.setAppId(tsra.getAppId()).setAppVer(tsra.getAppVer()).setSvcUserId(tsra.getSvcUserId())
                            .setSvcEventId(tsra.getSvcEventId());
        }
        if (listener != null) {
            builder.setServiceListener(listener);
        }
        // getPackagesForUid returns null for a uid with no packages, and then callerId stays null.
        // When several packages share the uid, only the first one's certificate hash is used.
        String[] packages = context.getPackageManager().getPackagesForUid(callingUid);
        if (packages != null) {
            String callerId = PackageVerifier.getAppCertificationHash(packages[0]);
            builder.setCallerId(callerId);
        }
        args = builder.build();
        return args;
    }

    public static TicketOperation createOperation(Context context, ExecutorService threadPool, int callingUid,
                                                 int opCode, PassCallback listener, String psra) {

        TicketUafOperation operation;
        TicketOperationArgs args;

        PSLog.v(TAG, "createOperation : " + OpCode.stringValueOf(opCode));

        // Validation failures from build() are logged with their detail and rethrown with a
        // generic message, so the caller never sees which field was missing.
        try {
            args = buildTicketOperationArgs(context, threadPool, callingUid, opCode, listener, psra);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "buildTicketOperationArgs failed : " + e.getMessage());
            throw new IllegalArgumentException("invalid argument");
        }

        // 70: ticket register, 72: ticket deregister, 71: ticket authenticate
        switch (opCode) {
            case 70:
                operation = new TicketRegister(args);
                break;
            case 72:
                operation = new TicketDeregister(args);
                break;
            case 71:
                operation = new TicketAuthenticate(args);
                break;
            // Any other code, for example 73, throws here. The args, including the package lookup,
            // have already been built by this point.
            default:
                throw new UnsupportedOperationException("unsupported operation code");
        }
        return operation;
    }

}
