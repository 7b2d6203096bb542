/*
 * Parses a JSON ASM request and maps its request type to the matching Sp operation class. Each
 * operation gets the same context, parsed request, result handler and caller package. Six request
 * types are recognised, and any other type throws UnsupportedOperationException. A recognised type
 * always yields a newly constructed operation, which is returned without being run.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class SpUafAsmOperationFactory implements UafAsmOperationFactory{
    private static final String TAG = SpUafAsmOperationFactory.class.getSimpleName();

    public SpUafAsmOperationFactory() {
        AsmLog.v(TAG, "SpUafAsmOperationFactory created");
    }

    @Override
    public AsmOperation createAsmOperation(final Context context, final String message, final Handler resultHandler, String callerPackageName) {
        final AsmRequest request = AsmRequest.fromJson(message);

        UafAsmOperation ret = null;
        // A null request type makes the String switch throw NullPointerException.
        switch (request.getRequestType()) {
            case "Deregister": {
                ret = new SpDeregister(context, request, resultHandler, callerPackageName);
                break;
            }
            case "Register": {
                ret = new SpRegister(context, request, resultHandler, callerPackageName);
                break;
            }
            case "GetInfo": {
                ret = new SpGetInfo(context, request, resultHandler, callerPackageName);
                break;
            }
            case "Authenticate": {
                ret = new SpAuthenticate(context, request, resultHandler, callerPackageName);
                break;
            }
            case "OpenSettings": {
                ret = new SpOpenSettings(context, request, resultHandler, callerPackageName);
                break;
            }
            case "GetRegistrations": {
                ret = new SpGetRegistrations(context, request, resultHandler, callerPackageName);
                break;
            }
            default:
                throw new UnsupportedOperationException();
        }
        return ret;
    }
}
