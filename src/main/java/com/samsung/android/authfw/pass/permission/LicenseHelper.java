/*
 * Decides whether a calling uid holds a named license, and throws SecurityException when it does
 * not. The manage-pass license requires the privileged permission. The DSV license accepts a
 * privileged caller, or else a caller whose package name is in a static table and whose app
 * certificate hash string exactly equals the value stored for it. A separate lookup returns the
 * app id kept in stored app info for a package.
 */
package com.samsung.android.authfw.pass.permission;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class LicenseHelper {
    private static final String TAG = LicenseHelper.class.getSimpleName();

    /**
     * Maps package name to expected certificate hash; it is filled once in the static block and
     * only read afterwards, and two of the packages share the same value.
     */
    private static final HashMap<String, String> mDSVLicenseAppList = new HashMap<>();

    public static final String LICENSE_DSV = "Samsung Pass DSV License";
    public static final String LICENSE_MANAGE_PASS = PackageVerifier.PERMISSION_MANAGE_PASS;

    @Retention(RetentionPolicy.SOURCE)
    public @interface License {}

    static {
        // Entry for DSV certificated apps
        mDSVLicenseAppList.put(
                "com.anasoft.signatus.app","TEF4Sk9aYSsrM1VtWEcyTE5ka0J0VGZLTTg3U1poSi92UkoyYWxwdUhEYw");
        mDSVLicenseAppList.put(
                "smartsigndemo.solution.ktb.com.smartsigntest","YzcxVXdtRytSSUY2ODl6dkhnRjJBa0ErUkt2WVY1d0VZZkxPcjR0TnRtTQ");
        mDSVLicenseAppList.put(
                "kr.co.ktbsol.ktbsamsungpass","Q3BlTWJCQkp3M3VtUXFLOEU1YlFZY0R4VEhESDRFNDJpMXNDVWdFcFBIMA");
        mDSVLicenseAppList.put(
                "org.gradiant.biometrics.signature","M08yVlo2bEpmdXlQdnFGWkYrRU41QlBGcUxaZmFvZm10Z0VoWENZY3R5Zw");
        mDSVLicenseAppList.put(
                "org.gradiant.biometrics.signature.db","M08yVlo2bEpmdXlQdnFGWkYrRU41QlBGcUxaZmFvZm10Z0VoWENZY3R5Zw");
        mDSVLicenseAppList.put(
                "com.samsung.business.samsungpassapp","SEIxQm5HOVhCQ3ZYdnU1MVNtSGlYV1FvZFlydHdlWWhkRURXYWVyMzdGOA");
        mDSVLicenseAppList.put(
                "com.samsung.android.sdk.passtestapp","S0x2K1NudVg1MGFCM0ZYQys3Yk11TmJIU1dOelAycjJyblRZdzZib2VmMA");
        mDSVLicenseAppList.put(
                "com.android.sns.digitalsign","ZWtMUXJpamRtTGVoR2taVFArdUZwZWxQa0daNEFnbGhxZmM1SXVJVkxWRQ");
    }

    /**
     * Privileged callers pass without consulting the table; otherwise the uid is resolved to a
     * package name, whose certificate hash is compared with the table entry.
     */
    private static boolean checkDSVLicense(int callerUid) throws SecurityException {
        if (PackageVerifier.hasPrivilegedPermission(callerUid)) {
            PSLog.d(TAG, "[CDSVL]Using MANAGE permission");
            return true;
        }

        String callingPkg = PackageVerifier.getPackageName(callerUid);
        // An empty package name gives nothing to look up, so the license is denied rather than
        // thrown.
        if (callingPkg.isEmpty()) {
            PSLog.e(TAG, "[CDSVL]callingPkgList is empty");
            return false;
        }

        String hashCallerApp = PackageVerifier.getAppCertificationHash(callingPkg);
        PSLog.d(TAG, "Caller is [" + callingPkg + "][" + hashCallerApp + "]");

        String hashDSVApp = LicenseHelper.mDSVLicenseAppList.get(callingPkg);
        // The null check comes first, so a package missing from the table yields false instead of
        // a NullPointerException.
        return hashDSVApp != null && hashDSVApp.equals(hashCallerApp);
    }

    public static void checkLicense(@License String license, int callerUid) {
        boolean hasLicense = false;
        switch (license) {
            case LICENSE_MANAGE_PASS:
                hasLicense = PackageVerifier.hasPrivilegedPermission(callerUid);
                break;
            case LICENSE_DSV:
                hasLicense = checkDSVLicense(callerUid);
                break;
        }

        if (!hasLicense) {
            throw new SecurityException("Permission denied - " + license);
        }
    }

    /**
     * Returns null when storage has no entry for the package.
     */
    public static String getAppIdByPkgName(String pkgName) {
        WhiteListAppInfo whiteListAppInfo = AppInfoStorage.getByPkgName(pkgName);
        return whiteListAppInfo != null ? whiteListAppInfo.getAppId() : null;
    }
}
