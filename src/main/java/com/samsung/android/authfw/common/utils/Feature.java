/*
 * Answers capability questions about the device and about one relying-party integration. Hardware
 * and biometric support come straight from PackageManager system features on each call. Policy
 * flags come from a CSC feature configuration string reached by reflection; each flag is a
 * substring check on that string and is cached in a static Boolean after the first call. The brand
 * flag is read by reflection and cached the same way. The DAccount checks compare an app ID, or a
 * package's name and certificate hash, against fixed lists filled in the static initializer.
 */
package com.samsung.android.authfw.common.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;

import collect.ListUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public final class Feature {
    private static final String TAG = Feature.class.getSimpleName();
    private static final String DCM_DACCOUNT_PACKAGE_NAME = "com.nttdocomo.android.idmanager";
    private static final String DCM_DACCOUNT_PRD_FIDO_APP_ID = "https://id.rp-one.example/conf/fido/facets.uaf";
    private static final String DCM_DACCOUNT_PRE_FIDO_APP_ID = "https://ve.id.rp-one.example/conf/fido/facets.uaf";
    private static final String DCM_DACCOUNT_PRE_2ND_FIDO_APP_ID = "https://rp-two.example:8443/tutorial/uaf/facets.uaf";
    private static final String DCM_DACCOUNT_TEST_FIDO_APP_ID = "https://fido-rp.vendor.example/onpremise/trp/uaf/trustedfacets";

    /**
     * Accepted DAccount app IDs, filled in the static block and compared by exact string match.
     */
    private static List<String> sDAccountAppId = new ArrayList<>();

    private static final String DCM_DACCOUNT_USER_APP_CERT_HASH = "TXRFZlpUVm4wU0UwNy9ZdDFZVFFJQlV4ck5ML1Z1dmtLaytCUzd2b3ROaw";
    private static final String DCM_DACCOUNT_ENG_APP_CERT_HASH = "R0R5bWppZWlJaS9lTFVZOTU2RnRvL3p4Mm9DTi9FTGVFeWJJOWo5aGxOTQ";

    /**
     * Null means not yet computed; once set, the value, true or false, is returned for the life of
     * the process without reading the policy again.
     */
    private static Boolean sCacheIsSupportLegacyCallerId;
    private static Boolean sCacheIsSupportLockOut;
    private static Boolean sCacheIsSupportLockOutUi;
    private static Boolean sCacheIsSupportBiometricKeyLink;
    private static Boolean sCacheIsSupportMultimodalAuthentication;

    private static Boolean sGalaxyBrand;
    private static final String BUILD_CONFIG_FLAVOR_PRE = "pre";

    /**
     * Certificate hashes accepted for the DAccount package, compared by equals with the hash from
     * PackageVerifier.
     */
    private static final List<String> sDAccountAppCertHashList = new ArrayList<>();

    static {
        sDAccountAppId.add(DCM_DACCOUNT_PRD_FIDO_APP_ID);
        sDAccountAppId.add(DCM_DACCOUNT_PRE_FIDO_APP_ID);
        sDAccountAppId.add(DCM_DACCOUNT_PRE_2ND_FIDO_APP_ID);
        sDAccountAppCertHashList.add(DCM_DACCOUNT_USER_APP_CERT_HASH);
        sDAccountAppCertHashList.add(DCM_DACCOUNT_ENG_APP_CERT_HASH);
    }

    @SuppressWarnings("unchecked")
    private static String getCscFeatureFidoConfigPolicy() {
        Class cls = null;
        try {
            cls = Class.forName("com.samsung.android.feature.SemCscFeature");
        } catch (ClassNotFoundException e) {
            CommonLog.v(TAG, "ClassNotFoundException");
        }

        try {
            if (cls == null) {
                cls = Class.forName("com.sec.android.app.CscFeature");
            }
            // getInstance is static, so the receiver passed to invoke is ignored.
            Object classInstance = cls.getMethod("getInstance").invoke(cls);
            return (String) classInstance.getClass().getMethod(
                    "getString", String.class).invoke(classInstance,
                    "CscFeature_Fido_ConfigPolicy");
        } catch (ClassNotFoundException e) {
            CommonLog.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            CommonLog.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            CommonLog.e(TAG, "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            CommonLog.e(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            CommonLog.e(TAG, "InvocationTargetException");
        } catch (NullPointerException e) {
            CommonLog.e(TAG, "NullPointerException");
        } catch (Exception e) {
            CommonLog.e(TAG, "Exception");
        }
        return null;
    }

    /**
     * Uses the same two-class lookup as the policy reader, but the boolean getter has a different
     * name on each class: getBoolean on the newer one and getEnableStatus on the older one, both
     * taking the key and a default of false.
     */
    private static boolean getCscFeatureReplaceSecBrandAsGalaxy() {
        Class cls = null;
        boolean result = false;
        try {
            cls = Class.forName("com.samsung.android.feature.SemCscFeature");
        } catch (ClassNotFoundException e) {
            CommonLog.v(TAG, "ClassNotFoundException");
        }

        try {
            String method = "getBoolean";
            if (cls == null) {
                cls = Class.forName("com.sec.android.app.CscFeature");
                method = "getEnableStatus";
            }
            Object classInstance = cls.getMethod("getInstance")
                    .invoke(cls);
            // The reflective result is unboxed to boolean; a null return throws
            // NullPointerException, which is caught and leaves result false.
            result = (boolean) classInstance
                    .getClass()
                    .getMethod(
                            method,
                            String.class,
                            boolean.class)
                    .invoke(classInstance,
                            "CscFeature_Common_ReplaceSecBrandAsGalaxy",
                            false);

        } catch (ClassNotFoundException e) {
            CommonLog.i(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            CommonLog.i(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            CommonLog.i(TAG, "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            CommonLog.i(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            CommonLog.i(TAG, "InvocationTargetException");
        } catch (NullPointerException e) {
            CommonLog.i(TAG, "NullPointerException");
        } catch (Exception e) {
            CommonLog.i(TAG, "Exception");
        }
        // False on any failure, so a device without either class is treated as not needing the
        // brand replacement.
        return result;
    }

    public static List<String> getDAccountAppIds() {
        return ListUtil.copyOf(sDAccountAppId);
    }

    // for dcm
    public static boolean isDAccountAppId(final String appId) {
        // Null or empty IDs are rejected before the lookup; any other ID must equal one of the
        // listed IDs exactly, with no prefix match or case folding.
        CommonLog.v(TAG, "isDAccountAppId : " + appId);
        return (!TextUtils.isEmpty(appId) && sDAccountAppId.contains(appId));
    }

    // for dcm
    public static boolean isDAccountPackage(final String packageName) {
        // Both conditions must hold: the package name equals the fixed DAccount package, and its
        // certificate hash equals one of the two listed hashes. Another package signed with the
        // same certificate is rejected.
        String certHash = PackageVerifier.getAppCertificationHash(packageName);
        for (String appCertHash : sDAccountAppCertHashList) {
            if (certHash.equals(appCertHash) &&
                    DCM_DACCOUNT_PACKAGE_NAME.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportBiometricKeyLink() {
        // Each cached policy method reads the policy separately on its own first call; the caches
        // don't share one read.
        if (sCacheIsSupportBiometricKeyLink != null) {
            return sCacheIsSupportBiometricKeyLink;
        }

        String feature = getCscFeatureFidoConfigPolicy();

        // Matches by substring anywhere in the policy; for example, a policy of
        // "LockOut,BioKeyLink" makes this true and isSupportLegacyCallerId false. A null or empty
        // policy gives false, and that false is cached too.
        sCacheIsSupportBiometricKeyLink = !TextUtils.isEmpty(feature) && feature.contains("BioKeyLink");

        return sCacheIsSupportBiometricKeyLink;
    }

    public static boolean isSupportFace() {
        // SAMSUNG_FEATURE_FACE (Samsung)
        // FEATURE_FACE (Google)
        PackageManager pm = CommonContext.get().getPackageManager();
        // True when either the vendor face feature or the platform FEATURE_FACE is declared; the
        // result isn't cached, so every call asks PackageManager.
        return pm.hasSystemFeature("com.samsung.android.bio.face") ||
                pm.hasSystemFeature(PackageManager.FEATURE_FACE);
    }

    public static boolean isSupportFingerprint() {
        // FEATURE_FINGERPRINT (Google)
        PackageManager pm = CommonContext.get().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    public static boolean isSupportIntelligentScan() {
        PackageManager pm = CommonContext.get().getPackageManager();
        return pm.hasSystemFeature("com.samsung.android.biometrics");
    }

    public static boolean isSupportIris() {
        // SAMSUNG_FEATURE_IRIS (Samsung)
        PackageManager pm = CommonContext.get().getPackageManager();
        return pm.hasSystemFeature("com.samsung.android.camera.iris");
    }

    public static boolean isSupportLegacyCallerId() {
        if (sCacheIsSupportLegacyCallerId != null) {
            return sCacheIsSupportLegacyCallerId;
        }

        String feature = getCscFeatureFidoConfigPolicy();

        // Same substring test as isSupportBiometricKeyLink, keyed on LegacyCallerId.
        sCacheIsSupportLegacyCallerId = !TextUtils.isEmpty(feature) && feature.contains("LegacyCallerId");

        return sCacheIsSupportLegacyCallerId;
    }

    public static boolean isSupportLockOut() {
        if (sCacheIsSupportLockOut != null) {
            return sCacheIsSupportLockOut;
        }

        String feature = getCscFeatureFidoConfigPolicy();

        sCacheIsSupportLockOut = !TextUtils.isEmpty(feature) && feature.contains("LockOut");

        return sCacheIsSupportLockOut;
    }

    public static boolean isSupportLockOutUi() {
        if (sCacheIsSupportLockOutUi != null) {
            return sCacheIsSupportLockOutUi;
        }

        String feature = getCscFeatureFidoConfigPolicy();

        sCacheIsSupportLockOutUi = !TextUtils.isEmpty(feature) && feature.contains("LockOutUI");

        return sCacheIsSupportLockOutUi;
    }

    public static boolean isSupportMultimodalAuthentication() {
        if (sCacheIsSupportMultimodalAuthentication != null) {
            return sCacheIsSupportMultimodalAuthentication;
        }

        String feature = getCscFeatureFidoConfigPolicy();

        // Needs MultimodalAuth to appear in the policy string; an empty policy caches false.
        sCacheIsSupportMultimodalAuthentication = !TextUtils.isEmpty(feature)
                && feature.contains("MultimodalAuth");

        return sCacheIsSupportMultimodalAuthentication;
    }

    public static boolean isSupportSPen() {
        // SAMSUNG_FEATURE_SPEN_USP
        PackageManager pm = CommonContext.get().getPackageManager();
        return pm.hasSystemFeature("com.sec.feature.spen_usp");
    }

    public static boolean needGalaxyBrand() {
        // Caches the brand flag the same way as the policy flags, so a failed read caches false.
        if (sGalaxyBrand != null) {
            return sGalaxyBrand;
        }
        sGalaxyBrand = getCscFeatureReplaceSecBrandAsGalaxy();
        return sGalaxyBrand;

    }
}
