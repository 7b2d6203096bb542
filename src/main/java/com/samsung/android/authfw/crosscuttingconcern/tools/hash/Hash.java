/*
 * Computes a SHA-256 digest of a byte array through a static entry point that forwards to its
 * companion object.
 */
package com.samsung.android.authfw.crosscuttingconcern.tools.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Hash {
    public static final Companion Companion = new Companion(null);

    private Hash() {
    }

    /**
     * Static bridge so Java callers can write Hash.sha256(...) without naming the companion.
     */
    public static final byte[] sha256(final byte[] message) {
        return Companion.sha256(message);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final byte[] sha256(final byte[] message) {
            Intrinsics.checkNotNullParameter(message, "message");
            try {
                // A fresh MessageDigest is taken on each call, so no digest state is shared
                // between callers.
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                instance.update(message);
                // digest() returns the 32-byte hash of everything passed to update().
                return instance.digest();
            } catch (NoSuchAlgorithmException e) {
                // When the platform has no SHA-256 provider, callers receive null rather than an
                // exception.
                return null;
            }
        }
    }
}
