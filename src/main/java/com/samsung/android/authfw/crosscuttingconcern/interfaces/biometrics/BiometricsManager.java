/*
 * Acts as a factory that builds one manager for each biometric kind (face, fingerprint,
 * intelligent scan, iris) from an Android Context.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics;

import android.content.Context;

public interface BiometricsManager {
    BioFaceManager createBioFaceManager(Context context);

    BioFingerprintManager createBioFingerprintManager(Context context);

    BioIntelligentScanManager createBioIntelligentScanManager(Context context);

    BioIrisManager createBioIrisManager(Context context);
}
