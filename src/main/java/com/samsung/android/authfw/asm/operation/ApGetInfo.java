/*
 * Runs the GetInfo command with all behaviour inherited from GetInfo; the constructor only
 * forwards its four arguments unchanged and writes a verbose creation log.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

/**
 * This {@code ApGetInfo} class handles AP specific GetInfo commands.
 */
class ApGetInfo extends GetInfo {

    private static final String TAG = "ApGetInfo";

    // constructor
    public ApGetInfo(Context context, AsmRequest request, Handler handler, String filteredVerifyingPublicKey) {
        super(context, request, handler, filteredVerifyingPublicKey);
        AsmLog.v(TAG, "ApGetInfo created");
    }

}
