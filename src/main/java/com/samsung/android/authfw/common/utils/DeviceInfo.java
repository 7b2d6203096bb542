/*
 * Resolves the path of a trusted-application image for the current device. It maps the
 * "ro.chipname" system property to a table of supported chips, then may refine the choice by the
 * "ro.build.flavor" property. The static table is built once at class load. Each entry holds a
 * default directory, per-flavor directories and a file name chosen from the default directory's
 * text. getTzAppPath is the public entry point and returns null, after logging, when the chip
 * cannot be resolved.
 */
package com.samsung.android.authfw.common.utils;

import com.samsung.android.authfw.common.CommonLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * Holds one chip's directories. The file name is picked once from the base path, so flavor
     * directories always reuse the base chip's file name.
     */
    private static class ChipFlavors {

        private static final String QCOM_TZAPP_NAME = "/authnr.mbn";
        private static final String LSI_TZAPP_NAME = "/ffffffff00000000000000000000001f.tlbin";
        private static final String BF_TZAPP_NAME = "/00000000-0000-0000-0000-000000000067.bf";

        private Map<String, String> mChipFlavors;
        private String mDefaultPath;
        private String mFileName;

        public ChipFlavors(String basePath) {
            mDefaultPath = basePath;
            mChipFlavors = new HashMap<String, String>();

            // The substring checks run in order, so a base path containing "msm" wins. Anything
            // else, such as "mt6757", falls through to the third name.
            if (basePath.contains("msm")) {
                mFileName = QCOM_TZAPP_NAME;
            } else if (basePath.contains("exynos")) {
                mFileName = LSI_TZAPP_NAME;
            } else {
                mFileName = BF_TZAPP_NAME;
            }
        }

        public void add(String chipFlavor, String path) {
            mChipFlavors.put(chipFlavor, path);
        }

        public Map<String, String> get() {
            return mChipFlavors;
        }

        public String getDefaultPath() {
            return mDefaultPath + mFileName;
        }

        public String getFlavorPath(String chipFlavor) {
            // An unknown flavor yields "null" plus the file name, so callers pass only keys taken
            // from getFlavorSet.
            return mChipFlavors.get(chipFlavor) + mFileName;
        }

        public Set<String> getFlavorSet() {
            return mChipFlavors.keySet();
        }
    }

    /**
     * Keys must be lowercase because lookups use the lowercased chip name. For example, "msm8996"
     * resolves by default to "msm8996/hero" plus the file name, or to "msm8996/grace" plus it when
     * the build flavor contains "grace".
     */
    private static Map<String, ChipFlavors> mSupportedChipList = new HashMap<>();

    static {
        ChipFlavors msm8976 = new ChipFlavors("msm8976");
        msm8976.add("c9ltechn", "msm8976pro");
        mSupportedChipList.put("msm8976", msm8976);

        ChipFlavors msm8996 = new ChipFlavors("msm8996/hero");
        msm8996.add("grace", "msm8996/grace");
        mSupportedChipList.put("msm8996", msm8996);
        mSupportedChipList.put("msm8998", new ChipFlavors("msm8998"));
        mSupportedChipList.put("exynos7420", new ChipFlavors("exynos7420"));
        mSupportedChipList.put("exynos7580", new ChipFlavors("exynos7580"));
        mSupportedChipList.put("exynos7870", new ChipFlavors("exynos7870"));
        mSupportedChipList.put("exynos7880", new ChipFlavors("exynos7880"));
        mSupportedChipList.put("exynos7890", new ChipFlavors("exynos7890"));
        ChipFlavors exynos8890 = new ChipFlavors("exynos8890/mobicore310trustlet");
        exynos8890.add("grace", "exynos8890/mobicore311trustlet");
        mSupportedChipList.put("exynos8890", exynos8890);
        mSupportedChipList.put("exynos8895", new ChipFlavors("exynos8895"));
        mSupportedChipList.put("mt6757", new ChipFlavors("mt6757"));
    }

    private static String getMatchedChipPath() {
        String path = null;
        String chipName = SystemProperties.getProperties("ro.chipname");
        String buildFlavor = SystemProperties.getProperties("ro.build.flavor");

        if (chipName == null || buildFlavor == null) {
            CommonLog.e(TAG, "chipName or buildFlavor is null!");
        } else {
            chipName = chipName.toLowerCase();
            buildFlavor = buildFlavor.toLowerCase();

            CommonLog.d(TAG, "[CHIP_INFO][CHIP_NAME]" + chipName);
            CommonLog.d(TAG, "[CHIP_INFO][BL_FLAVOR]" + buildFlavor);

            // The chip name must match a key exactly, unlike the substring match used for build
            // flavors below.
            if (!mSupportedChipList.containsKey(chipName)) {
                CommonLog.e(TAG, "Not Supported Chip!");
            } else {
                ChipFlavors chipFlavors = mSupportedChipList.get(chipName);

                if (chipFlavors.get().isEmpty()) {
                    CommonLog.v(TAG, "chipFlavors isEmpty!");
                    // No need for searching buildFlavor
                    path = chipFlavors.getDefaultPath();
                } else {
                    // The first flavor key found in the build flavor wins, and HashMap iteration
                    // order is unspecified, so overlapping keys would be picked unpredictably. For
                    // example, build flavor "c9ltechn-user" on msm8976 yields
                    // "msm8976pro/authnr.mbn".
                    for (String chipflavor : chipFlavors.getFlavorSet()) {
                        if (buildFlavor.contains(chipflavor)) {
                            path = chipFlavors.getFlavorPath(chipflavor);
                            break;
                        }
                    }

                    // No flavor matched, so the chip's default path applies.
                    if (path == null) {
                        path = chipFlavors.getDefaultPath();
                    }
                }
            }
        }
        return path;
    }

    public static String getTzAppPath() {
        CommonLog.v(TAG, "getTzAppPath()");
        String path = getMatchedChipPath();
        if (path == null) {
            CommonLog.e(TAG, "Tz Application Path is wrong");
        } else {
            CommonLog.d(TAG, "[CHIP_INFO][FILE_PATH]" + path);
        }

        return path;
    }
}
