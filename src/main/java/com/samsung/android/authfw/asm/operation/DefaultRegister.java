/*
 * Register operation that the default factory builds for "Register" requests. It only logs its
 * creation and inherits all registration behaviour from Register unchanged.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class DefaultRegister extends Register {
    private static final String TAG = DefaultRegister.class.getSimpleName();

    public DefaultRegister(Context context, AsmRequest request, Handler handler, String packageName) {
        super(context, request, handler, packageName);
        AsmLog.v(TAG, "DefaultRegister created");
    }
}
