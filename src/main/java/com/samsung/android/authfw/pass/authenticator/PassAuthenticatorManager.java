/*
 * Singleton entry point for pass authenticator state. List, enable, register and preference calls
 * go to a PassAuthenticators instance, and usage counts go to a PassAuthenticatorCounter.
 * getBiometricPromptType chooses a biometric prompt type from a secure setting and the enrollment
 * state. Counts can be exchanged either as a Map or as an Intent with one extra per pass
 * authenticator name. reset swaps in a fresh instance, so later getInstance calls see new
 * delegates and an empty count cache, while references obtained earlier keep the old object.
 */
package com.samsung.android.authfw.pass.authenticator;

import util.KeyUtil;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.common.platform.SystemProperties;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFaceManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFingerprintManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIrisManager;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class to control the Pass authenticators using all of authenticator's individual manager.
 */
public class PassAuthenticatorManager {
    private final PassAuthenticators mPassAuthenticators = new PassAuthenticators();
    private final PassAuthenticatorCounter mPassAuthenticatorCounter = new PassAuthenticatorCounter();

    private static PassAuthenticatorManager INSTANCE = null;

    private PassAuthenticatorManager() {

    }

    public static synchronized PassAuthenticatorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PassAuthenticatorManager();
        }
        return INSTANCE;
    }

    public static synchronized void reset() {
        PSLog.w(TAG, "reset");
        INSTANCE = new PassAuthenticatorManager();
    }

    /**
     * Only names in the supported list are changed; any other name is logged and yields false
     * without touching state.
     */
    public boolean deregister(final String authenticator) {
        if (mPassAuthenticators.getSupportedAuthenticatorList().contains(authenticator)) {
            mPassAuthenticators.setRegister(authenticator, false);
            return true;
        }

        KeyUtil.logConcatenated("Not Supported Authenticator [", authenticator, "]", TAG);
        return false;
    }

    public boolean enable(final String authenticator, boolean isChecked) {
        // Accepts only names from the FIDO authenticator list, checked before the change is
        // applied; reaching the end always returns true.
        Checks.checkArgument("Not Supported Authenticator [" + authenticator + "]", AuthenticatorType.getFidoAuthenticator().contains(authenticator));

        mPassAuthenticators.setEnable(authenticator, isChecked);
        return true;
    }

    public int getBiometricPromptType() {
        // A missing property reads as 0, so it is treated like a version below 28 and the method
        // returns -2.
        if (android.os.SystemProperties.getInt("ro.build.version.sem", 0) < 28) {
            PSLog.w(TAG, "Not support API under P OS - BiometricPrompt");
            return -2;
        }

        // The value stays -2 if reading the setting throws, and since -2 is not 0 it is then
        // returned as is.
        int preferredType = -2;

        try {
            preferredType = Settings.Secure.getInt(PassInjection.getAppContext().getContentResolver(), "biometrics_prompt_type", 0);
            PSLog.i(TAG, "BiometricsPrompt Preferred type = " + preferredType);
        } catch (Exception e) {
            PSLog.w(TAG, "Failed to read preferred type : ", e);
        }

        // A stored value of 0 asks for automatic selection; any other value is returned unchanged.
        // The order is fingerprint first for one sales code, then iris with face, iris alone,
        // fingerprint, face, and -2 when nothing is enrolled. Example: iris and face both enrolled
        // gives 8, and only face enrolled gives 2.
        if (preferredType == 0) {
            // For DCM, prefer fingerprint when one is enrolled
            if ("DCM".equals(SystemProperties.getSalesCode())) {
                BioFingerprintManager biometricsManager = PassInjection.getBiometricsManager().createBioFingerprintManager(PassInjection.getAppContext());
                if (biometricsManager != null && biometricsManager.hasEnrolledFingerprints()) {
                    return SEM_TYPE_FINGERPRINT;
                }
            }

            final BioIrisManager irisManager = PassInjection.getBiometricsManager().createBioIrisManager(PassInjection.getAppContext());
            final BioFaceManager faceManager = PassInjection.getBiometricsManager().createBioFaceManager(PassInjection.getAppContext());

            if (irisManager != null && irisManager.hasEnrolledIris() && faceManager != null && faceManager.hasEnrolledFaces()) {
                return SEM_TYPE_DEVICE_CUSTOM_SCAN;
            }

            if (irisManager != null && irisManager.hasEnrolledIris()) {
                return SEM_TYPE_IRIS;
            }

            final BioFingerprintManager biometricsManager = PassInjection.getBiometricsManager().createBioFingerprintManager(PassInjection.getAppContext());
            if (biometricsManager != null && biometricsManager.hasEnrolledFingerprints()) {
                return SEM_TYPE_FINGERPRINT;
            }

            if (faceManager != null && faceManager.hasEnrolledFaces()) {
                return SEM_TYPE_FACE;
            }

            PSLog.w(TAG, "Failed to set preferred type");
            return -2;
        }

        return preferredType;
    }

    public Map<String, Integer> getCount() {
        return mPassAuthenticatorCounter.getAuthenticatorCount();
    }

    /**
     * Each pass authenticator name becomes an extra holding its boxed count; setCountByIntent
     * reads the same keys.
     */
    public Intent getCountByIntent() {
        final Map<String, Integer> counterMap = mPassAuthenticatorCounter.getAuthenticatorCount();
        final Intent result = new Intent();

        for (final String authenticatorName : AuthenticatorType.getPassAuthenticators()) {
            result.putExtra(authenticatorName, (Serializable) counterMap.get(authenticatorName));
        }

        return result;
    }

    public List<String> getEnabledAuthenticatorList() {
        return mPassAuthenticators.getEnabledAuthenticatorList();
    }

    public List<String> getEnrolledAuthenticatorList() {
        return mPassAuthenticators.getEnrolledAuthenticatorList();
    }

    public List<String> getRegisteredAuthenticatorList() {
        return mPassAuthenticators.getRegisteredAuthenticatorList();
    }

    public List<String> getSupportedAuthenticatorList() {
        return mPassAuthenticators.getSupportedAuthenticatorList();
    }

    public boolean isEnabled(final String authenticator) {
        return mPassAuthenticators.isEnabled(authenticator);
    }

    /**
     * Follows the same rule as deregister, but sets the registration flag instead of clearing it.
     */
    public boolean register(final String authenticator) {
        if (mPassAuthenticators.getSupportedAuthenticatorList().contains(authenticator)) {
            mPassAuthenticators.setRegister(authenticator, true);
            return true;
        }

        KeyUtil.logConcatenated("Not Supported Authenticator [", authenticator, "]", TAG);
        return false;
    }

    public void setCount(final Map<String, Integer> counter) {
        mPassAuthenticatorCounter.setAuthenticatorCount(counter);
    }

    /**
     * Missing extras read as 0, so the stored counts for those authenticators are reset to 0.
     */
    public void setCountByIntent(final Intent counter) {
        final HashMap<String, Integer> counterMap = new HashMap<String, Integer>();

        for (final String authenticatorName : AuthenticatorType.getPassAuthenticators()) {
            counterMap.put(authenticatorName, counter.getIntExtra(authenticatorName, 0));
        }

        mPassAuthenticatorCounter.setAuthenticatorCount(counterMap);
    }

    /**
     * Applies the same FIDO-list check as enable before the preference is passed on.
     */
    public boolean setPrefer(final String authenticator) {
        Checks.checkArgument("Not Supported Authenticator [" + authenticator + "]", AuthenticatorType.getFidoAuthenticator().contains(authenticator));
        mPassAuthenticators.setPrefer(authenticator);

        return true;
    }

    private static final String TAG = PassAuthenticatorManager.class.getSimpleName();
    /**
     * Distinct single-bit values returned by getBiometricPromptType; it returns -2 when no type
     * applies.
     */
    private static final int SEM_TYPE_FINGERPRINT = 1;
    private static final int SEM_TYPE_FACE = 2;
    private static final int SEM_TYPE_IRIS = 4;
    private static final int SEM_TYPE_DEVICE_CUSTOM_SCAN = 8;
}
