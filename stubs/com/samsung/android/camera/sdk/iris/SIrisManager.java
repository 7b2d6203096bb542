// Stand-in for the vendor iris manager (outside code, not on this machine): there is one only on
// a device with iris hardware; without the vendor service nothing is enrolled, and an
// authentication ends at once with the hardware-unavailable error.
package com.samsung.android.camera.sdk.iris;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.View;

import java.security.Signature;

public class SIrisManager {
    public static final int IRIS_ERROR_HW_UNAVAILABLE = 1;

    public static class CryptoObject {
        private final Signature mSignature;
        private final byte[] mFidoRequestData;
        private byte[] mFidoResultData;

        public CryptoObject(Signature signature, byte[] fidoRequestData) {
            mSignature = signature;
            mFidoRequestData = fidoRequestData;
        }

        public Signature getSignature() {
            return mSignature;
        }

        public byte[] getFidoRequestData() {
            return mFidoRequestData;
        }

        public byte[] getFidoResultData() {
            return mFidoResultData;
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject mCryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            mCryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return mCryptoObject;
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }

        public void onIRImage(byte[] image, int width, int height) {
        }
    }

    private SIrisManager() {
    }

    public static SIrisManager getSIrisManager(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_IRIS)
                ? new SIrisManager() : null;
    }

    public boolean hasEnrolledIrises() {
        return false;
    }

    public void authenticate(CryptoObject crypto, CancellationSignal cancel, int flags,
            AuthenticationCallback callback, Handler handler, View preview) {
        callback.onAuthenticationError(IRIS_ERROR_HW_UNAVAILABLE, "iris hardware is not available");
    }
}
