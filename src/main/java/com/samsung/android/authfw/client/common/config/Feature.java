/*
 * Reports the feature as enabled only when the package manager finds
 * com.samsung.android.authservice; a null context, a null package manager, a missing package or a
 * NullPointerException all give false.
 */
package com.samsung.android.authfw.client.common.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.authfw.client.CSLog;

public final class Feature {
    private static final String TAG = Feature.class.getSimpleName();

    public static boolean isAuthServiceFeatureEnabled(Context context) {
        if (null == context) {
            CSLog.e(TAG, "context is null");
            return false;
        }

        try {
            PackageManager manager = context.getPackageManager();
            if (null == manager) {
                CSLog.e(TAG, "PackagerManager is null");
                return false;
            }
            // Only the lookup's success matters; the returned package info is discarded.
            manager.getPackageInfo("com.samsung.android.authservice", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }

        CSLog.v(TAG, "isFeatureEnabled = true");
        return true;
    }
}
