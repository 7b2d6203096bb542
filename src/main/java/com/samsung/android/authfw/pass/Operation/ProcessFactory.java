/*
 * Handles a JSON request string: it parses it into an Operation, looks up the permission level of
 * its operation code and enforces that level, then dispatches on the same code. The level check
 * comes first, so a code that passes it can still fail with IllegalStateException when no dispatch
 * case handles it. The only handled code starts a RequestFidoTokenOperation and returns null, with
 * results going through cb.
 */
package com.samsung.android.authfw.pass.Operation;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.process.RequestFidoTokenOperation;
import com.samsung.android.authfw.pass.common.message.process.Operation;
import com.samsung.android.authfw.pass.common.message.type.OperationCode;
import com.samsung.android.authfw.pass.permission.LicenseHelper;
import com.samsung.android.b.c;

public class ProcessFactory {
    private static final String TAG = ProcessFactory.class.getSimpleName();

    /**
     * Checked against the pid and uid passed in when the level is manage.
     */
    private static final String PERMISSION_REQUEST_MANAGE_PASS_SERVICE = "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE";

    public ProcessFactory() {
        PSLog.v(TAG, "ProcessFactory created");
    }

    public String processingOperation(Context context, int caller, int pid, String inputParam, c cb) {
        PSLog.v(TAG, "processingOperation()");
        Operation operation = Operation.fromJson(inputParam);
        String operationCode;
        PSLog.v(TAG, String.valueOf(operation));

        operationCode = operation.getOperationCode();

        // The normal level only logs, the use level checks the caller's license, and an unknown
        // level throws IllegalStateException.
        switch (OperationCode.getPermissionLevel(operationCode)) {
            case "normal_permission":
                PSLog.v(TAG, "PERMISSION_NORMAL");
                PSLog.v(TAG, "normal_permission");
                break;
            case "use_permission":
                PSLog.v(TAG, "PERMISSION_USE");
                PSLog.v(TAG, "use_permission");
                LicenseHelper.checkLicense(context, "use_pass", caller);
                break;
            case "manage_permission":
                PSLog.v(TAG, "PERMISSION_MANAGE");
                PSLog.v(TAG, "manage_permission");
                // checkPermission tests the given pid and uid; the empty branch lets a granted
                // caller fall through to dispatch, and any other result throws SecurityException.
                if (context.checkPermission(PERMISSION_REQUEST_MANAGE_PASS_SERVICE, pid, caller)
                        == PackageManager.PERMISSION_GRANTED)
                    ;
                else
                    throw new SecurityException("Not grant");
                break;
            default:
                throw new IllegalStateException("Not supported operation type");
        }

        switch (operationCode) {
            case "operation_fido_get_fido_token":
                PSLog.v(TAG, "OP_FIDO_GET_TOKEN");
                RequestFidoTokenOperation rfto = new RequestFidoTokenOperation(context, operation.getAppId(),
                        operation.getPkgName(), cb);
                rfto.execute();
                // Returns null right after execute(); the token result goes through cb.
                return null;
            default:
                throw new IllegalStateException("Not supported operation type");
        }
    }
}
