/*
 * Decides which callers may use the service and which stored app record matches a caller.
 * Privileged callers, as judged by PackageVerifier, pass at once. Other callers pass only when one
 * of their packages is stored in AppInfoStorage or ChannelAppInfoStorage with a certificate hash
 * equal to the one computed now from the installed package.
 */
package com.samsung.android.authfw.pass.permission;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;

import java.util.ArrayList;

public class PartnerManager {
    private static final String TAG = PartnerManager.class.getSimpleName();

    /**
     * Throws SecurityException unless hasPrivilegedPermission passes; it returns nothing on
     * success.
     */
    public static void enforceCallingManagerPermission(int callingUid) {
        if (!PackageVerifier.hasPrivilegedPermission(callingUid)) {
            throw new SecurityException("Manager permission denied");
        }
    }

    /**
     * Returns null when the package has no stored record.
     */
    public static String getAppIdByPkgName(String packageName) {
        WhiteListAppInfo appInfo;
        if ((appInfo = AppInfoStorage.getByPkgName(packageName)) != null) {
            return appInfo.getAppId();
        }
        return null;
    }

    /**
     * Looks up the record by callerId, then requires its package name and its stored certificate
     * hash to match the given package; any failed step returns null.
     */
    public static WhiteListAppInfo getMatchedAppInfo(String pkgName, String callerId) {
        WhiteListAppInfo whiteListAppInfo = AppInfoStorage.get(callerId);
        if (whiteListAppInfo == null) {
            CommonLog.w(TAG, "Calling Uid is not contains [" + pkgName + "]");
            return null;
        }

        if (!whiteListAppInfo.getPackageName().equals(pkgName)) {
            CommonLog.w(TAG, "Package name is not matched [" + pkgName + "]");
            return null;
        }

        // The hash is recomputed from the installed package on every call, so a package re-signed
        // since it was stored no longer matches.
        if (!whiteListAppInfo.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(pkgName))) {
            CommonLog.w(TAG, "Package certification is not matched [" + pkgName + "]");
            return null;
        }
        return whiteListAppInfo;
    }



    /**
     * True only when the uid itself owns the named package, which stops a caller from naming
     * another app's package.
     */
    public static boolean isValidPackage(int callingUid, String packageName) {
        ArrayList<String> packages = PackageVerifier.getPkgNameList(callingUid);

        boolean isContains = packages.contains(packageName);
        if (isContains) {
            return true;
        }
        CommonLog.w(TAG, "Caller not contains pkg[" + packageName + "]");
        return false;
    }

    /**
     * Each package of the uid is tried against the whitelist first and then the channel list, and
     * the first hash match passes. A uid with no packages fails unless it is privileged.
     */
    public static boolean isValidPartner(int callingUid) {
        if (PackageVerifier.hasPrivilegedPermission(callingUid)) {
            return true;
        }

        ArrayList<String> packages = PackageVerifier.getPkgNameList(callingUid);
        for (String pkg : packages) {
            CommonLog.v(TAG, "Check caller (" + callingUid + ") : " + pkg);
            WhiteListAppInfo partner;
            if ((partner = AppInfoStorage.getByPkgName(pkg)) != null && partner.getAppCertHash()
                    .equals(PackageVerifier.getAppCertificationHash(pkg))) {
                CommonLog.v(TAG, pkg + " is in white list");
                return true;
            }
            ChannelAppInfo channel;
            if ((channel = ChannelAppInfoStorage.get(pkg)) != null && channel.getAppCertHash()
                    .equals(PackageVerifier.getAppCertificationHash(pkg))) {
                CommonLog.v(TAG, pkg + " is in channel list");
                return true;
            }
        }
        CommonLog.w(TAG, "Invalid partner uid : " + callingUid);
        return false;
    }
}
