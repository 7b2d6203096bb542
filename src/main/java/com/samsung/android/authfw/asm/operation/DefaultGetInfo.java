/*
 * GetInfo operation that the default factory builds for "GetInfo" requests. It only logs its
 * creation, and the report itself comes from GetInfo.run.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class DefaultGetInfo extends GetInfo {
    private static final String TAG = DefaultGetInfo.class.getSimpleName();

    public DefaultGetInfo(Context context, AsmRequest request, Handler handler, String packageName) {
        super(context, request, handler, packageName);
        AsmLog.v(TAG, "DefaultGetInfo created");
    }
}
