/*
 * Adapts SemFingerprintManager to BioFingerprintManager for the calling user. authenticate
 * forwards platform events through an anonymous callback, discarding the platform's result object
 * on success. When asked to, it also attaches an options bundle that marks the request as
 * privileged. getCharacteristics returns a view that reads through to the platform characteristics
 * object. A null platform instance makes the constructor throw at its not-null check, before the
 * field is set.
 */
package com.samsung.android.authfw.biometrics.fingerprint;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.UserHandle;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFingerprintManager;
import com.samsung.android.bio.fingerprint.SemFingerprintManager;

import kotlin.jvm.internal.Intrinsics;

public final class SepFingerprintManager implements BioFingerprintManager {

    private final SemFingerprintManager semFingerprintManager;

    public SepFingerprintManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SemFingerprintManager createInstance = SemFingerprintManager.createInstance(context);
        // This throws when fingerprint is unsupported, which SepBiometricsManager catches and
        // turns into a null manager.
        Intrinsics.checkNotNullExpressionValue(createInstance, "createInstance(...)");
        this.semFingerprintManager = createInstance;
    }


    @Override
    public void authenticate(CancellationSignal cancel, AuthenticationCallback callback, boolean privileged) {
        // Both arguments are checked before any platform call, so a null here fails immediately
        // rather than inside the platform.
        Intrinsics.checkNotNullParameter(cancel, "cancel");
        Intrinsics.checkNotNullParameter(callback, "callback");
        SemFingerprintManager.AuthenticationCallback wrapperCallback =
                new SemFingerprintManager.AuthenticationCallback() {
                    public void onAuthenticationError(int i, CharSequence charSequence) {
                        callback.onAuthenticationError(i, charSequence);
                    }

                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }

                    public void onAuthenticationHelp(int i, CharSequence charSequence) {
                        callback.onAuthenticationHelp(i, charSequence);
                    }

                    // The result is required to be non-null but is otherwise dropped, so callers
                    // learn only that a match occurred and receive no crypto data, unlike the face
                    // path.
                    public void onAuthenticationSucceeded(SemFingerprintManager.AuthenticationResult result) {
                        Intrinsics.checkNotNullParameter(result, "result");
                        callback.onAuthenticationSucceeded();
                    }
                };
        // Stays null when privileged is false, so ordinary requests pass no extra options to the
        // platform.
        Bundle arguments = null;
        if (privileged) {
            arguments = new Bundle();
            arguments.putInt("sem_privileged_attr", 16);
        }

        // The first and fourth arguments are null, and the calling process's own user id is used.
        semFingerprintManager.authenticate(
                null, cancel, wrapperCallback, null, UserHandle.myUserId(), arguments);
    }

    @Override
    public BioFingerprintManager.Characteristics getCharacteristics() {
        // The returned object delegates every getter to this one captured platform object; each
        // getCharacteristics call fetches a new one.
        final SemFingerprintManager.Characteristics characteristics = semFingerprintManager.getCharacteristics();
        return new BioFingerprintManager.Characteristics() {
            @Override
            public int getMaxFingerprintCount() {
                return characteristics.getMaxFingerprintCount();
            }

            @Override
            public Rect getSensorAreaInDisplay() {
                return characteristics.getSensorAreaInDisplay();
            }

            @Override
            public int getSensorPosition() {
                return characteristics.getSensorPosition();
            }

            @Override
            public int getSensorType() {
                return characteristics.getSensorType();
            }
        };
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        return semFingerprintManager.hasEnrolledFingerprints();
    }
}
