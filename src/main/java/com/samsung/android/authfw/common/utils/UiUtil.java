package com.samsung.android.authfw.common.utils;

import android.app.Activity;

/**
 * Screen helpers.
 */
public final class UiUtil {
    private UiUtil() {
    }

    /**
     * True where the activity is missing, finishing or destroyed: nothing may be shown on it.
     */
    public static boolean isActivityNotValid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
