/*
 * Picks a ceremony timeout in milliseconds from an optional caller value and a user-verification
 * requirement string. A null timeout gets a default, a given timeout is clamped into a range that
 * depends on the requirement, and a requirement matching none of the three known values gets the
 * 300000 client default. The static getTimeout only forwards to the single Companion created in
 * the static initializer.
 */
package com.samsung.android.authfw.fido2.domain.util;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.UserVerificationRequirement;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TimeoutUtil {
    private static final long CLIENT_SPECIFIC_DEFAULT = 300000;
    private static final long DISCOURAGED_DEFAULT = 120000;
    private static final long DISCOURAGED_HIGHEST = 180000;
    private static final long DISCOURAGED_LOWEST = 30000;
    private static final long PREFERRED_DEFAULT = 300000;
    private static final long PREFERRED_HIGHEST = 600000;
    private static final long PREFERRED_LOWEST = 30000;
    private static final long REQUIRED_DEFAULT = 300000;
    private static final long REQUIRED_HIGHEST = 600000;
    private static final long REQUIRED_LOWEST = 30000;
    public static final Companion Companion;

    public static final long getTimeout(Long timeout, String userVerification) {
        return Companion.getTimeout(timeout, userVerification);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Clamping ranges are 30000 to 180000 for discouraged and 30000 to 600000 for required and
         * preferred.
         */
        public final long getTimeout(Long timeout, String userVerification) {
            long min;
            if (timeout == null) {
                UserVerificationRequirement valueOf = UserVerificationRequirement.Companion.valueOf(userVerification);
                if (Intrinsics.areEqual(valueOf, UserVerificationRequirement.Discouraged.INSTANCE)) {
                    return TimeoutUtil.DISCOURAGED_DEFAULT;
                }
                // Either outcome of this condition is CLIENT_SPECIFIC_DEFAULT, so with no timeout
                // required, preferred and any unrecognized value all get 300000; only discouraged
                // gets 120000.
                return !Intrinsics.areEqual(valueOf, UserVerificationRequirement.Required.INSTANCE) && Intrinsics.areEqual(valueOf, UserVerificationRequirement.Preferred.INSTANCE) ? TimeoutUtil.CLIENT_SPECIFIC_DEFAULT : TimeoutUtil.CLIENT_SPECIFIC_DEFAULT;
            }
            UserVerificationRequirement valueOf2 = UserVerificationRequirement.Companion.valueOf(userVerification);
            if (Intrinsics.areEqual(valueOf2, UserVerificationRequirement.Discouraged.INSTANCE)) {
                // Lower bound first, then upper: a requested 10000 becomes 30000, and 250000
                // becomes 180000.
                min = Math.min(Math.max(timeout.longValue(), TimeoutUtil.DISCOURAGED_LOWEST), TimeoutUtil.DISCOURAGED_HIGHEST);
            } else if (Intrinsics.areEqual(valueOf2, UserVerificationRequirement.Required.INSTANCE)) {
                min = Math.min(Math.max(timeout.longValue(), TimeoutUtil.REQUIRED_LOWEST), TimeoutUtil.REQUIRED_HIGHEST);
            } else if (!Intrinsics.areEqual(valueOf2, UserVerificationRequirement.Preferred.INSTANCE)) {
                // An unrecognized requirement returns 300000 even when a timeout was given, so the
                // caller's value is not used.
                return TimeoutUtil.CLIENT_SPECIFIC_DEFAULT;
            } else {
                // For example, 900000 is cut to 600000 and 45000 passes through unchanged.
                return Math.min(Math.max(timeout.longValue(), TimeoutUtil.PREFERRED_LOWEST), TimeoutUtil.PREFERRED_HIGHEST);
            }
            return min;
        }
    }

    static {
        Companion = new Companion(null);
    }
}
