// Stand-in for the device's iris manager (a vendor system service that AOSP and this host lack):
// this host has no iris camera, so no hardware is detected, no iris is enrolled and each
// authentication ends in an error.
package com.samsung.android.bio.iris;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.View;

import java.security.Signature;

public class SemIrisManager {
    public static final int IRIS_ERROR_HW_UNAVAILABLE = 1;

    public static SemIrisManager getInstance(Context context) {
        return new SemIrisManager();
    }

    public boolean hasEnrolledIris() {
        return false;
    }

    public boolean isHardwareDetected() {
        return false;
    }

    public void authenticate(CryptoObject crypto, CancellationSignal cancel, AuthenticationCallback callback,
            Handler handler, View view, byte[] requestData) {
        callback.onAuthenticationError(IRIS_ERROR_HW_UNAVAILABLE, "Iris hardware is not available");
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
        private final byte[] token;

        public AuthenticationResult(byte[] token) {
            this.token = token;
        }

        public byte[] getToken() {
            return token;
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
