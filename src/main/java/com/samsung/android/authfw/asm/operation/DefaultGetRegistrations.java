/*
 * GetRegistrations operation that the default factory builds for "GetRegistrations" requests. It
 * only logs its creation and leaves all listing behaviour to the GetRegistrations base class.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;

class DefaultGetRegistrations extends GetRegistrations {
    private static final String TAG = DefaultGetRegistrations.class.getSimpleName();

    public DefaultGetRegistrations(Context context, AsmRequest request, Handler handler, String packageName) {
        super(context, request, handler, packageName);
        AsmLog.v(TAG, "DefaultGetRegistrations created");
    }
}
