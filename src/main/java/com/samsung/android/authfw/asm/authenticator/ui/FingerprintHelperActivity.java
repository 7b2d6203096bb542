/*
 * An activity that runs one fingerprint operation, chosen by the OPCODE extra: enrollment (3),
 * identification through the SDK's dialog (4) or cancellation (5). For enroll and identify it
 * looks up a result Handler in AsmManager by the "hashcode" extra and unregisters it there, so
 * each handler serves one request, and then starts the SDK call. The static listener classes turn
 * the SDK outcome into an empty message on that handler, set mHandler to null and finish the
 * activity. mHandler is the state shared between the activity and the listeners: every callback
 * that sends checks it first. The listeners reach the activity through a WeakReference, so the SDK
 * holding a listener does not keep the activity reachable.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.config.Feature;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.lang.ref.WeakReference;

public class FingerprintHelperActivity extends Activity {

    private static final String TAG = FingerprintHelperActivity.class.getSimpleName();

    /**
     * Result handler for the current request, taken from AsmManager in processEnroll or
     * processIdentify. It is set back to null after the final result message, so a later callback
     * finds it null and sends nothing.
     */
    private Handler mHandler;
    /**
     * Created in onCreate before the opcode is dispatched. processCancel sets it to null after a
     * successful cancelIdentify.
     */
    private SpassFingerprint mSpassFingerprint;

    /**
     * Both listeners are built at field initialisation with this activity, and these same
     * instances are handed to the SDK so that its callbacks come back here.
     */
    private SpassFingerprint.RegisterListener mRegisterListener = new RegisterListener(this);
    private SpassFingerprint.IdentifyListener mIdentifylistener = new IdentifyListener(this);

    /**
     * Reports an enrollment outcome. When the SDK registration flow finishes, it asks
     * hasRegisteredFinger and sends 16 if that returns true, or 19 if it returns false.
     */
    private static final class RegisterListener implements SpassFingerprint.RegisterListener {
        private final WeakReference<FingerprintHelperActivity> mOperation;

        public RegisterListener(FingerprintHelperActivity operation) {
            mOperation = new WeakReference<FingerprintHelperActivity>(operation);
        }

        @Override
        public void onFinished() {
            // The reference is empty if the activity has been collected; the outcome is then only
            // logged.
            FingerprintHelperActivity fingerprintHelperActivity = mOperation.get();
            if (fingerprintHelperActivity == null) {
                AsmLog.e(TAG, "onFinished : operation is null");
                return;
            }
            if (fingerprintHelperActivity.mHandler == null) {
                AsmLog.e(TAG, "onFinished : handler is null");
                return;
            }
            // If the SDK object was set to null, for example by processCancel, it reports 19 and
            // clears the handler but returns before finish.
            if (fingerprintHelperActivity.mSpassFingerprint == null) {
                AsmLog.e(TAG, "onFinished : FingerprintHelper is null");
                fingerprintHelperActivity.mHandler.sendEmptyMessage(19);
                fingerprintHelperActivity.mHandler = null;
                return;
            }
            if (fingerprintHelperActivity.mSpassFingerprint.hasRegisteredFinger()) {
                AsmLog.i(TAG, "[7][2][0]");
                AsmLog.i(TAG, "[7][3]");
                fingerprintHelperActivity.mHandler.sendEmptyMessage(16);
            } else {
                AsmLog.i(TAG, "[7][2][1]");
                AsmLog.i(TAG, "[7][3]");
                fingerprintHelperActivity.mHandler.sendEmptyMessage(19);
            }
            // Clearing the handler before finish means any repeated callback on this listener
            // returns at the null-handler check.
            fingerprintHelperActivity.mHandler = null;
            fingerprintHelperActivity.finish();
        }
    }

    /**
     * Relays identification progress. onReady and onStarted send the interim messages 49 and 50
     * and leave the handler set. onFinished sends one final message, clears the handler and
     * finishes.
     */
    private static final class IdentifyListener implements SpassFingerprint.IdentifyListener {
        private final WeakReference<FingerprintHelperActivity> mOperation;

        public IdentifyListener(FingerprintHelperActivity operation) {
            mOperation = new WeakReference<FingerprintHelperActivity>(operation);
        }

        @Override
        public void onFinished(int error) {
            // The status is logged before the activity lookup, so it is recorded even when the
            // activity is gone.
            AsmLog.i(TAG, "[6][2][" + error + "]");
            AsmLog.i(TAG, "[6][3]");
            FingerprintHelperActivity fingerprintHelperActivity = mOperation.get();
            if (fingerprintHelperActivity == null) {
                AsmLog.e(TAG, "onFinished : operation is null");
                return;
            }
            if (fingerprintHelperActivity.mHandler == null) {
                AsmLog.e(TAG, "onFinished : handler is null");
                return;
            }
            // Map the SDK identify status to the handler's result message
            switch (error) {
                // Statuses 0 and 100 both map to 32, and 8 and 13 both map to 35. A status not
                // listed here is logged and also maps to 35.
                case 0:
                case 100:
                    fingerprintHelperActivity.mHandler.sendEmptyMessage(32);
                    break;
                case 4:
                    fingerprintHelperActivity.mHandler.sendEmptyMessage(33);
                    break;
                case 7:
                    fingerprintHelperActivity.mHandler.sendEmptyMessage(34);
                    break;
                case 8:
                case 13:
                    fingerprintHelperActivity.mHandler.sendEmptyMessage(35);
                    break;
                case 12:
                    fingerprintHelperActivity.mHandler.sendEmptyMessage(36);
                    break;
                case 16:
                    fingerprintHelperActivity.mHandler.sendEmptyMessage(37);
                    break;
                // Status 51 depends on the same Feature.isSupportLockOut flag that makes
                // processIdentify enable setOperationDeniedEnable: 41 when that flag is on,
                // otherwise 37.
                case 51:
                    if (Feature.isSupportLockOut()) {
                        fingerprintHelperActivity.mHandler.sendEmptyMessage(41);
                    } else {
                        fingerprintHelperActivity.mHandler.sendEmptyMessage(37);
                    }
                    break;
                default:
                    AsmLog.e(TAG, "onFinished : unexpected status " + error);
                    fingerprintHelperActivity.mHandler.sendEmptyMessage(35);
                    break;
            }
            fingerprintHelperActivity.mHandler = null;
            fingerprintHelperActivity.finish();
        }

        @Override
        public void onReady() {
            FingerprintHelperActivity fingerprintHelperActivity = mOperation.get();
            if (fingerprintHelperActivity == null) {
                AsmLog.e(TAG, "onReady : operation is null");
                return;
            }
            if (fingerprintHelperActivity.mHandler == null) {
                AsmLog.e(TAG, "onReady : handler is null");
                return;
            }
            // The handler is not cleared here, so the later onFinished can still deliver the final
            // result.
            fingerprintHelperActivity.mHandler.sendEmptyMessage(49);
        }

        @Override
        public void onStarted() {
            FingerprintHelperActivity fingerprintHelperActivity = mOperation.get();
            if (fingerprintHelperActivity == null) {
                AsmLog.e(TAG, "onStarted : operation is null");
                return;
            }
            if (fingerprintHelperActivity.mHandler == null) {
                AsmLog.e(TAG, "onStarted : handler is null");
                return;
            }
            fingerprintHelperActivity.mHandler.sendEmptyMessage(50);
        }

        /**
         * Only logs; the result is delivered by onFinished.
         */
        @Override
        public void onCompleted() {
            AsmLog.v(TAG, "onCompleted");
        }
    }

    /**
     * Cancels an identification in progress. It needs both the handler and the SDK object. On
     * success it drops the SDK object, sends 35 and finishes. If cancelIdentify throws
     * IllegalStateException, nothing is sent and the activity stays open.
     */
    private void processCancel() {
        AsmLog.d(TAG, "processCancel");
        if (mHandler == null) {
            AsmLog.d(TAG, "Handler is null");
            return;
        }
        if (mSpassFingerprint == null) {
            AsmLog.d(TAG, "SpassFingerprint is null");
            return;
        }
        try {
            mSpassFingerprint.cancelIdentify();
            mSpassFingerprint = null;
            mHandler.sendEmptyMessage(35);
            finish();
        } catch (IllegalStateException e) {
            AsmLog.d(TAG, "identify is not processing");
        }
    }

    /**
     * If no handler is registered under hashCode, it returns without starting registration and
     * without finishing the activity.
     */
    private void processEnroll(int hashCode) {
        mHandler = AsmManager.getInstance().getAcitivityResultHandler(hashCode);
        if (mHandler == null) {
            AsmLog.e(TAG, "Handler is null");
            return;
        }
        // After this call the handler is held only by this activity, and the register listener
        // delivers the result to it.
        AsmManager.getInstance().unregisterAcitivityResultHandler(hashCode);
        mSpassFingerprint.registerFinger(this, mRegisterListener);
    }

    private void processIdentify(int hashCode) {
        AsmLog.v(TAG, "processIdentifyFingerprint");
        mHandler = AsmManager.getInstance().getAcitivityResultHandler(hashCode);
        if (mHandler == null) {
            AsmLog.e(TAG, "Handler is null");
            return;
        }
        // This is the same lockout flag that decides how status 51 is mapped in
        // IdentifyListener.onFinished.
        if (Feature.isSupportLockOut()) {
            mSpassFingerprint.setOperationDeniedEnable(true);
        }
        AsmManager.getInstance().unregisterAcitivityResultHandler(hashCode);
        // If startIdentifyWithDialog throws IllegalArgumentException or IllegalStateException, the
        // failure goes through the listener as status 8. The caller therefore receives 35 and the
        // activity finishes, exactly as for a failure reported by the SDK.
        try {
            mSpassFingerprint.startIdentifyWithDialog(this, mIdentifylistener, false);
        } catch (IllegalArgumentException e) {
            AsmLog.getStackTraceString(e);
            mIdentifylistener.onFinished(8);
        } catch (IllegalStateException e) {
            AsmLog.getStackTraceString(e);
            mIdentifylistener.onFinished(8);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AsmLog.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The SDK object must exist before dispatch, because processEnroll and processIdentify
        // call it directly.
        mSpassFingerprint = new SpassFingerprint(this);

        Intent intent = getIntent();
        short opcode = intent.getShortExtra("OPCODE", (short) 0);
        AsmLog.v(TAG, "opcode is " + opcode);
        switch (opcode) {
            case 3:
                processEnroll(intent.getIntExtra("hashcode", 0));
                break;
            case 4:
                processIdentify(intent.getIntExtra("hashcode", 0));
                break;
            case 5:
                processCancel();
                finish();
                break;
            default:
                AsmLog.e(TAG, "OP Code is null");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        AsmLog.v(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AsmLog.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        AsmLog.v(TAG, "onPostResume");
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        AsmLog.v(TAG, "onResume");
        super.onResume();
    }
}
