/*
 * Runs face-based intelligent scan identification for partner callers over a binder interface and
 * reports each outcome to an IIdentifyListener as an Intent. startIdentify checks the caller,
 * availability and the challenge. It then claims a single session by setting mOnIdentify and
 * creating mAuthCancellationSignal under the instance lock, and hands both the challenge and the
 * signal to BioIntelligentScanManager.authenticate. IntelligentScanCallback turns the biometric
 * callbacks into result Intents tagged with an OPERATION code, and releases the session on error,
 * failure or success but not on help. cancelIdentify uses the stored signal only while a session
 * is claimed, and getInstance hands out one shared instance.
 */
package com.samsung.android.authfw.pass.authenticator;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.common.platform.SystemProperties;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFaceManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIntelligentScanManager;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.permission.PartnerManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class IntelligentScanManager extends IAuthenticator.Stub {
    /**
     * Package whose installed version isSupported reads to decide support.
     */
    private static final String PKG_NAME_INTELLIGENT_SCAN = "com.samsung.android.biometrics.service";
    /**
     * Version 3 and above is supported on any device with the feature flag; version 2 is supported
     * only on the chipset named below.
     */
    private static final int PREVIEW_SUPPORT_VERSION = 3;
    private static final int PREVIEW_SUPPORT_VERSION_LSI_STAR = 2;
    private final static String STAR_LSI_CHIPSET_NAME = "exynos9810";

    private static final String INTELLIGENT_SCAN_MANAGER_TAG = IntelligentScanManager.class.getSimpleName();

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static IntelligentScanManager INSTANCE = null;

    private final static String KEY_CHALLENGE_DATA = "challenge_data";
    private static final String KEY_BUNDLE = "bundle";

    /**
     * Extra keys of the result Intent sent to the listener; OPERATION carries one of the sOp_
     * codes below and decides which other keys are present.
     */
    private static final String WRAPPED_DATA = "WRAPPED_DATA";
    private static final String OPERATION = "OPERATION";
    private static final String ERROR_CODE = "ERROR_CODE";
    private static final String ERROR_STRING = "ERROR_STRING";
    private static final String HELP_CODE = "HELP_CODE";
    private static final String HELP_STRING = "HELP_STRING";

    /**
     * OPERATION values: 0 is success with WRAPPED_DATA, 1 is error with ERROR_CODE and
     * ERROR_STRING, 2 is help with HELP_CODE and HELP_STRING, 3 is failure with no other extras.
     */
    private static final int sOp_Success = 0;
    private static final int sOp_Error = 1;
    private static final int sOp_Help = 2;
    private static final int sOp_Fail = 3;

    private BioFaceManager bioFaceManager;
    private BioIntelligentScanManager bioIntelligentScanManager;
    private CancellationSignal mAuthCancellationSignal;

    /**
     * True from the moment startIdentify claims a session until completeIdentify runs. It is set
     * and cleared only while holding the instance lock, together with mAuthCancellationSignal, so
     * whenever it is true under the lock the signal is non-null.
     */
    private AtomicBoolean mOnIdentify = new AtomicBoolean(false);

    private IntelligentScanManager() {
    }

    /**
     * Releases the session by clearing the flag and dropping the signal in one locked step, so
     * cancelIdentify never sees one without the other.
     */
    private synchronized void completeIdentify() {
        mOnIdentify.set(false);
        mAuthCancellationSignal = null;
    }

    /**
     * Created on first use from PassInjection and reused afterwards; isEnabled uses it to check
     * face enrollment.
     */
    private BioFaceManager getBioFaceManager() {
        if (bioFaceManager == null) {
            bioFaceManager = PassInjection.getBiometricsManager().createBioFaceManager(PassInjection.getAppContext());
        }
        return bioFaceManager;
    }

    /**
     * Created lazily in the same way; this is the manager that performs authenticate.
     */
    private BioIntelligentScanManager getBiometricsManager() {
        if (bioIntelligentScanManager == null) {
            bioIntelligentScanManager = PassInjection.getBiometricsManager().createBioIntelligentScanManager(PassInjection.getAppContext());
        }
        return bioIntelligentScanManager;
    }

    public static synchronized IntelligentScanManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IntelligentScanManager();
        }
        return INSTANCE;
    }

    private boolean isOnIdentify() {
        return mOnIdentify.get();
    }

    /**
     * A failure result carries only OPERATION = 3.
     */
    private void sendFail(IIdentifyListener authenticateListener) {
        final Intent intent = new Intent();

        intent.putExtra(OPERATION, sOp_Fail);
        sendResult(intent, authenticateListener);
    }

    /**
     * A RemoteException from the listener is logged and swallowed, so the caller carries on and
     * the callback still resets the session after a failed delivery.
     */
    private void sendResult(Intent result, IIdentifyListener identifyListener) {
        PSLog.v(getTag(), "sendResult");

        try {
            identifyListener.onIdentifyResult(result);
        } catch (RemoteException e) {
            PSLog.e(getTag(), "RemoteException : " + e.getMessage());
        }
    }

    /**
     * Synchronized with the claim in startIdentify and with completeIdentify, so the signal read
     * here belongs to the active session. Returns true only when a session was active and its
     * signal was cancelled; false means nothing was running.
     */
    @Override
    public synchronized boolean cancelIdentify() {
        PSLog.v(getTag(), "cancelIdentify");

        if (isOnIdentify()) {
            PSLog.v(getTag(), "cancel");
            mAuthCancellationSignal.cancel();

            return true;
        }

        return false;
    }

    @Override
    public Intent getCharacteristics() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Three gates are checked in order: device support, an "Iris" entry in the pass
        // enabled-authenticator list, and at least one enrolled face. The first gate that fails
        // returns false.
        if (!isSupported()) {
            PSLog.d(getTag(), "Not Support IntelligentScan");
            return false;
        }

        if (!PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList().contains("Iris")) {
            PSLog.d(getTag(), "Not enable iris in pass");
            return false;
        }

        if (!getBioFaceManager().hasEnrolledFaces()) {
            PSLog.d(getTag(), "Not enrolled face");
            return false;
        }

        PSLog.d(getTag(), "Enable IntelligentScan");
        return true;
    }

    @Override
    public boolean isSupported() {
        // Example: with the feature flag on, version 4 passes the first check. Version 2 passes
        // only when the lowercased chip name contains exynos9810, so "Exynos9810" matches. Version
        // 1, or version 2 with an empty chip name, ends in false.
        final int VER = PackageVerifier.getPackageVersion(PKG_NAME_INTELLIGENT_SCAN);
        PSLog.d(getTag(), "IntelligentScan Version : " + VER);

        if (Feature.isSupportIntelligentScan()) {
            if (VER >= PREVIEW_SUPPORT_VERSION) {
                PSLog.v(getTag(), "Support intelligent scan");
                return true;
            }

            if (VER == PREVIEW_SUPPORT_VERSION_LSI_STAR) {
                final String chipName = SystemProperties.getDeviceChipName();
                if (TextUtils.isEmpty(chipName)) {
                    PSLog.w(getTag(), "ChipName is null");

                    return false;
                }

                // Lowercasing with Locale.US keeps the comparison independent of the device
                // locale.
                if (chipName.toLowerCase(Locale.US).contains(STAR_LSI_CHIPSET_NAME)) {
                    PSLog.v(getTag(), "Support intelligent scan in star lsi");
                    return true;
                }
            }
        }

        PSLog.v(getTag(), "Device not support intelligent scan");
        return false;
    }

    @Override
    public void startIdentify(final Intent identifyIntent, final IIdentifyListener authenticateListener) {
        PSLog.v(getTag(), "startIdentify");

        // A caller that is not a valid partner gets no callback at all; every later rejection
        // sends a failure result to the listener.
        if (!PartnerManager.isValidPartner(Binder.getCallingUid())) {
            PSLog.w(getTag(), "Identify denied");
            return;
        }

        if (!isEnabled()) {
            PSLog.w(getTag(), "Not enabled IntelligentScan authenticator");
            sendFail(authenticateListener);
            return;
        }

        // This unlocked check lets a busy manager reject quickly; the locked check below is the
        // one that decides.
        if (isOnIdentify()) {
            PSLog.w(getTag(), "Operation is already started");
            sendFail(authenticateListener);
            return;
        }

        // The challenge must be present and non-empty; it is passed unchanged to authenticate.
        final byte[] serviceChallenge = identifyIntent.getByteArrayExtra(KEY_CHALLENGE_DATA);
        if ((serviceChallenge == null) || (serviceChallenge.length == 0)) {
            PSLog.e(getTag(), "invalid wrapped data");

            sendFail(authenticateListener);
            return;
        }

        final CancellationSignal cancellationSignal;
        // Re-checks and claims under the lock because two callers can both pass the unlocked
        // check. Only one of them sets the flag and gets the new signal; the other sees null and
        // receives a failure.
        synchronized (this) {
            if (isOnIdentify()) {
                cancellationSignal = null;
            } else {
                mOnIdentify.set(true);
                mAuthCancellationSignal = new CancellationSignal();
                cancellationSignal = mAuthCancellationSignal;
            }
        }
        if (cancellationSignal == null) {
            PSLog.w(getTag(), "Operation is already started");
            sendFail(authenticateListener);
            return;
        }

        // The callback keeps this manager and the listener so it can report the result and release
        // the session later.
        BioIntelligentScanManager.AuthenticationCallback intelligentScanCallback = new IntelligentScanCallback(this, authenticateListener);

        // The bundle extra is optional; getBundleExtra yields null when it is absent, and that
        // null is passed on.
        final Bundle argBundle = identifyIntent.getBundleExtra(KEY_BUNDLE);
        getBiometricsManager().authenticate(serviceChallenge, cancellationSignal, intelligentScanCallback,
                argBundle);
    }

    /**
     * Turns the four biometric callbacks into listener Intents. Error, failure and success send
     * their result and then call resetIdentifyState to end the session. Help only reports
     * progress, so the session and its signal stay active.
     */
    public static final class IntelligentScanCallback implements BioIntelligentScanManager.AuthenticationCallback {
        private final IntelligentScanManager mIntelligentScanManager;
        private final IIdentifyListener mAuthenticateListener;

        public IntelligentScanCallback(final IntelligentScanManager intelligentScanManager, final IIdentifyListener authenticateListener) {
            mIntelligentScanManager = intelligentScanManager;
            mAuthenticateListener = authenticateListener;
        }

        @Override
        public void onAuthenticationError(final int errorCode, final CharSequence errorString) {
            PSLog.d(getTag(), "oAE(" + errorCode + ")");

            final Intent intent = new Intent();

            intent.putExtra(OPERATION, sOp_Error);
            intent.putExtra(ERROR_CODE, errorCode);
            // A null or empty message becomes an empty string, so the extra is always present.
            intent.putExtra(ERROR_STRING, TextUtils.isEmpty(errorString) ? "" : errorString.toString());

            sendIdentifyResult(mIntelligentScanManager, intent, mAuthenticateListener);
            resetIdentifyState(mIntelligentScanManager);
        }

        @Override
        public void onAuthenticationFailed() {
            PSLog.d(getTag(), "oAF()");

            sendFailResult(mIntelligentScanManager, mAuthenticateListener);
            resetIdentifyState(mIntelligentScanManager);
        }

        @Override
        public void onAuthenticationHelp(final int helpCode, final CharSequence helpString) {
            PSLog.d(getTag(), "oAH(" + helpCode + ")");

            final Intent intent = new Intent();
            intent.putExtra(OPERATION, sOp_Help);
            intent.putExtra(HELP_CODE, helpCode);
            intent.putExtra(HELP_STRING, TextUtils.isEmpty(helpString) ? "" : helpString.toString());

            sendIdentifyResult(mIntelligentScanManager, intent, mAuthenticateListener);
        }

        @Override
        public void onAuthenticationSucceeded(byte[] wrappedData) {
            final byte[] bytes;
            if (wrappedData == null) {
                // A null payload is sent as an empty array, so the receiver always finds a byte
                // array under WRAPPED_DATA; the log then shows length 0.
                bytes = new byte[0];
            } else {
                bytes = wrappedData;
            }

            PSLog.d(getTag(), "oAS(" + bytes.length + ")");

            final Intent intent = new Intent();
            intent.putExtra(OPERATION, sOp_Success);
            intent.putExtra(WRAPPED_DATA, bytes);

            sendIdentifyResult(mIntelligentScanManager, intent, mAuthenticateListener);
            resetIdentifyState(mIntelligentScanManager);
        }
    }

    public static String getTag() {
        return INTELLIGENT_SCAN_MANAGER_TAG;
    }

    /**
     * Static forwarders that IntelligentScanCallback uses to reach the manager's private session
     * and delivery methods.
     */
    public static void resetIdentifyState(final IntelligentScanManager intelligentScanManager) {
        intelligentScanManager.completeIdentify();
    }


    public static void sendIdentifyResult(final IntelligentScanManager intelligentScanManager, final Intent intent, final IIdentifyListener mAuthenticateListener) {
        intelligentScanManager.sendResult(intent, mAuthenticateListener);
    }

    public static void sendFailResult(final IntelligentScanManager intelligentScanManager, final IIdentifyListener mAuthenticateListener) {
        intelligentScanManager.sendFail(mAuthenticateListener);
    }
}
