/*
 * Checks whether app updates are due and opens the app store's product page for them. Version
 * checks compare installed version codes from DeviceUtils with the latest codes saved in
 * SettingStorage. Framework checks compare the current pass app version with the version
 * SettingStorage holds. goGalaxyAppsDetailPage uses the store's multi-package page only when the
 * store advertises it in its metadata and SettingStorage lists at least two packages; otherwise it
 * opens a single-package page. A SettingStorage timestamp limits update checks to one per caching
 * period.
 */
package com.samsung.android.authfw.common.appupdate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.util.ArrayList;
import java.util.List;

final class StubUtil {

    private static final String TAG = "StubUtil";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is 24 hours; isUpdateCheckCachingTimePassed
     * compares the elapsed time against this value.
     */
    static final int GALAXY_APPS_SERVER_CACHING_TIME = 1000 * 60 * 60 * 24;

    /**
     * Fixed at false, so isAutoFillUpdateSupported always returns false,
     * isAutoFillNormalUpdateValid always returns false, and isNormalUpdateValid depends on the
     * SPass check alone.
     */
    private static final boolean sAutoFillUpdateSupported = false;

    /**
     * Throwing here means the class can never be instantiated, even through reflection.
     */
    private StubUtil() {
        throw new AssertionError();
    }

    public static void checkUpdate(StubListener.StubUpdateListener listener) {
        // Each call uses a fresh StubUpdateChecker, so no checker state carries over between
        // calls.
        new StubUpdateChecker().checkUpdate(listener);
    }

    public static void goGalaxyAppsDetailPage() {
        CommonLog.i(TAG, "goGalaxyAppsDetailPage");

        if (isMultiApkInstallAvailable()) {
            List<String> appInfoList = SettingStorage.getAppInfoListForGalaxyApps();

            // A null list or one with fewer than two entries falls back to one single page: SPass
            // if it is outdated, otherwise AutoFill if it is outdated; when neither is outdated,
            // nothing opens.
            if (appInfoList == null || appInfoList.size() < 2) {
                if (isSPassNormalUpdateValid()) { // First, S pass update
                    launchSingleProductDetailPage(DeviceUtils.getSPassPackageName());
                } else if (isAutoFillNormalUpdateValid()) { // Second, AutoFill update
                    launchSingleProductDetailPage(DeviceUtils.getAutoFillPackageName());
                }
            } else {
                launchMultiProductDetailPage(appInfoList);
            }
        } else {
            // Without multi-package support, the SPass page opens with no version check at all.
            launchSingleProductDetailPage(DeviceUtils.getSPassPackageName());
        }
    }

    public static boolean isMultiApkInstallAvailable() {
        boolean ret = false;

        String multiApkInstallationAvailable
                = "com.sec.android.app.samsungapps.detail.MPI";

        try {
            ApplicationInfo info = CommonContext.get().getPackageManager().getApplicationInfo(
                    "com.sec.android.app.samsungapps", PackageManager.GET_META_DATA);

            // True only when the store package's metadata holds this key with a non-empty string
            // value. If the store package is not installed, the error is logged and the result is
            // false.
            Object value = info.metaData == null
                    ? null : info.metaData.get(multiApkInstallationAvailable);
            if (value != null && !value.toString().isEmpty()) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.e(TAG, "Name not found: " + e);
        }

        return ret;
    }

    public static boolean isUpdateCheckCachingTimePassed() {
        long cachedMilliSec = SettingStorage.getStubUpdateCheckCacheTimeStamp();

        // A zero timestamp means no check has been recorded yet. The method stores the current
        // time and reports the period as passed, so the first check runs.
        if (cachedMilliSec == 0) {
            SettingStorage.setStubUpdateCheckCacheTimeStamp(System.currentTimeMillis());
            return true;
        }

        // Example: a stamp 30 hours old gives diffTime 108,000,000 ms, logged as 30 hours and at
        // least 86,400,000, so the result is true. The stamp is not refreshed here.
        long diffTime = System.currentTimeMillis() - cachedMilliSec;

        CommonLog.i(TAG, "StubUpdateChecked " + diffTime/1000L/60L/60L + " hours ago.");

        return diffTime >= GALAXY_APPS_SERVER_CACHING_TIME;
    }

    public static boolean isNormalUpdateValid() {
        boolean ret;

        if (isAutoFillUpdateSupported()) {
            ret = isSPassNormalUpdateValid() || isAutoFillNormalUpdateValid();
        } else {
            ret = isSPassNormalUpdateValid();
        }
        return ret;
    }
    public static boolean isFrameworkUpdateValid() {
        CommonLog.v(TAG, "isFrameworkUpdateValid");

        int currentVersion = PackageVerifier.getCurrentSamsungPassAppVersion();
        int storedVersion = SettingStorage.getSamsungPassVersion();
        CommonLog.d(TAG, "currentVersion(" + currentVersion + ") / " +
                "storedVersion(" + storedVersion + ")");

        // A stored version of 0 is treated as the first run and always asks for an update.
        if (storedVersion == 0) {
            CommonLog.w(TAG, "first trial : need framework update");
            return true;
        }

        // Only a strictly higher current version counts; an equal or lower version returns false.
        if (currentVersion > storedVersion) {
            CommonLog.i(TAG, "Need framework update");
            return true;
        }

        return false;
    }

    private static boolean isSPassNormalUpdateValid() {
        final String tag = "isSPassNormalUpdateValid, ";
        try {
            String curVersionCode = DeviceUtils.getSPassVersionCode();
            String latestVersionCode = SettingStorage.getSamsungPassAppLatestVersionCode();
            CommonLog.i(TAG, tag + "current : " + curVersionCode
                    + ", latest : " + latestVersionCode);

            // The current code being below the latest means an update is due. Current "100" and
            // latest "101" give -1, so true; equal codes give 0, so false.
            return Integer.parseInt(curVersionCode)
                    - Integer.parseInt(latestVersionCode) < 0;

        } catch (NumberFormatException e) {
            // Integer.parseInt throws on null or non-numeric text, so a missing or malformed code
            // means no update.
            CommonLog.i(TAG, tag + e.toString());
            return false;
        }
    }

    private static boolean isAutoFillNormalUpdateValid() {
        final String tag = "isAutoFillNormalUpdateValid, ";
        if (isAutoFillUpdateSupported()) {
            try {
                String curVersionCode = DeviceUtils.getAutoFillVersionCode();
                String latestVersionCode =
                        SettingStorage.getSamsungPassAutoFillAppLatestVersionCode();

                CommonLog.i(TAG, tag + "current : " + curVersionCode
                        + ", latest : " + latestVersionCode);

                return Integer.parseInt(curVersionCode)
                        - Integer.parseInt(latestVersionCode) < 0;

            } catch (NumberFormatException e) {
                CommonLog.i(TAG, tag + e.toString());
            }
        } else {
            CommonLog.d(TAG, tag + "SDK version : " + Build.VERSION.SDK_INT);
        }
        return false;
    }

    private static void launchSingleProductDetailPage(String packageName) {
        CommonLog.i(TAG, "launchSingleProductDetailPage : " + packageName);

        Intent intent = new Intent();
        intent.setData(Uri.parse("samsungapps://ProductDetail/"
                + packageName));
        intent.putExtra("type", "cover");

        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when CommonContext.get() is not an
        // Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            CommonContext.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonLog.e(TAG, "activity not found: " + e.getMessage());
        }
    }

    /* Opens the Galaxy Apps detail page listing several packages at once */
    private static void launchMultiProductDetailPage(List<String> packageList) {
        CommonLog.i(TAG, "launchMultiProductDetailPage");

        Intent intent = new Intent();
        // The URI names only the SPass package; the full package list travels in the "appList"
        // extra.
        intent.setData(Uri.parse("samsungapps://MultiProductDetail/"
                + DeviceUtils.getSPassPackageName()));
        // The cast requires packageList to be an ArrayList at runtime; any other List
        // implementation throws ClassCastException.
        intent.putStringArrayListExtra("appList", (ArrayList<String>) packageList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            CommonContext.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonLog.e(TAG, "activity not found: " + e);
        }
    }

    public static boolean isAutoFillUpdateSupported() {
        return sAutoFillUpdateSupported;
    }
}
