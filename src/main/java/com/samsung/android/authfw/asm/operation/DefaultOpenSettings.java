/*
 * OpenSettings operation that the default factory builds for "OpenSettings" requests. It only logs
 * its creation; the work itself comes from the OpenSettings base class.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class DefaultOpenSettings extends OpenSettings {
    private static final String TAG = DefaultOpenSettings.class.getSimpleName();

    public DefaultOpenSettings(Context context, AsmRequest request, Handler handler, String packageName) {
        super(context, request, handler, packageName);
        AsmLog.v(TAG, "DefaultOpenSettings created");
    }
}
