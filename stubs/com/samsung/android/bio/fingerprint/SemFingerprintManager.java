// Stand-in for the device's fingerprint manager (a vendor system service that AOSP and this host
// lack): this host has no fingerprint sensor, so none is enrolled and each authentication ends in
// an error.
package com.samsung.android.bio.fingerprint;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

public class SemFingerprintManager {
    public static final int FINGERPRINT_ERROR_HW_UNAVAILABLE = 1;

    public static SemFingerprintManager createInstance(Context context) {
        return new SemFingerprintManager();
    }

    public boolean hasEnrolledFingerprints() {
        return false;
    }

    public Characteristics getCharacteristics() {
        return new Characteristics();
    }

    public void authenticate(CryptoObject crypto, CancellationSignal cancel, AuthenticationCallback callback,
            Handler handler, int userId, Bundle attributes) {
        callback.onAuthenticationError(FINGERPRINT_ERROR_HW_UNAVAILABLE, "Fingerprint hardware is not available");
    }

    /** No sensor: type and position 0, an empty area and room for no fingerprint. */
    public static class Characteristics {
        public int getSensorType() {
            return 0;
        }

        public int getSensorPosition() {
            return 0;
        }

        public Rect getSensorAreaInDisplay() {
            return new Rect();
        }

        public int getMaxFingerprintCount() {
            return 0;
        }
    }

    public static class CryptoObject {
        private final Signature signature;

        public CryptoObject(Signature signature) {
            this.signature = signature;
        }

        public Signature getSignature() {
            return signature;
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
