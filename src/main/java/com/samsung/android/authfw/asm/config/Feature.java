/*
 * Answers device capability questions in two ways. Biometric sensor support is asked of the
 * package manager as a system feature on every call. Two policy flags and a brand flag are read by
 * reflection from a feature class, using one class name first and falling back to a second name.
 * Any reflective failure yields null or false. Those three results are stored in static Boolean
 * fields on the first call, so later calls never repeat the lookup.
 */
package com.samsung.android.authfw.asm.config;

import android.text.TextUtils;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.common.AsmLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is in charge of Biometric Sensor info and features
 */
public final class Feature {
    private static final String TAG = Feature.class.getSimpleName();
    /**
     * Null means not yet computed; set once by isSupportLegacyCallerId and kept for the life of
     * the process.
     */
    private static Boolean sCacheIsSupportLegacyCallerId = null;
    /**
     * Null means not yet computed; set once by isSupportLockOut.
     */
    private static Boolean sCacheIsSupportLockOut = null;
    /**
     * Null means not yet computed; set once by isGalaxyBrand.
     */
    private static Boolean sGalaxyBrand = null;

    /**
     * Returns the string stored under the policy key, or null when neither class loads, a method
     * is missing, or any call throws. Every exception is swallowed after its type is logged.
     */
    private static String getCscFeatureFidoConfigPolicy() {
        Class<?> semCscFeatureClass = null;
        Class<?> cscFeatureClass = null;
        String cscFeatureFidoConfigPolicy = null;

        try {
            // A missing first class is expected on some builds, so it is only logged verbosely and
            // the lookup moves on to the alternative class.
            semCscFeatureClass = Class.forName("com.samsung.android.feature.SemCscFeature");
        } catch (ClassNotFoundException e) {
            AsmLog.v(TAG, "ClassNotFoundException");
        }

        try {
            if (semCscFeatureClass != null) {
                cscFeatureClass = semCscFeatureClass;
            } else {
                cscFeatureClass = Class.forName("com.sec.android.app.CscFeature");
            }

            Method getInstanceMethod = cscFeatureClass.getMethod("getInstance");
            // getInstance is static, so the receiver passed to invoke is ignored; the result is
            // the instance that getString is then called on.
            Object cscFeatureInstance = getInstanceMethod.invoke(cscFeatureClass);

            Method getStringMethod = cscFeatureInstance.getClass().getMethod("getString", new Class[]{String.class});
            // A non-String return would fail the cast with ClassCastException, which the final
            // catch-all turns into a null result.
            cscFeatureFidoConfigPolicy = (String) getStringMethod.invoke(cscFeatureInstance, "CscFeature_Fido_ConfigPolicy");
        } catch (ClassNotFoundException e) {
            AsmLog.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            AsmLog.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            AsmLog.e(TAG, "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            AsmLog.e(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            AsmLog.e(TAG, "InvocationTargetException");
        } catch (NullPointerException e) {
            AsmLog.e(TAG, "NullPointerException");
        } catch (Exception e) {
            AsmLog.e(TAG, "Exception");
        }
        return cscFeatureFidoConfigPolicy;
    }

    /**
     * Same lookup as the policy getter, but it calls getEnableStatus(String, boolean) with a
     * default of false. Failures are logged at info level and give false.
     */
    private static boolean getCscFeatureReplaceSecBrandAsGalaxy() {
        Class<?> semCscFeatureClass = null;
        Class<?> cscFeatureClass = null;
        boolean isGalaxyBrand = false;

        try {
            semCscFeatureClass = Class.forName("com.samsung.android.feature.SemCscFeature");
        } catch (ClassNotFoundException e) {
            AsmLog.v(TAG, "ClassNotFoundException");
        }

        try {
            if (semCscFeatureClass != null) {
                cscFeatureClass = semCscFeatureClass;
            } else {
                cscFeatureClass = Class.forName("com.sec.android.app.CscFeature");
            }

            Method getInstanceMethod = cscFeatureClass.getMethod("getInstance");
            Object cscFeatureInstance = getInstanceMethod.invoke(cscFeatureClass);

            Method getEnableStatusMethod = cscFeatureInstance.getClass().getMethod("getEnableStatus", new Class[]{String.class, Boolean.TYPE});
            // The Boolean from invoke is unboxed here. A null return throws NullPointerException,
            // which the catch below turns into false.
            isGalaxyBrand = (Boolean) getEnableStatusMethod.invoke(cscFeatureInstance, "CscFeature_Common_ReplaceSecBrandAsGalaxy", false);
        } catch (ClassNotFoundException e) {
            AsmLog.i(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            AsmLog.i(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            AsmLog.i(TAG, "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            AsmLog.i(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            AsmLog.i(TAG, "InvocationTargetException");
        } catch (NullPointerException e) {
            AsmLog.i(TAG, "NullPointerException");
        } catch (Exception e) {
            AsmLog.i(TAG, "Exception");
        }
        return isGalaxyBrand;
    }

    /**
     * A false result is cached as well, so a failed reflective lookup is never retried in this
     * process.
     */
    public static boolean isGalaxyBrand() {
        if (sGalaxyBrand != null) {
            return sGalaxyBrand;
        }

        sGalaxyBrand = getCscFeatureReplaceSecBrandAsGalaxy();
        return sGalaxyBrand;
    }

    public static boolean isSupportFace() {
        // Not cached: each call asks the package manager through the application context held by
        // AsmManager.
        return AsmManager.getInstance().getApplicationContext().getPackageManager()
                .hasSystemFeature("com.samsung.android.bio.face");
    }

    public static boolean isSupportFingerprint() {
        return AsmManager.getInstance().getApplicationContext().getPackageManager()
                .hasSystemFeature("com.sec.feature.fingerprint_manager_service");
    }

    public static boolean isSupportIris() {
        return AsmManager.getInstance().getApplicationContext().getPackageManager()
                .hasSystemFeature("com.samsung.android.camera.iris");
    }

    public static boolean isSupportLegacyCallerId() {
        if (sCacheIsSupportLegacyCallerId != null) {
            return sCacheIsSupportLegacyCallerId.booleanValue();
        }

        // The flag is a plain substring test on the policy. For example, a policy
        // "LockOut,LegacyCallerId" makes both this method and isSupportLockOut return true, while
        // a null or empty policy gives false.
        String featurePolicy = getCscFeatureFidoConfigPolicy();
        if (TextUtils.isEmpty(featurePolicy) || !featurePolicy.contains("LegacyCallerId")) {
            sCacheIsSupportLegacyCallerId = false;
            return sCacheIsSupportLegacyCallerId.booleanValue();
        }
        sCacheIsSupportLegacyCallerId = true;
        return sCacheIsSupportLegacyCallerId.booleanValue();
    }

    public static boolean isSupportLockOut() {
        if (sCacheIsSupportLockOut != null) {
            return sCacheIsSupportLockOut.booleanValue();
        }

        // Reads the policy again rather than sharing the other flag's lookup, so the reflective
        // call can run once per flag. The match is case-sensitive, so "lockout" would not count.
        String featurePolicy = getCscFeatureFidoConfigPolicy();
        if (TextUtils.isEmpty(featurePolicy) || !featurePolicy.contains("LockOut")) {
            sCacheIsSupportLockOut = false;
            return sCacheIsSupportLockOut.booleanValue();
        }
        sCacheIsSupportLockOut = true;
        return sCacheIsSupportLockOut.booleanValue();
    }
}
