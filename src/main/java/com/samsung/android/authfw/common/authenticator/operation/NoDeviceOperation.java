/*
 * Answers every device request negatively when no authenticator operation applies: each action
 * returns 4 and each query returns false, without reading any argument.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

public final class NoDeviceOperation implements AuthenticatorDeviceOperation {

    @Override
    public int enroll(Context context, Handler handler, int status) {
        // 4 differs from the 1 that the other operations return on failure.
        return 4;
    }

    @Override
    public int identify(Context context, Handler handler, byte[] challenge, String partnerPackageName, int status) {
        return 4;
    }

    @Override
    public int cancelIdentify(Context context, int status) {
        return 4;
    }

    @Override
    public boolean isEnrolled(Context context, int status) {
        return false;
    }

    @Override
    public boolean isFeatureEnabled(Context context, int status) {
        return false;
    }
}
