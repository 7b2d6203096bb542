/*
 * The contract each authenticator operation fulfils: it starts enrollment or identification and
 * reports results through the supplied Handler.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.os.Handler;

public interface AuthenticatorDeviceOperation {
    int enroll(Context context, Handler handler, int userId);
    int identify(Context context, Handler handler, byte[] challenge, String callerPkgName, int userId);
    int cancelIdentify(Context context, int userId);
    boolean isEnrolled(Context context, int userId);
    boolean isFeatureEnabled(Context context, int userId);
}
