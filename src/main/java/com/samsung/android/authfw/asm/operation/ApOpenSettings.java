/*
 * Runs the OpenSettings command using only behaviour inherited from OpenSettings; the constructor
 * forwards context, request, handler and key unchanged and writes a verbose creation log.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

/**
 * This {@code ApOpenSettings} class handles AP specific commands.
 */
class ApOpenSettings extends OpenSettings {

    private static final String TAG = "ApOpenSettings";

    // constructor
    public ApOpenSettings(Context context, AsmRequest request, Handler handler, String filteredVerifyingPublicKey) {
        super(context, request, handler, filteredVerifyingPublicKey);
        AsmLog.v(TAG, "ApOpenSettings created");
    }

}
