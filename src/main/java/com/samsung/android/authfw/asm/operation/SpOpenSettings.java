/*
 * OpenSettings variant that the factory creates for "OpenSettings" requests; it only adds a
 * creation log line, so all behaviour comes from OpenSettings.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class SpOpenSettings extends OpenSettings {
    private static final String TAG = SpOpenSettings.class.getSimpleName();

    public SpOpenSettings(Context context, AsmRequest request, Handler resultHandler, String callerPackageName) {
        super(context, request, resultHandler, callerPackageName);
        AsmLog.v(TAG, "SpOpenSettings created");
    }
}
