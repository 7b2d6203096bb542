// Stand-in for the device's combined biometrics manager (a vendor system service that AOSP and this
// host lack): this host has no biometric hardware, so each authentication ends in an error.
package com.samsung.android.biometrics;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

public class SemBiometricsManager {
    public static final int BIOMETRIC_ERROR_HW_UNAVAILABLE = 1;

    public static SemBiometricsManager createInstance(Context context) {
        return new SemBiometricsManager();
    }

    public void authenticate(int type, CryptoObject crypto, CancellationSignal cancel,
            AuthenticationCallback callback, Handler handler, int userId, Bundle attributes) {
        callback.onAuthenticationError(BIOMETRIC_ERROR_HW_UNAVAILABLE, "Biometric hardware is not available");
    }

    public static class CryptoObject {
        private final Signature signature;
        private final byte[] fidoRequestData;
        private byte[] fidoResultData;

        public CryptoObject(Signature signature, byte[] fidoRequestData) {
            this.signature = signature;
            this.fidoRequestData = fidoRequestData;
        }

        public Signature getSignature() {
            return signature;
        }

        public byte[] getFidoRequestData() {
            return fidoRequestData;
        }

        public byte[] getFidoResultData() {
            return fidoResultData;
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject cryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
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
    }
}
