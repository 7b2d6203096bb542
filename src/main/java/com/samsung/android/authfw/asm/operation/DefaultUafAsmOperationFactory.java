/*
 * Parses a JSON ASM request and maps its requestType to one of the six Default operations, passing
 * the context, request, handler and package name through. Unlike the Ap factory, an unrecognised
 * type does not throw: the method returns null, so callers must check the result before running
 * it.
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
class DefaultUafAsmOperationFactory implements UafAsmOperationFactory {
    private static final String TAG = DefaultUafAsmOperationFactory.class.getSimpleName();

    public DefaultUafAsmOperationFactory() {
        AsmLog.v(TAG, "DefaultUafAsmOperationFactory created");
    }

    @Override
    public AsmOperation createAsmOperation(Context context, String message, Handler handler, String packageName) {
        // Starting from null lets the default branch simply break and return null.
        AsmOperation operation = null;

        AsmRequest request = AsmRequest.fromJson(message);
        String requestType = request.getRequestType();
        // A null requestType makes the string switch throw NullPointerException before any branch
        // is reached.
        switch (requestType) {
            case "Register":
                operation = new DefaultRegister(context, request, handler, packageName);
                break;

            case "Authenticate":
                operation = new DefaultAuthenticate(context, request, handler, packageName);
                break;

            case "Deregister":
                operation = new DefaultDeregister(context, request, handler, packageName);
                break;

            case "GetRegistrations":
                operation = new DefaultGetRegistrations(context, request, handler, packageName);
                break;

            case "GetInfo":
                operation = new DefaultGetInfo(context, request, handler, packageName);
                break;

            case "OpenSettings":
                operation = new DefaultOpenSettings(context, request, handler, packageName);
                break;

            default:
                break;
        }

        return operation;
    }
}
