/*
 * Static helpers that read device facts for the update check: installed package version codes and
 * names through the PackageManager, the model and sales code, the SIM operator's MCC and MNC from
 * TelephonyManager, and whether the autofill package is installed or chosen as the system autofill
 * service. Every method reaches the system through CommonContext.get(), so that context must be
 * set before any call. The SIM helpers signal a missing SIM either by returning NO_SIM_MCC or by
 * throwing SPassException, and StubUpdateChecker maps both cases to empty strings.
 */
package com.samsung.android.authfw.common.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.common.base.Strings;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;

final class DeviceUtils {
    /**
     * A single space rather than an empty string, so a caller can tell the no-SIM result apart
     * from the empty string returned for an unusable operator code.
     */
    public static final String NO_SIM_MCC = " ";
    public static final String NO_SIM_MNC = " ";
    private static final String MCC_OF_CHINA = "460";
    private static final String NO_OPERATOR_EXCEPTION = "No Operator";
    private static final String NO_SIM_EXCEPTION = "No Simcard";
    private static final String SPASSAPP_PACKAGE_NAME = "com.samsung.android.samsungpass";
    private static final String SPASSAUTOFILL_PACKAGE_NAME = "com.samsung.android.samsungpassautofill";
    private static final String TAG = DeviceUtils.class.getSimpleName();
    private static final String TZAPP_PACKAGE_NAME = "com.samsung.android.tapack.authfw";

    /**
     * Throwing from the private constructor blocks instantiation even when the constructor is
     * reached through reflection.
     */
    private DeviceUtils() throws IllegalAccessException {
        throw new IllegalAccessException("Do not instantiate this");
    }

    /**
     * Returns 0 when the package is not installed, so callers see 0 instead of an exception for a
     * missing app.
     */
    public static int getApkVersionCode(String pkgName) {
        Context context = CommonContext.get();
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (NameNotFoundException e) {
            CommonLog.i(TAG, "Getting VersionCode: NameNotFoundException" + pkgName);
            return 0;
        }
    }

    /**
     * Dashes in the version name become dots, so "1-2-3" yields "1.2.3". Null comes back when the
     * package is missing or no PackageManager is available.
     */
    private static String getApkVersionName(String pkgName) {
        Context context = CommonContext.get();
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                return pm.getPackageInfo(pkgName, 0).versionName.replace("-", ".");
            }
            return null;
        } catch (NameNotFoundException e) {
            CommonLog.i(TAG, "Getting VersionName: NameNotFoundException" + pkgName);
            return null;
        }
    }

    public static String getAutoFillPackageName() {
        return SPASSAUTOFILL_PACKAGE_NAME;
    }

    public static String getAutoFillVersionCode() {
        return String.valueOf(getApkVersionCode(SPASSAUTOFILL_PACKAGE_NAME));
    }

    public static String getCscSalesCode() {
        return CommonContext.getSamsungExperience().getSystemProperties().getSalesCode();
    }

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    /**
     * Returns the first three characters of the SIM operator string, so "310260" gives "310".
     * Without a ready SIM it returns NO_SIM_MCC instead of throwing, and an empty operator string
     * throws SPassException. An operator of three or fewer characters, or a null TelephonyManager,
     * gives "".
     */
    public static String getMCC() throws SPassException {
        if (isSimCardNotAvailable()) {
            return NO_SIM_MCC;
        }
        TelephonyManager tm = (TelephonyManager) CommonContext.get().getSystemService("phone");
        if (tm != null) {
            String simOperator = tm.getSimOperator();
            if (TextUtils.isEmpty(simOperator)) {
                throw new SPassException(NO_OPERATOR_EXCEPTION);
            } else if (simOperator != null && simOperator.length() > 3) {
                return simOperator.substring(0, 3);
            }
        }
        return "";
    }

    /**
     * Unlike getMCC, a missing SIM throws SPassException here. The MNC is the two or three
     * characters after the MCC: "310260" has length 6 and gives "260", "45008" has length 5 and
     * gives "08", and anything shorter gives "".
     */
    public static String getMNC() throws SPassException {
        TelephonyManager tm = (TelephonyManager) CommonContext.get().getSystemService("phone");
        if (isSimCardNotAvailable()) {
            throw new SPassException(NO_SIM_EXCEPTION);
        }
        if (tm != null) {
            String simOperator = tm.getSimOperator();
            if (TextUtils.isEmpty(simOperator)) {
                throw new SPassException(NO_OPERATOR_EXCEPTION);
            } else if (simOperator != null) {
                // Longer operator strings are still cut at index 6, so at most three MNC
                // characters are returned.
                if (simOperator.length() > 5) {
                    return simOperator.substring(3, 6);
                }
                if (simOperator.length() > 4) {
                    return simOperator.substring(3, 5);
                }
            }
        }
        return "";
    }

    public static String getSPassAppVersion() {
        return getApkVersionName(SPASSAPP_PACKAGE_NAME);
    }

    public static String getSPassPackageName() {
        return SPASSAPP_PACKAGE_NAME;
    }

    public static String getSPassVersionCode() {
        return String.valueOf(getApkVersionCode(SPASSAPP_PACKAGE_NAME));
    }

    public static String getTZPackageName() {
        return TZAPP_PACKAGE_NAME;
    }

    /**
     * True only when the secure autofill_service setting contains the autofill package name as a
     * substring. A null or empty setting means no service is chosen.
     */
    public static boolean isAutofillActivated() {
        String setting = Secure.getString(CommonContext.get().getContentResolver(), "autofill_service");
        if (Strings.isNullOrEmpty(setting)) {
            return false;
        }
        if (setting.contains(SPASSAUTOFILL_PACKAGE_NAME)) {
            return true;
        }
        return false;
    }

    public static boolean isAutofillInstalled() {
        PackageManager packageManager = CommonContext.get().getPackageManager();
        try {
            if (packageManager.getPackageInfo(SPASSAUTOFILL_PACKAGE_NAME, 128) != null) {
                return true;
            }
            return false;
        } catch (NameNotFoundException e) {
            CommonLog.e(TAG, "Autofill Package is not found");
            return false;
        }
    }

    /**
     * Only whether NameNotFoundException is thrown decides the result; the returned PackageInfo is
     * ignored.
     */
    public static boolean isPackageInstalled(String packagename) {
        boolean found = true;
        PackageManager pm = CommonContext.get().getPackageManager();
        try {
            pm.getPackageInfo(packagename, 1);
        } catch (NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * A null TelephonyManager counts as no SIM. Otherwise any SIM state other than 5 is reported
     * as unavailable.
     */
    public static boolean isSimCardNotAvailable() {
        TelephonyManager tm = (TelephonyManager) CommonContext.get().getSystemService("phone");
        if (tm == null) {
            return true;
        }
        return tm.getSimState() != 5;
    }

    /**
     * False when no TelephonyManager is available.
     */
    public static boolean isSmsAvailable() {
        TelephonyManager tm = (TelephonyManager) CommonContext.get().getSystemService("phone");
        return tm != null && tm.isSmsCapable();
    }

    public static boolean isWifiOnly() {
        return ((TelephonyManager) CommonContext.get().getSystemService("phone")).getPhoneType() == 0;
    }
}
