/*
 * Listens for fingerprint, iris and face enrollment broadcasts (added or reset). When the device
 * supports linking biometrics to keys, it maps the action to an int type flag and asks the
 * AsmManager singleton to clean up the key handles linked to that type. Unknown actions are logged
 * and ignored.
 */
package com.samsung.android.authfw.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.Feature;

public class BiometricMonitorReceiver extends BroadcastReceiver {
    private static final String TAG = BiometricMonitorReceiver.class.getSimpleName();

    private static final String ACTION_FINGERPRINT_ADDED = "com.samsung.android.intent.action.FINGERPRINT_ADDED";
    private static final String ACTION_FINGERPRINT_RESET = "com.samsung.android.intent.action.FINGERPRINT_RESET";
    private static final String ACTION_FACE_ADDED = "com.samsung.android.bio.face.intent.action.FACE_ADDED";
    private static final String ACTION_FACE_RESET = "com.samsung.android.bio.face.intent.action.FACE_RESET";
    private static final String ACTION_IRIS_ADDED = "com.samsung.android.intent.action.IRIS_ADDED";
    private static final String ACTION_IRIS_RESET = "com.samsung.android.intent.action.IRIS_RESET";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CommonLog.v(TAG, "BMR onReceive() : " + action);

        // This check must run before the switch, because switching on a null String throws
        // NullPointerException.
        if (action == null) {
            CommonLog.v(TAG, "action is null");
            return;
        }

        // Without the biometric-key link feature there are no linked key handles, so every action
        // is ignored after logging.
        if (!Feature.isSupportBiometricKeyLink()) {
            CommonLog.v(TAG, "link b/w biometric and key is not supported");
            return;
        }

        CommonLog.v(TAG, "BMR onReceive() s : " + action);
        // Biometric type flag passed to the key handle cleanup; -1 means not handled
        int biometricType;
        // Both the added and the reset action of one modality give the same flag; for example
        // FINGERPRINT_RESET gives 2, the same value as FINGERPRINT_ADDED.
        switch (action) {
            case ACTION_FINGERPRINT_ADDED:
            case ACTION_FINGERPRINT_RESET:
                biometricType = 2;
                break;
            case ACTION_IRIS_ADDED:
            case ACTION_IRIS_RESET:
                biometricType = 64;
                break;
            case ACTION_FACE_ADDED:
            case ACTION_FACE_RESET:
                biometricType = 16;
                break;
            default:
                CommonLog.v(TAG, "Not handled action : " + action);
                biometricType = -1;
                break;
        }

        // Only recognised actions reach the cleanup; the default branch only logs.
        if (biometricType != -1) {
            AsmManager.getInstance().cleanUpBiometricLinkedKeyHandles(context, biometricType);
        }

        CommonLog.v(TAG, "BMR onReceive() e : " + action);
    }
}
