/*
 * Checks that a caller may sign for a relying party, then signs through SignFactory. sign resolves
 * the whitelist entry, parses the certification token, and verifies that the calling uid owns the
 * whitelisted package with a matching certificate hash. It then reads the key scheme from optional
 * additional data, defaulting to full. Argument preconditions throw to the caller, while later
 * failures are logged and yield an empty array. The key scheme helpers treat values as bit flags.
 */
package com.samsung.android.authfw.pass.signature;

import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;

import java.util.ArrayList;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

public final class Signer {

    private static final String TAG = Signer.class.getSimpleName();

    /**
     * True when every bit of target is also set in source. For example, source 3 and target 1
     * gives 3 & 1 = 1, which is a match.
     */
    private static final BiPredicate<Integer, Integer> isKeySchemeMatch =
        (source, target) -> {
            return allFlagsSet(source, target);
        };
    private static final Predicate<Integer> isKeySchemeContinuous =
        (keyScheme) -> {
            return matchesContinuous(keyScheme);
        };
    private static final Predicate<Integer> isKeySchemeFull =
        (keyScheme) -> {
            return matchesFull(keyScheme);
        };
    /**
     * Holds only when a value passes both matchers. Since 1 & v == v and 2 & v == v leave no
     * common bit, only 0 passes. For 2, the full test gives 1 & 2 = 0, not 2, so the result is
     * false.
     */
    private static final Predicate<Integer> hasBothKeyScheme =
        (src) -> {
            return isKeySchemeContinuous.and(isKeySchemeFull).test(src);
        };

    /**
     * Returns 1 when no additional data was parsed. Otherwise the string must parse as an int
     * listed in KeyScheme and must fail hasBothKeyScheme, so a value of 0 never gets through.
     */
    private static int getKeyScheme(AdditionalData additionalData) {
        if (additionalData == null) {
            // full key scheme by default
            return 1;
        }
        // A non-numeric string throws NumberFormatException, a subclass of
        // IllegalArgumentException, which sign catches.
        int keyScheme = Integer.parseInt(additionalData.getKeyScheme());
        Preconditions.checkArgument(KeyScheme.contains(keyScheme), "keyScheme is invalid 1");
        Preconditions.checkArgument(hasBothKeyScheme.negate().test(keyScheme), "keyScheme is invalid 2");
        return keyScheme;
    }

    private static boolean hasSameAppId(WhiteListAppInfo whiteListAppInfo, CertificationToken certificationToken) {
        return whiteListAppInfo.getAppId().equals(certificationToken.getAppId());
    }

    private static ArrayList<String> getCallerPackageList(int callingUid) {
        return PackageVerifier.getPkgNameList(callingUid);
    }

    private static String getAppCertificationHash(String packageName) {
        return PackageVerifier.getAppCertificationHash(packageName);
    }

    private static boolean callerContainsPackage(int callingUid, String appPackageName) {
        return getCallerPackageList(callingUid).contains(appPackageName);
    }

    private static boolean isAppHashMatched(WhiteListAppInfo whiteListAppInfo) {
        return getAppCertificationHash(whiteListAppInfo.getPackageName())
                .equals(whiteListAppInfo.getAppCertHash());
    }

    /**
     * Any failed check or exception is logged and reported as true. A missing package, a differing
     * certificate hash and a null hash therefore all count as not permitted.
     */
    private static boolean isNotPermittedPackage(int callingUid, WhiteListAppInfo whiteListAppInfo) {
        try {
            Preconditions.checkState(callerContainsPackage(callingUid,
                        whiteListAppInfo.getPackageName()),
                    "Caller doesn't have package [" + whiteListAppInfo.getPackageName() + "]");
            Preconditions.checkState(isAppHashMatched(whiteListAppInfo),
                    "package hash is not matched");
            return false;
        } catch (IllegalStateException | IllegalArgumentException | NullPointerException e) {
            PSLog.w(TAG, "isNotPermittedPackage: " + e.getMessage());
            return true;
        }
    }

    /**
     * App ids must be equal. A package that is not permitted becomes IllegalArgumentException.
     */
    private static void checkCaller(int callingUid,
            WhiteListAppInfo whiteListAppInfo,
            CertificationToken certificationToken) {
        Preconditions.checkArgument(hasSameAppId(whiteListAppInfo, certificationToken),
                "AppId is not matched [" + whiteListAppInfo.getAppId()
                        + "][" + certificationToken.getAppId() + "]");
        Preconditions.checkArgument(!isNotPermittedPackage(callingUid, whiteListAppInfo),
                "It is invalid package");
    }

    private static boolean allFlagsSet(Integer source, Integer requirement) {
        return (source & requirement) == requirement;
    }

    private static boolean matchesFull(Integer requirement) {
        Integer item = 1;
        return isKeySchemeMatch.test(item, requirement);
    }

    private static boolean matchesContinuous(Integer requirement) {
        Integer item = 2;
        return isKeySchemeMatch.test(item, requirement);
    }

    /**
     * Empty or unparsable additional data is logged and returns null, so getKeyScheme falls back
     * to the full scheme instead of failing.
     */
    private static AdditionalData parseAdditionalData(String additionalData) {
        try {
            Preconditions.checkArgument(TextUtil.isNotEmpty(additionalData));
            return AdditionalData.fromJson(additionalData);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.v(TAG, "parseAdditionalData: " + e.getMessage());
        }
        return null;
    }

    /**
     * The app id must be whitelisted, and the whitelisted package name must equal the one the
     * party reports; otherwise IllegalArgumentException is thrown.
     */
    private static WhiteListAppInfo getWhiteListAppInfo(RpInfo rpInfo) {
        WhiteListAppInfo whiteListAppInfo = AppInfoStorage.get(rpInfo.getAppId());
        Preconditions.checkArgument(whiteListAppInfo != null,
                "[" + rpInfo.getAppId() + "] is not exist in whitelist");
        Preconditions.checkArgument(whiteListAppInfo.getPackageName().equals(rpInfo.getPackageName()),
                "package name is not matched [" + rpInfo.getPackageName()
                        + "][" + whiteListAppInfo.getPackageName() + "]");
        return whiteListAppInfo;
    }

    /**
     * Starts at true and turns false only when three things hold: additional data is present,
     * KeyScheme.contains accepts its raw string, and the parsed value passes the continuous test
     * (2 or 0). Any IllegalArgumentException, including a number parse error, keeps the result
     * true.
     */
    public static boolean isNotNonVolatileFidoAuthVerifyTokenRequired(AdditionalData additionalData) {
        boolean result = true;
        try {
            Preconditions.checkArgument(additionalData != null, "additionalData is null");
            Preconditions.checkArgument(KeyScheme.contains(additionalData.getKeyScheme()), "additionalData is not allowed");
            result = !isKeySchemeContinuous.test(Integer.parseInt(additionalData.getKeyScheme()));
        } catch (IllegalArgumentException e) {
            PSLog.w(TAG, "isNotNonVolatileFidoAuthVerifyTokenRequired:" + e.getMessage());
        }
        return result;
    }

    public static byte[] sign(int callingUid, RpInfo rpInfo, String certificationToken,
            byte[] plainData, String additionalData) {

        // Callers get this empty array when any step inside the try fails.
        byte[] signature = new byte[0];

        // These checks sit outside the try, so their IllegalArgumentException reaches the caller
        // instead of becoming an empty array.
        Preconditions.checkArgument(rpInfo != null, "RpInfo is null");
        Preconditions.checkArgument(TextUtil.isNotEmpty(certificationToken), "CertificationToken is null");
        Preconditions.checkArgument(plainData != null, "plainData is null");

        try {
            PSLog.i(TAG, "bs");
            // The whitelist entry and parsed token feed checkCaller, so the caller is verified
            // before any key scheme is read or any key is used.
            WhiteListAppInfo whiteListAppInfo = getWhiteListAppInfo(rpInfo);
            CertificationToken ct = CertificationToken.fromJson(certificationToken);
            checkCaller(callingUid, whiteListAppInfo, ct);
            AdditionalData ad = parseAdditionalData(additionalData);
            int keyScheme = getKeyScheme(ad);
            signature = SignFactory.sign(keyScheme, whiteListAppInfo, ct, plainData);
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
            PSLog.e(TAG, "sign failed : " + e.getMessage());
        }

        return signature;
    }
}
