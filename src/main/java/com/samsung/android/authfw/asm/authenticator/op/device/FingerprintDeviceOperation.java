/*
 * Runs fingerprint enrollment and identification through a helper activity, once the Pass SDK
 * reports the fingerprint feature and, for identify, a registered finger. Each public method
 * except cancelIdentify first calls initialize, which builds the SDK objects and keeps them after
 * the first success. Outcomes reach the caller through the handler registered with AsmManager; the
 * int result only says whether the activity was launched (0) or not (1).
 */
package com.samsung.android.authfw.asm.authenticator.op.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.asm.authenticator.ui.FingerprintHelperActivity;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

public final class FingerprintDeviceOperation implements AuthenticatorDeviceOperation {
    private static final String TAG = FingerprintDeviceOperation.class.getSimpleName();

    private Context mContext;
    private Spass mSpass;
    private SpassFingerprint mSpassFingerprint;
    private boolean mIsInitialized;

    public FingerprintDeviceOperation(Context context) {
        mContext = context;
    }

    /**
     * Creates fresh Spass and SpassFingerprint objects on every attempt until one succeeds. A
     * failed initialize leaves mIsInitialized false, so the next public call retries and replaces
     * both fields.
     */
    private boolean initialize() {
        boolean result = true;

        if (!mIsInitialized) {

            // The SpassFingerprint is built before Spass.initialize runs, so the field is set even
            // when initialization then fails.
            mSpass = new Spass();
            mSpassFingerprint = new SpassFingerprint(mContext);

            try {
                mSpass.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                e.printStackTrace();
                return false;
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                return false;
            }
            mIsInitialized = true;
        }
        return result;
    }

    @Override
    public boolean isFeatureEnabled(Context context) {
        boolean result = true;

        if (!initialize()) {
            return false;
        }

        // Feature support is asked of the SDK here, not of a static configuration flag.
        result = mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
        return result;
    }

    @Override
    public boolean isEnrolled(Context context) {
        boolean result = true;

        if (!initialize()) {
            return false;
        }

        result = mSpassFingerprint.hasRegisteredFinger();
        return result;
    }

    /**
     * Returns 1 alike for failed initialization, an unsupported device or an existing finger; only
     * the launch with opcode 3 returns 0. The handler must be non-null on that path, because its
     * hash code is read.
     */
    @Override
    public int enroll(Context context, Handler handler) {
        int result;

        if (initialize()) {
            if (!mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                AsmLog.e(TAG, "FingerprintHelper Service is not supported in the device");
                result = 1;
            }
            else if(mSpassFingerprint.hasRegisteredFinger()){
                AsmLog.e(TAG, "FingerprintHelper was already enrolled");
                result = 1;
            }
            else{

                AsmLog.i(TAG, "[7][1]");

                // Register ActivityResult Handler
                AsmManager.getInstance().registerAcitivityResultHandler(handler);

                //Start fingerprint register used activity
                Intent intent = new Intent(context, FingerprintHelperActivity.class);
                intent.putExtra("OPCODE", (short) 3);
                //Pass handler object to activity using hashcode.
                intent.putExtra("hashcode", handler.hashCode());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // flag set for task related activity.
                context.startActivity(intent);
                result = 0;
            }
        }
        else{
            result = 1;
        }
        return result;
    }

    /**
     * The challenge hash is not used. Identification runs in the helper activity under opcode 4,
     * and a non-null handler is needed once the checks pass.
     */
    @Override
    public int identify(Context context, Handler handler, byte[] challengeHash) {
        int result;

        if (initialize()) {
            if (!mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                AsmLog.e(TAG, "FingerprintHelper Service is not supported in the device");
                result = 1;
            }
            else if(!mSpassFingerprint.hasRegisteredFinger()){
                AsmLog.e(TAG, "No FingerprintHelper enrolled");
                result = 1;
            }
            else{
                AsmLog.i(TAG, "[6][1]");

                // Register ActivityResult Handler
                AsmManager.getInstance().registerAcitivityResultHandler(handler);

                Intent intent = new Intent(context, FingerprintHelperActivity.class);
                intent.putExtra("OPCODE", (short) 4);
                intent.putExtra("hashcode", handler.hashCode());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // flag set for task related activity.
                context.startActivity(intent);

                result = 0;
            }
        }
        else{
            result = 1;
        }

        return result;
    }

    /**
     * Sends opcode 5 to the helper activity without initializing or checking for a pending
     * identify, and always reports 0.
     */
    @Override
    public int cancelIdentify(Context context) {
        AsmLog.d(TAG, "cancel identify");
        Intent intent = new Intent(context, FingerprintHelperActivity.class);
        intent.putExtra("OPCODE", (short) 5);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // flag set for task related activity.
        context.startActivity(intent);

        return 0;
    }
}
