/*
 * Constants shared by the FIDO2 dictionary: user-verification type flags and the WebAuthn
 * client-data type strings for create and get.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Registry{

    public static final Companion Companion = new Companion(null);

    /**
     * Each flag is a distinct bit, 2 and 4, so the two can be combined with OR; both together give
     * 6.
     */
    public static final int USER_VERIFY_TYPE_FINGERPRINT = 1 << 1;
    public static final int USER_VERIFY_TYPE_PASSCODE = 1 << 2;
    public static final String WEBAUTHN_CREATE = "webauthn.create";
    public static final String WEBAUTHN_GET = "webauthn.get";

    private Registry() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
