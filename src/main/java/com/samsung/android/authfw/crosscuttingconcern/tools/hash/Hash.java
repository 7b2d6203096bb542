package com.samsung.android.authfw.crosscuttingconcern.tools.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import y7.e_2;
import y7.i_2;

public final class Hash {
    public static final Companion Companion = new Companion(null);

    private Hash() {
    }

    public static final byte[] sha256(final byte[] message) {
        return Companion.sha256(message);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(e_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Returns a 32-byte digest. Returns null only if the platform has no SHA-256 provider, so
         * callers must handle null.
         */
        public final byte[] sha256(final byte[] message) {
            i_2.f("message", message);
            try {
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                instance.update(message);
                return instance.digest();
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
    }
}
