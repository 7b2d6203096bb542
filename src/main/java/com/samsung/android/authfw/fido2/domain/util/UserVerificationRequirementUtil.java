/*
 * Decides whether user verification will be performed by matching the requirement string against
 * the three known values. Required forces true and discouraged forces false, while preferred, null
 * or any other string defers to whether the authenticator can perform verification. The static
 * method forwards to the shared Companion instance.
 */
package com.samsung.android.authfw.fido2.domain.util;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.UserVerificationRequirement;
import com.samsung.android.authfw.fido2.domain.authenticator.Authenticator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserVerificationRequirementUtil {
    public static final Companion Companion = new Companion(null);

    public static final boolean getUserVerification(String userVerification, Authenticator authenticator) {
        return Companion.getUserVerification(userVerification, authenticator);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean getUserVerification(String userVerification, Authenticator authenticator) {
            // Checked before the string, so a null authenticator throws even when the requirement
            // alone would decide the answer.
            Intrinsics.checkNotNullParameter(authenticator, "authenticator");
            Boolean bool = null;
            if (userVerification == null) {
                return authenticator.canPerformingUserVerification();
            }
            // Comparison is an exact string equality against each constant's getValue(), so
            // different casing or spacing does not match.
            if (Intrinsics.areEqual(userVerification, UserVerificationRequirement.Required.INSTANCE.getValue())) {
                bool = Boolean.TRUE;
            } else if (Intrinsics.areEqual(userVerification, UserVerificationRequirement.Preferred.INSTANCE.getValue())) {
                bool = Boolean.valueOf(authenticator.canPerformingUserVerification());
            } else if (Intrinsics.areEqual(userVerification, UserVerificationRequirement.Discouraged.INSTANCE.getValue())) {
                bool = Boolean.FALSE;
            }
            // bool is still null only when the string matched none of the three values; that case
            // is treated the same as preferred.
            return bool != null ? bool.booleanValue() : authenticator.canPerformingUserVerification();
        }
    }
}
