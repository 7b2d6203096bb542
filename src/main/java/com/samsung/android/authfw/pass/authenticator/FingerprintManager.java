package com.samsung.android.authfw.pass.authenticator;

import android.content.Intent;
import android.os.Binder;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFingerprintManager;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.permission.PartnerManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pass authenticator that identifies the user by fingerprint, for partners, the way
 * IntelligentScanManager does by face: one shared instance, at most one identify at a time, each
 * outcome sent as an intent tagged with an OPERATION code.
 */
public class FingerprintManager extends IAuthenticator.Stub {
    private static final String TAG = FingerprintManager.class.getSimpleName();
    private static final String OPERATION = "OPERATION";
    private static final String ERROR_CODE = "ERROR_CODE";
    private static final String ERROR_STRING = "ERROR_STRING";
    private static final String HELP_CODE = "HELP_CODE";
    private static final String HELP_STRING = "HELP_STRING";
    private static final String SENSOR_TYPE = "SENSOR_TYPE";
    private static final String SENSOR_POSITION = "SENSOR_POSITION";
    private static final String SENSOR_AREA = "SENSOR_AREA";
    private static final int sOp_Success = 0;
    private static final int sOp_Error = 1;
    private static final int sOp_Help = 2;
    private static final int sOp_Fail = 3;

    private static FingerprintManager INSTANCE = null;

    private BioFingerprintManager bioFingerprintManager;
    private CancellationSignal mAuthCancellationSignal;
    private final AtomicBoolean mOnIdentify = new AtomicBoolean(false);

    private FingerprintManager() {
    }

    public static synchronized FingerprintManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FingerprintManager();
        }
        return INSTANCE;
    }

    private BioFingerprintManager getBioFingerprintManager() {
        if (bioFingerprintManager == null) {
            bioFingerprintManager = PassInjection.getBiometricsManager()
                    .createBioFingerprintManager(PassInjection.getAppContext());
        }
        return bioFingerprintManager;
    }

    private synchronized void completeIdentify() {
        mOnIdentify.set(false);
        mAuthCancellationSignal = null;
    }

    private void sendResult(Intent result, IIdentifyListener listener) {
        try {
            listener.onIdentifyResult(result);
        } catch (android.os.RemoteException e) {
            PSLog.e(TAG, "RemoteException : " + e.getMessage());
        }
    }

    private void sendFail(IIdentifyListener listener) {
        sendResult(new Intent().putExtra(OPERATION, sOp_Fail), listener);
    }

    @Override
    public synchronized boolean cancelIdentify() {
        if (mOnIdentify.get()) {
            mAuthCancellationSignal.cancel();
            return true;
        }
        return false;
    }

    /** The sensor's type, position and area on the display. */
    @Override
    public Intent getCharacteristics() {
        if (!isSupported()) {
            return null;
        }
        BioFingerprintManager.Characteristics characteristics = getBioFingerprintManager().getCharacteristics();
        return new Intent()
                .putExtra(SENSOR_TYPE, characteristics.getSensorType())
                .putExtra(SENSOR_POSITION, characteristics.getSensorPosition())
                .putExtra(SENSOR_AREA, characteristics.getSensorAreaInDisplay());
    }

    /** Supported, "Fingerprint" enabled in Pass, and at least one fingerprint enrolled. */
    @Override
    public boolean isEnabled() {
        return isSupported()
                && PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList().contains("Fingerprint")
                && getBioFingerprintManager().hasEnrolledFingerprints();
    }

    @Override
    public boolean isSupported() {
        return Feature.isSupportFingerprint()
                && PassAuthenticatorManager.getInstance().getSupportedAuthenticatorList().contains("Fingerprint");
    }

    /**
     * Calls from a non-partner uid return without touching the listener; every other rejection
     * sends a fail result.
     */
    @Override
    public void startIdentify(Intent identifyIntent, IIdentifyListener listener) {
        if (!PartnerManager.isValidPartner(Binder.getCallingUid())) {
            PSLog.w(TAG, "Identify denied");
            return;
        }
        if (!isEnabled() || mOnIdentify.get()) {
            PSLog.w(TAG, "Not enabled or already started");
            sendFail(listener);
            return;
        }
        final CancellationSignal cancellationSignal;
        synchronized (this) {
            if (mOnIdentify.get()) {
                cancellationSignal = null;
            } else {
                mOnIdentify.set(true);
                mAuthCancellationSignal = new CancellationSignal();
                cancellationSignal = mAuthCancellationSignal;
            }
        }
        if (cancellationSignal == null) {
            PSLog.w(TAG, "Not enabled or already started");
            sendFail(listener);
            return;
        }
        getBioFingerprintManager().authenticate(cancellationSignal, new FingerprintCallback(listener), false);
    }

    private final class FingerprintCallback implements BioFingerprintManager.AuthenticationCallback {
        private final IIdentifyListener mListener;

        FingerprintCallback(IIdentifyListener listener) {
            mListener = listener;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            sendResult(new Intent().putExtra(OPERATION, sOp_Error).putExtra(ERROR_CODE, errorCode)
                    .putExtra(ERROR_STRING, TextUtils.isEmpty(errString) ? "" : errString.toString()), mListener);
            completeIdentify();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            sendResult(new Intent().putExtra(OPERATION, sOp_Help).putExtra(HELP_CODE, helpCode)
                    .putExtra(HELP_STRING, TextUtils.isEmpty(helpString) ? "" : helpString.toString()), mListener);
        }

        @Override
        public void onAuthenticationSucceeded() {
            sendResult(new Intent().putExtra(OPERATION, sOp_Success), mListener);
            completeIdentify();
        }

        @Override
        public void onAuthenticationFailed() {
            sendFail(mListener);
        }
    }
}
