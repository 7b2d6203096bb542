/*
 * Listens for broadcasts that report biometric enrollments being added or reset. When the device
 * supports linking biometrics to keys, it asks the ASM manager singleton to clean up key handles
 * linked to the matching biometric. Each action becomes a numeric authenticator type code. The
 * ADDED and RESET actions of one modality share a code, so either one triggers the same cleanup.
 */
package com.samsung.android.authfw.asm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.Feature;

/// Broadcast receiver to notice to biometric changes
public class BiometricMonitorReceiver extends BroadcastReceiver {

    private static final String TAG = BiometricMonitorReceiver.class.getSimpleName();

    private static final String ACTION_FINGERPRINT_ADDED =
            "com.samsung.android.intent.action.FINGERPRINT_ADDED";
    private static final String ACTION_FINGERPRINT_RESET =
            "com.samsung.android.intent.action.FINGERPRINT_RESET";
    private static final String ACTION_FACE_ADDED =
            "com.samsung.android.bio.face.intent.action.FACE_ADDED";
    private static final String ACTION_FACE_RESET =
            "com.samsung.android.bio.face.intent.action.FACE_RESET";
    private static final String ACTION_IRIS_ADDED =
            "com.samsung.android.intent.action.IRIS_ADDED";
    private static final String ACTION_IRIS_RESET =
            "com.samsung.android.intent.action.IRIS_RESET";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        CommonLog.v(TAG, "BMR onReceive() : " + action);

        // A broadcast without an action cannot be mapped, so it is dropped before the feature
        // check.
        if (action == null) {
            CommonLog.v(TAG, "action is null");
            return;
        }

        // When the key link feature is off, no action, not even a known one, triggers cleanup.
        if (!Feature.isSupportBiometricKeyLink()) {
            CommonLog.v(TAG, "link b/w biometric and key is not supported");
            return;
        }

        CommonLog.v(TAG, "BMR onReceive() s : " + action);

        int authenticatorType;
        switch (action) {
            case ACTION_FINGERPRINT_ADDED:
            case ACTION_FINGERPRINT_RESET:
                authenticatorType = 2;
                break;
            case ACTION_FACE_ADDED:
            case ACTION_FACE_RESET:
                authenticatorType = 16;
                break;
            case ACTION_IRIS_ADDED:
            case ACTION_IRIS_RESET:
                authenticatorType = 64;
                break;
            default:
                CommonLog.v(TAG, "Not handled action : " + action);
                // -1 is a sentinel that no case assigns, used below to skip cleanup for unknown
                // actions.
                authenticatorType = -1;
                break;
        }

        if (authenticatorType != -1) {
            // The cleanup call is made directly from onReceive with the receiver's context and the
            // chosen code.
            AsmManager.getInstance()
                    .cleanUpBiometricLinkedKeyHandles(context, authenticatorType);
        }

        CommonLog.v(TAG, "BMR onReceive() e : " + action);
    }
}
