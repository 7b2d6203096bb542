/*
 * Hands out Fido2ApiClient objects. The static getFido2ApiClient forwards to the Companion
 * singleton, which rejects a null Activity and creates a new client for each call. The three
 * string constants are extra key names.
 */
package com.samsung.android.authfw.sdk.fido2.api;

import android.app.Activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Fido2 {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static final String FIDO2_KEY_ERROR_EXTRA = "FIDO2_KEY_ERROR_EXTRA";
    public static final String FIDO2_KEY_RESPONSE_EXTRA = "FIDO2_KEY_RESPONSE_EXTRA";
    public static final String FIDO2_KEY_RESULT_PRE_STAGE = "FIDO2_KEY_RESULT_PRE_STAGE";

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored. This constructor only forwards to the private one so
         * that the static Companion field can be initialized.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Fido2ApiClient getFido2ApiClient(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            return new Fido2ApiClient(activity);
        }
    }

    public static final Fido2ApiClient getFido2ApiClient(Activity activity) {
        return Companion.getFido2ApiClient(activity);
    }
}
