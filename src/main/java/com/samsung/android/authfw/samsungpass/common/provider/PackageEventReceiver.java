/*
 * Reacts when this app's own package is replaced. It reads the installed version code of the
 * com.samsung.android.authfw package and checks whether the launcher icon is present. When the
 * version reaches the threshold and the icon exists, it calls the migration content provider's
 * addIcon method. Other broadcast actions are only logged.
 */
package com.samsung.android.authfw.samsungpass.common.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.Checks;

import logging.ParcelHelper;

public class PackageEventReceiver extends BroadcastReceiver {
    /**
     * Authority of the migration content provider that receives the addIcon call.
     */
    public static final Uri MIGRATION_URI = Uri.parse("content://com.samsung.android.samsungpass.migration");

    @Override
    public final void onReceive(Context context, Intent intent) {
        ParcelHelper.logDebug("PackageEventReceiver", "onReceive: " + intent.getAction());
        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())) {
            boolean iconExists = false;
            boolean criticalUpdateVersion = false;
            // Stays 0 when the package is not found, which keeps criticalUpdateVersion false and
            // so skips the addIcon call.
            int versionCode = 0;
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo("com.samsung.android.authfw", 0);
                int installedVersionCode = packageInfo.versionCode;
                ParcelHelper.logInfo("d1", "com.samsung.android.authfw , versionCode =" + installedVersionCode);
                versionCode = installedVersionCode;
            } catch (PackageManager.NameNotFoundException e) {
                ParcelHelper.logDebug("d1", "Getting VersionCode: NameNotFoundException" + "com.samsung.android.authfw");
            }
            // Example: a version code of 250000000 or higher sets the flag, while 249999999 leaves
            // it false.
            if (versionCode >= 250000000) {
                criticalUpdateVersion = true;
            }
            if (context == null) {
                ParcelHelper.logError("PackageEventReceiver", "Context is null");
            } else {
                iconExists = Checks.hasLauncherIcon(context);
            }
            ParcelHelper.logDebug("PackageEventReceiver", "iconExists: " + iconExists + " criticalUpdateVersion: " + criticalUpdateVersion);
            // Ask the migration provider to add the icon again once the updated version is installed
            if (iconExists && criticalUpdateVersion) {
                try {
                    context.getContentResolver().call(MIGRATION_URI, "addIcon", (String) null, (Bundle) null);
                } catch (IllegalArgumentException e) {
                    ParcelHelper.logError("PackageEventReceiver", e.getMessage());
                }
            }
        }
    }
}
