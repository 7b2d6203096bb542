/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties.get
 * method and offers getters for specific properties. getProperties returns null only when the
 * reflective call fails, and the other string getters replace that null with an empty string, so
 * they never return null. getFirstApiLevel turns the value into an int with 0 as fallback.
 * getDeviceChipName falls back to a second property and normalizes some values. isJdmDevice reads
 * the device's floating-feature configuration instead of a property.
 */
package com.samsung.android.authfw.trustzone.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.samsung.android.feature.SemFloatingFeature;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemProperties {
    private static final String TAG = SystemProperties.class.getSimpleName();

    /**
     * Names of the system properties read by the getters below; each getter passes one of them to
     * getProperties.
     */
    private static final String sDevice = "ro.product.device";
    private static final String sTeegrisReady = "vendor.tzts_daemon";
    private static final String sIcccVersion = "ro.config.iccc_version";
    private static final String sBuildFlavor = "ro.build.flavor";
    private static final String sKeytype = "ro.security.keystore.keytype";
    private static final String sFirstApiLevel = "ro.product.first_api_level";
    private static final String sMobicoreState = "vendor.sys.mobicoredaemon.enable";
    private static final String sChipName = "ro.hardware.chipname";

    private static final String CLASS_SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String FLOATING_FEATURE_DEVICE_MANUFACTURING_TYPE
            = "SEC_FLOATING_FEATURE_COMMON_CONFIG_DEVICE_MANUFACTURING_TYPE";
    private static final String METHOD_GET = "get";
    private static final String FEATURE_JDM_DEVICE = "jdm";

    @SuppressLint("PrivateApi")
    public static String getProperties(String propName) {
        Class<?> c = null;
        try {
            // The platform class is not in the public SDK, so it is resolved by name at run time;
            // get is static, hence the null receiver.
            c = Class.forName(CLASS_SYSTEM_PROPERTIES);
            final Method get = c.getMethod(METHOD_GET, String.class);
            // The platform get returns an empty string for an unset property, so null here comes
            // only from the reflection failures caught below.
            String ret = (String) get.invoke(null, propName);

            return ret;
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "Cannot load class: " + CLASS_SYSTEM_PROPERTIES + "/" + propName + " : " + e.getMessage());
        }

        return null;
    }

    public static String getDevice() {
        String device = getProperties(sDevice);
        if (device == null) {
            Log.e(TAG, "Device is null");
            device = "";
        }

        Log.d(TAG, "Device : " + device);
        return device;
    }

    public static String getTeegrisState() {
        String teegrisState = getProperties(sTeegrisReady);
        if (teegrisState == null) {
            Log.e(TAG, "teegrisState is null");
            teegrisState = "";
        }

        Log.d(TAG, "teegrisState : " + teegrisState);
        return teegrisState;
    }

    public static String getIcccVersion() {
        String iccVersion = getProperties(sIcccVersion);
        if (iccVersion == null) {
            Log.e(TAG, "icccVersion is null");
            iccVersion = "";
        }

        Log.d(TAG, "icccVersion : " + iccVersion);
        return iccVersion;
    }

    public static String getDeviceBuildFlavor() {
        String buildFlavor = getProperties(sBuildFlavor);
        if (buildFlavor == null) {
            Log.e(TAG, "buildFlavor is null");
            buildFlavor = "";
        }

        Log.d(TAG, "buildFlavor : " + buildFlavor);
        return buildFlavor;
    }

    public static String getKeytype() {
        String keytype = getProperties(sKeytype);
        if (keytype == null) {
            Log.e(TAG, "keytype is null");
            keytype = "";
        }

        Log.d(TAG, "keytype : " + keytype);
        return keytype;
    }

    public static int getFirstApiLevel() {
        int firstApiLevel = 0;
        try {
            String firstApiLevel_str = getProperties(sFirstApiLevel);

            Log.d(TAG, "first api level : " + firstApiLevel_str);
            if (firstApiLevel_str != null) {
                // An unset property arrives as an empty string, which parseInt rejects; the catch
                // then leaves the default of 0.
                firstApiLevel = Integer.parseInt(firstApiLevel_str);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "first api level exception. " + e.getMessage());
        }
        return firstApiLevel;
    }

    public static String getMobicoreState() {
        String mobicoreState = getProperties(sMobicoreState);
        if (mobicoreState == null) {
            Log.e(TAG, "mobicoreState is null");
            mobicoreState = "";
        }

        Log.d(TAG, "mobicoreState : " + mobicoreState);
        return mobicoreState;
    }

    public static String getDeviceChipName() {
        String deviceChipName = getProperties(sChipName);
        // TextUtils.isEmpty covers both a failed lookup and an unset property before falling back
        // to the SoC model property.
        if (TextUtils.isEmpty(deviceChipName)) {
            deviceChipName = getProperties("ro.soc.model");
            if (deviceChipName != null) {
                if ("taro".equals(deviceChipName)) {
                    deviceChipName = "SM8450";
                } else if (deviceChipName.startsWith("MT") && deviceChipName.length() >= 6) {
                    deviceChipName = deviceChipName.substring(0, 6);
                    if ("MT6769".equals(deviceChipName)) {
                        deviceChipName = "MT6769T";
                    }
                }
            } else {
                // Only a null fallback lands here. An empty SoC model, or a value that matches
                // neither case above, is returned unchanged.
                Log.e(TAG, "deviceChipName is finally invalid");
                deviceChipName = "";
            }
        }

        Log.d(TAG, "deviceChipName : " + deviceChipName);
        return deviceChipName;
    }

    public static String getBuildType() {
        String buildType = getProperties("ro.build.type");
        if (buildType == null) {
            // Unlike the other getters, a failed lookup here is not logged.
            buildType = "";
        }

        return buildType;
    }

    public static boolean isJdmDevice() {
        // Compares the manufacturing-type floating feature with jdm; calling equals on the
        // constant also handles a null feature value by returning false.
        SemFloatingFeature sff = SemFloatingFeature.getInstance();
        boolean ret = FEATURE_JDM_DEVICE.equals(
                sff.getString(FLOATING_FEATURE_DEVICE_MANUFACTURING_TYPE));
        return ret;
    }
}
