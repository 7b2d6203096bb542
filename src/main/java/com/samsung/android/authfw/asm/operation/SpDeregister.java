/*
 * Deregister variant that the factory creates for "Deregister" requests; it only adds a creation
 * log line, so all behaviour comes from Deregister.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class SpDeregister extends Deregister {
    private static final String TAG = SpDeregister.class.getSimpleName();

    public SpDeregister(Context context, AsmRequest request, Handler resultHandler, String callerPackageName) {
        super(context, request, resultHandler, callerPackageName);
        AsmLog.v(TAG, "SpDeregister created");
    }
}
