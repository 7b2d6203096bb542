/*
 * Parses a JSON ASM request and picks the Ap-prefixed operation class that matches its
 * requestType. The context, the parsed request, the handler and the caller package are passed to
 * that operation unchanged. Any type outside the six listed throws UnsupportedOperationException,
 * whereas the default factory returns null in that case.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

/**
 * 이 클래스에서 {@link AsmOperation} 객체를 생성하여 Return한다.
 *
 * @see UafAsmOperation
 */
class ApUafAsmOperationFactory implements UafAsmOperationFactory {
    private static final String TAG = ApUafAsmOperationFactory.class.getSimpleName();

    public ApUafAsmOperationFactory() {
        AsmLog.v(TAG, "ApUafAsmOperationFactory created");
    }

    @Override
    public AsmOperation createAsmOperation(Context context, String message, Handler handler, String callerPackageName) {
        AsmOperation operation;

        // The message is parsed once here, and the operation receives the parsed request object
        // rather than the JSON text.
        AsmRequest request = AsmRequest.fromJson(message);
        String requestType = request.getRequestType();
        // Matching is on the exact, case-sensitive type string; a null type makes the string
        // switch throw NullPointerException.
        switch (requestType) {
            case "Register":
                operation = new ApRegister(context, request, handler, callerPackageName);
                break;
            case "Authenticate":
                operation = new ApAuthenticate(context, request, handler, callerPackageName);
                break;
            case "Deregister":
                operation = new ApDeregister(context, request, handler, callerPackageName);
                break;
            case "GetRegistrations":
                operation = new ApGetRegistrations(context, request, handler, callerPackageName);
                break;
            case "GetInfo":
                operation = new ApGetInfo(context, request, handler, callerPackageName);
                break;
            case "OpenSettings":
                operation = new ApOpenSettings(context, request, handler, callerPackageName);
                break;
            default:
                // No operation is created for an unknown type, so callers must be ready for this
                // exception.
                throw new UnsupportedOperationException();
        }

        return operation;
    }
}
