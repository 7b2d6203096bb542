/*
 * Runs the GetRegistrations command entirely through the inherited GetRegistrations behaviour; its
 * only addition is a constructor that passes the four arguments straight through and logs creation
 * at verbose level.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

/**
 * This {@code ApGetRegistrations} class handles AP specific GetRegistrations commands.
 */
class ApGetRegistrations extends GetRegistrations {

    private static final String TAG = "ApGetRegistrations";

    // constructor
    public ApGetRegistrations(Context context, AsmRequest request, Handler handler,
                              String filteredVerifyingPublicKey) {
        super(context, request, handler, filteredVerifyingPublicKey);
        AsmLog.v(TAG, "ApGetRegistrations created");
    }

}
