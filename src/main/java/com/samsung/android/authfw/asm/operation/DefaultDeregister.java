/*
 * Deregister operation that the default factory builds for "Deregister" requests. It only logs its
 * creation; all deregistration steps come from Deregister.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class DefaultDeregister extends Deregister {
    private static final String TAG = DefaultDeregister.class.getSimpleName();

    public DefaultDeregister(Context context, AsmRequest request, Handler handler, String packageName) {
        super(context, request, handler, packageName);
        AsmLog.v(TAG, "DefaultDeregister created");
    }
}
