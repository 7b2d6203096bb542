// Stand-in for the device's face manager (a vendor system service that AOSP and this host lack):
// this host has no face sensor, so no face is enrolled and each authentication ends in an error.
package com.samsung.android.bio.face;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

public class SemBioFaceManager {
    public static final int FACE_ERROR_HW_UNAVAILABLE = 1;

    public static SemBioFaceManager createInstance(Context context) {
        return new SemBioFaceManager();
    }

    public static SemBioFaceManager getInstance(Context context) {
        return createInstance(context);
    }

    public boolean hasEnrolledFaces() {
        return false;
    }

    public void authenticate(CryptoObject crypto, CancellationSignal cancel, int flags,
            AuthenticationCallback callback, Handler handler, Bundle attributes) {
        callback.onAuthenticationError(FACE_ERROR_HW_UNAVAILABLE, "Face hardware is not available");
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
