/*
 * Checks that an authenticator's key protection, matcher protection and attachment hint bit fields
 * hold known values with no contradictory bits. Each private check first asks the registry class
 * whether the value is known, then tests single bits with isSet and rejects forbidden
 * combinations. The three public entry points take AuthenticatorInfo, raw metadata or
 * MatchCriteria and all combine the same three checks. MatchCriteria skips any field that is null.
 */
package com.sec.android.fido.uaf.message.util;

import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.protocol.MatchCriteria;
import com.sec.android.fido.uaf.message.registry.AttachmentHint;
import com.sec.android.fido.uaf.message.registry.KeyProtection;
import com.sec.android.fido.uaf.message.registry.MatcherProtection;

public final class AuthenticatorValidator {

    /**
     * Throwing keeps the class static-only, even if the constructor is reached through reflection.
     */
    private AuthenticatorValidator() {
        throw new AssertionError();
    }

    /**
     * True if any bit of bitMask is set in number. Every mask passed here has exactly one bit.
     */
    private static boolean isSet(int number, int bitMask) {
        return ((number & bitMask) != 0);
    }

    private static boolean isValidAttachmentHint(int attachmentHint) {

        // Values the registry does not recognise are rejected before any bit test.
        if (!AttachmentHint.contains(attachmentHint)) {
            return false;
        }

        boolean isInternalSet = isSet(
                attachmentHint, 1
        );

        boolean isExternalSet = isSet(
                attachmentHint,
                2
        );

        boolean isWiredSet = isSet(
                attachmentHint,
                4
        );

        boolean isWirelessSet = isSet(
                attachmentHint,
                8
        );

        boolean isNearFieldSet = isSet(
                attachmentHint,
                16
        );

        boolean isLocalSet = isSet(
                attachmentHint,
                32
        );

        boolean isRemoteSet = isSet(
                attachmentHint,
                64
        );

        boolean isBoundSet = isSet(
                attachmentHint, 128
        );

        boolean isHandheldSet = isSet(
                attachmentHint,
                256
        );

        // The 1 bit must stand alone. For example, 1|2 = 3 fails, while 1 by itself passes every
        // later test.
        if (isInternalSet) {
            if (isExternalSet || isWiredSet || isWirelessSet || isNearFieldSet ||
                    isLocalSet || isRemoteSet || isBoundSet || isHandheldSet) {
                return false;
            }
        }

        // The 16, 32 and 256 bits each require the 8 bit. So 16 alone fails, 8|16 = 24 passes and
        // 8|256 = 264 passes.
        if (isNearFieldSet && !isWirelessSet) {
            return false;
        }

        if (isLocalSet && !isWirelessSet) {
            return false;
        }

        return !(isHandheldSet && !isWirelessSet);
    }

    /**
     * authInfo must be non-null. && stops at the first failing check.
     */
    public static boolean isValidAuthenticator(AuthenticatorInfo authInfo) {
        return (isValidKeyProtection(authInfo.getKeyProtection()) &&
                isValidMatcherProtection(authInfo.getMatcherProtection()) &&
                isValidAttachmentHint(authInfo.getAttachmentHint()));
    }

    public static boolean isValidAuthenticatorMetadata(short keyProtection, short matcherProtection,
                                                       int attachmentHint) {
        return isValidKeyProtection(keyProtection) &&
                isValidMatcherProtection(matcherProtection) &&
                isValidAttachmentHint(attachmentHint);
    }

    private static boolean isValidKeyProtection(short keyProtection) {

        if (!KeyProtection.contains(keyProtection)) {
            return false;
        }

        boolean isSoftwareSet = isSet(keyProtection, 1);
        boolean isHardwareSet = isSet(keyProtection, 2);
        boolean isTeeSet = isSet(keyProtection, 4);
        boolean isSEcureElementSet = isSet(keyProtection, 8);
        boolean isRemoteHandleSet = isSet(keyProtection, 16);

        // Bit 1 excludes bits 2, 4 and 8.
        if (isSoftwareSet) {
            if (isHardwareSet || isTeeSet || isSEcureElementSet) {
                return false;
            }
        }

        // Bit 4 needs bit 2 and excludes bit 8, and bit 8 also needs bit 2. For example, 2|4 = 6
        // passes, 4 alone fails and 2|4|8 = 14 fails.
        if (isTeeSet) {
            if (!isHardwareSet || isSEcureElementSet) {
                return false;
            }
        }

        if (isSEcureElementSet && !isHardwareSet) {
            return false;
        }

        // Bit 16 needs at least one of bits 1, 2, 4 or 8. So 16 alone fails and 1|16 = 17 passes.
        return !(isRemoteHandleSet &&
                     (!isSoftwareSet && !isHardwareSet && !isTeeSet && !isSEcureElementSet));
    }

    public static boolean isValidMatchCriteria(MatchCriteria matchCriteria) {
        // Boxed fields let null mean "not specified". Unboxing into the short and int checks
        // happens only after the null test.
        Short keyProtection = matchCriteria.getKeyProtection();

        if (keyProtection != null && !isValidKeyProtection(keyProtection)) {
            return false;
        }

        Short matcherProtection = matchCriteria.getMatcherProtection();

        if (matcherProtection != null && !isValidMatcherProtection(matcherProtection)) {
            return false;
        }

        Integer attachmentHint = matchCriteria.getAttachmentHint();

        return attachmentHint == null || isValidAttachmentHint(attachmentHint);
    }

    private static boolean isValidMatcherProtection(short matcherProtection) {

        if (!MatcherProtection.contains(matcherProtection)) {
            return false;
        }

        boolean isSoftwareSet = isSet(matcherProtection, 1);
        boolean isTeeSet = isSet(matcherProtection, 2);
        boolean isOnChipSet = isSet(matcherProtection, 4);

        // Bits 1, 2 and 4 are mutually exclusive. Any value with two or more of them, such as 3,
        // 5, 6 or 7, fails.
        if (isSoftwareSet && (isTeeSet || isOnChipSet)) {
            return false;
        }

        return !(isTeeSet && isOnChipSet);
    }
}
