/*
 * Adapts the platform SemBioFaceManager to BioFaceManager. authenticate wraps the caller's
 * challenge in a platform CryptoObject and the caller's callback in SemBioFaceCallback, and
 * platform events return through that wrapper. On success the wrapper pulls FIDO result bytes from
 * the result's crypto object and hands them on. The constructor throws when the platform returns
 * no instance, so every constructed object holds a non-null platform manager.
 */
package com.samsung.android.authfw.biometrics.face;

import android.content.Context;
import android.os.CancellationSignal;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFaceManager;
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger;
import com.samsung.android.bio.face.SemBioFaceManager;

public class SepFaceManager implements BioFaceManager {
    private static final String TAG = SepFaceManager.class.getSimpleName();
    private final SemBioFaceManager semBioFaceManager;

    public SepFaceManager(Context context) throws NullPointerException {
        this.semBioFaceManager = SemBioFaceManager.createInstance(context);

        if (null == semBioFaceManager) {
            // SepBiometricsManager catches this and reports face as unsupported by returning null.
            throw new NullPointerException("Not support face authentication");
        }
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void authenticate(byte[] challenge, CancellationSignal cancel, AuthenticationCallback callback) {
        // The first CryptoObject argument is null; only the caller's challenge bytes are supplied.
        SemBioFaceManager.CryptoObject semCrypto = new SemBioFaceManager.CryptoObject(null, challenge);
        SemBioFaceCallback semCallback = new SemBioFaceCallback(callback);

        semBioFaceManager.authenticate
                (semCrypto, cancel, 0, semCallback, null, null);
    }

    @Override
    public boolean hasEnrolledFaces() {
        return semBioFaceManager.hasEnrolledFaces();
    }

    public final class SemBioFaceCallback extends SemBioFaceManager.AuthenticationCallback {

        /**
         * Not null-checked here, so a null callback only fails when the first platform event is
         * forwarded.
         */
        private final BioFaceManager.AuthenticationCallback authenticationCallback;

        public SemBioFaceCallback(BioFaceManager.AuthenticationCallback callback) {
            super();
            this.authenticationCallback = callback;
        }

        public void onAuthenticationError(int errorCode, CharSequence errString) {
            authenticationCallback.onAuthenticationError(errorCode, errString);
        }

        public void onAuthenticationFailed() {
            authenticationCallback.onAuthenticationFailed();
        }

        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            authenticationCallback.onAuthenticationHelp(helpCode, helpString);
        }

        public void onAuthenticationSucceeded(SemBioFaceManager.AuthenticationResult result) {
            // fidoData stays null on both warning paths, so onAuthenticationSucceeded still fires
            // and the caller must accept a null array; a zero-length array is also passed on as
            // null, never as empty.
            byte[] fidoData = null;

            if (result.getCryptoObject() == null) {
                Logger.w(SepFaceManager.getTag(),
                        "face result doesnt' have crypto data", null);
            } else {
                if (result.getCryptoObject().getFidoResultData() != null
                        && result.getCryptoObject().getFidoResultData().length != 0) {
                    fidoData = result.getCryptoObject().getFidoResultData();
                } else {
                    Logger.w(SepFaceManager.getTag(),
                            "face fido response data is null or 0", null);
                }
            }
            authenticationCallback.onAuthenticationSucceeded(fidoData);
        }
    }
}
