/*
 * Contract for a biometric back end: check support and enrollment, then start enrollment,
 * identification or cancellation, each reporting an int status.
 */
package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;
import android.os.Handler;

public interface AuthenticatorDeviceOperation {

    public boolean isFeatureEnabled(Context context);

    public boolean isEnrolled(Context context);

    public int enroll(Context context, Handler handler);

    public int identify(Context context, Handler handler, byte[] challengeHash);

    public int cancelIdentify(Context context);


}
