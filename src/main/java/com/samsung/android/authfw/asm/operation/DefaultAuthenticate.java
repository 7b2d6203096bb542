/*
 * Authenticate operation that the default factory builds for "Authenticate" requests. It only logs
 * its creation and leaves every authentication step to the Authenticate base class.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class DefaultAuthenticate extends Authenticate {
    private static final String TAG = DefaultAuthenticate.class.getSimpleName();

    public DefaultAuthenticate(Context context, AsmRequest request, Handler handler, String packageName) {
        super(context, request, handler, packageName);
        AsmLog.v(TAG, "DefaultAuthenticate created");
    }
}
