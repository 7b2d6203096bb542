/*
 * Holds process-wide static references to a Context, a SamsungExperience and a BiometricsManager,
 * all stored together by set(), which has to run before get() is called.
 */
package com.samsung.android.authfw.common;

import android.content.Context;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;

import java.lang.ref.WeakReference;

public class CommonContext {

    /**
     * A weak reference lets the Context be garbage collected; get() then throws instead of
     * returning null.
     */
    private static WeakReference<Context> mContext = null;
    private static SamsungExperience samsungExperience = null;
    private static BiometricsManager biometricsManager = null;

    public static Context get() {
        if (mContext == null || mContext.get() == null) {
            throw new NullPointerException("mContext is null");
        }
        return mContext.get();
    }

    /**
     * Returns null until set() has run.
     */
    public static BiometricsManager getBiometricsManager() {
        return biometricsManager;
    }

    public static SamsungExperience getSamsungExperience() {
        return samsungExperience;
    }

    public static void set(final Context context, final SamsungExperience sm, final BiometricsManager bm) {
        mContext = new WeakReference<Context>(context);
        samsungExperience = sm;
        biometricsManager = bm;
    }
}
