package com.samsung.android.authfw.fido2.domain.util;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.UserVerificationRequirement;
import com.samsung.android.authfw.fido2.domain.authenticator.Authenticator;

import y7.e_2;
import y7.i_2;

public final class UserVerificationRequirementUtil {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Required forces true and Discouraged forces false. Preferred, null or any other string
         * falls back to whether the authenticator can perform user verification.
         */
        public final boolean getUserVerification(String userVerification, Authenticator authenticator) {
            i_2.f("authenticator", authenticator);
            Boolean bool = null;
            if (userVerification == null) {
                return authenticator.canPerformingUserVerification();
            }
            if (i_2.a(userVerification, UserVerificationRequirement.Required.INSTANCE.getValue())) {
                bool = Boolean.TRUE;
            } else if (i_2.a(userVerification, UserVerificationRequirement.Preferred.INSTANCE.getValue())) {
                bool = Boolean.valueOf(authenticator.canPerformingUserVerification());
            } else if (i_2.a(userVerification, UserVerificationRequirement.Discouraged.INSTANCE.getValue())) {
                bool = Boolean.FALSE;
            }
            // An unmatched string leaves bool null, so it gets the same answer as Preferred.
            return bool != null ? bool.booleanValue() : authenticator.canPerformingUserVerification();
        }
    }
}
