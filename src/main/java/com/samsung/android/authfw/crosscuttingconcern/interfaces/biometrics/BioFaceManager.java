/*
 * Declares face authentication: authenticate starts an attempt tied to a challenge and a
 * CancellationSignal, and its outcome arrives through the AuthenticationCallback methods, a
 * success delivering a byte array.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics;

import android.os.CancellationSignal;

public interface BioFaceManager {

    public interface AuthenticationCallback {
        void onAuthenticationError(int errorCode, CharSequence errorMessage);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, CharSequence helpMessage);

        void onAuthenticationSucceeded(byte[] result);
    }

    void authenticate(byte[] challenge, CancellationSignal cancellationSignal, AuthenticationCallback authenticationCallback);

    boolean hasEnrolledFaces();
}
