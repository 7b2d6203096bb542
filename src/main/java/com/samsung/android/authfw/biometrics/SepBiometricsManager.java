/*
 * Builds the platform-backed face, fingerprint, intelligent-scan and iris managers behind the
 * framework's biometric interfaces. Each create method first checks its context. It then tries the
 * constructor and catches both Exception and Error, so a constructor that throws or a class that
 * fails to load ends as a logged warning and a null return. Callers must read null as "this
 * modality is unavailable". No state is shared between calls, so each call builds a fresh manager.
 */
package com.samsung.android.authfw.biometrics;

import android.content.Context;

import com.samsung.android.authfw.biometrics.face.SepFaceManager;
import com.samsung.android.authfw.biometrics.fingerprint.SepFingerprintManager;
import com.samsung.android.authfw.biometrics.intelligent.SepIntelligentScanManager;
import com.samsung.android.authfw.biometrics.iris.SepIrisManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFaceManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFingerprintManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIntelligentScanManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIrisManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class SepBiometricsManager implements BiometricsManager {

    /**
     * Instance field holding the simple class name, used as the tag for every warning logged by
     * the create methods.
     */
    private final String TAG = SepBiometricsManager.class.getSimpleName();

    @Override
    public BioFaceManager createBioFaceManager(Context context) {
        // A null context fails here, outside the try block, so it reaches the caller as an
        // exception rather than becoming a null return.
        Intrinsics.checkNotNullParameter(context, "context");
        BioFaceManager bioFaceManager = null;
        try {
            // SepFaceManager throws NullPointerException when the platform gives it no face
            // instance; the catch below turns that into a null return.
            bioFaceManager = (BioFaceManager) new SepFaceManager(context);
        } catch (Exception e) {
            Logger.Companion.w(TAG, "Not Support SepFaceManager", e);
        } catch (Error e) {
            Logger.Companion.w(TAG, "Not Support SepFaceManager", e);
        }

        return bioFaceManager;
    }

    @Override
    public BioFingerprintManager createBioFingerprintManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        BioFingerprintManager bioFingerprintManager = null;
        try {
            // SepFingerprintManager's own not-null check on the platform instance throws here when
            // fingerprint is unsupported, which leaves bioFingerprintManager null.
            bioFingerprintManager = (BioFingerprintManager) new SepFingerprintManager(context);
        } catch (Exception e) {
            Logger.Companion.w(TAG, "Not Support SepFingerprintManager", e);
        } catch (Error e) {
            Logger.Companion.w(TAG, "Not Support SepFingerprintManager", e);
        }

        return bioFingerprintManager;
    }

    @Override
    public BioIntelligentScanManager createBioIntelligentScanManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        BioIntelligentScanManager bioIntelligentScanManager = null;
        try {
            bioIntelligentScanManager = (BioIntelligentScanManager) new SepIntelligentScanManager(context);
        } catch (Exception e) {
            Logger.Companion.w(TAG, "Not Support SepIrisManager", e);
        } catch (Error e) {
            Logger.Companion.w(TAG, "Not Support SepIrisManager", e);
        }

        return bioIntelligentScanManager;
    }

    @Override
    public BioIrisManager createBioIrisManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        BioIrisManager bioIrisManager = null;
        try {
            // Same pattern as the other modalities: construction is the only step inside the try,
            // so any failure leaves the local null.
            bioIrisManager = (BioIrisManager) new SepIrisManager(context);
        } catch (Exception e) {
            Logger.Companion.w(TAG, "Not Support SepIrisManager", e);
        } catch (Error e) {
            Logger.Companion.w(TAG, "Not Support SepIrisManager", e);
        }

        return bioIrisManager;
    }
}
