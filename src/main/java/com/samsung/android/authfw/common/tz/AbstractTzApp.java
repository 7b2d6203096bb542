/*
 * Determines once, at class load, which trusted-application file name and which per-chip directory
 * apply to this device, using the ro.chipname and ro.build.flavor system properties. It also
 * declares the operations subclasses supply to open, list, borrow and return that file as streams
 * or parcel descriptors. The first static block picks a file name from the chip family by
 * substring. The second builds a table from chip name to a default path plus flavor-specific
 * overrides. It then resolves MATCHED_CHIP_PATH before MATCHED_FLAVOR_PATH, because the flavor
 * lookup needs the chip key.
 */
package com.samsung.android.authfw.common.tz;

import android.content.Context;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.trustzone.util.SystemProperties;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

abstract class AbstractTzApp {
    private static final String TAG = "AbstractTzApp";

    private static final String BF_TZAPP_NAME = "/00000000-0000-0000-0000-000000000067.bf";
    private static final String QCOM_TZAPP_NAME = "/authnr.mbn";
    private static final String LSI_TZAPP_NAME = "/ffffffff00000000000000000000001f.tlbin";

    /**
     * It is null only when ro.chipname is absent; any chip not containing msm, sdm or exynos gets
     * the BF name, so "mt6757" resolves to BF_TZAPP_NAME.
     */
    static String TZ_FILE_NAME;

    static {

        String chipName = SystemProperties.getProperties("ro.chipname");

        if (chipName == null) {
            CommonLog.e(TAG, "chipName cannot be null");
            TZ_FILE_NAME = null;
        } else if (chipName.toLowerCase(Locale.US).contains("msm") ||
                chipName.toLowerCase(Locale.US).contains("sdm")) {
            TZ_FILE_NAME = QCOM_TZAPP_NAME;
        } else if (chipName.toLowerCase(Locale.US).contains("exynos")) {
            TZ_FILE_NAME = LSI_TZAPP_NAME;
        } else {
            TZ_FILE_NAME = BF_TZAPP_NAME;
        }
    }

    static final String MATCHED_CHIP_PATH;
    static final String MATCHED_FLAVOR_PATH;

    static {
        // Maps each supported chip name to its default path and build-flavor specific paths
        Map<String, ChipFlavors> chipFlavorsMap = new HashMap<>();
        chipFlavorsMap.put("msm8953", new ChipFlavors("msm8953"));
        ChipFlavors msm8976Flavors = new ChipFlavors("msm8976");
        // A build flavor containing "c9lte" switches msm8976 from its default "msm8976" directory
        // to "msm8976pro".
        msm8976Flavors.add("c9lte", "msm8976pro");
        chipFlavorsMap.put("msm8976", msm8976Flavors);
        ChipFlavors msm8996Flavors = new ChipFlavors("msm8996/hero");
        msm8996Flavors.add("grace", "msm8996/grace");
        chipFlavorsMap.put("msm8996", msm8996Flavors);
        chipFlavorsMap.put("msm8998", new ChipFlavors("msm8998"));
        chipFlavorsMap.put("sdm450",  new ChipFlavors("sdm450"));
        chipFlavorsMap.put("sdm660",  new ChipFlavors("sdm660"));
        chipFlavorsMap.put("sdm845",  new ChipFlavors("sdm845"));
        chipFlavorsMap.put("exynos5430", new ChipFlavors("exynos5430"));
        chipFlavorsMap.put("exynos5433", new ChipFlavors("exynos5433"));
        chipFlavorsMap.put("exynos7420", new ChipFlavors("exynos7420"));
        chipFlavorsMap.put("exynos7570", new ChipFlavors("exynos7570"));
        chipFlavorsMap.put("exynos7580", new ChipFlavors("exynos7580"));
        chipFlavorsMap.put("exynos7870", new ChipFlavors("exynos7870"));
        chipFlavorsMap.put("exynos7880", new ChipFlavors("exynos7880"));
        ChipFlavors exynos7885Flavors = new ChipFlavors("exynos7885");
        chipFlavorsMap.put("exynos7885", exynos7885Flavors);
        // exynos7884 shares the exynos7885 instance, so both chips resolve to the "exynos7885"
        // path.
        chipFlavorsMap.put("exynos7884", exynos7885Flavors);
        chipFlavorsMap.put("exynos7890", new ChipFlavors("exynos7890"));
        ChipFlavors exynos8890Flavors = new ChipFlavors("exynos8890/mobicore310trustlet");
        exynos8890Flavors.add("grace", "exynos8890/mobicore311trustlet");
        chipFlavorsMap.put("exynos8890", exynos8890Flavors);
        chipFlavorsMap.put("exynos8895", new ChipFlavors("exynos8895"));
        chipFlavorsMap.put("exynos9810", new ChipFlavors("exynos9810"));
        chipFlavorsMap.put("mt6757", new ChipFlavors("mt6757"));

        // Order matters: getMatchedFlavorPath reads MATCHED_CHIP_PATH, and the table is used only
        // within this block.
        MATCHED_CHIP_PATH = getMatchedChipPath(chipFlavorsMap);
        MATCHED_FLAVOR_PATH = getMatchedFlavorPath(chipFlavorsMap, MATCHED_CHIP_PATH);
    }

    /**
     * Holds one chip's default path and a map from build-flavor substring to override path.
     */
    private static class ChipFlavors {
        private String mDefaultPath;
        private Map<String, String> mChipFlavors;

        ChipFlavors(String defaultPath) {
            mDefaultPath = defaultPath;
            mChipFlavors = new HashMap<>();
        }

        private String getDefaultPath() {
            return mDefaultPath;
        }

        private String getFlavorPath(String flavor) {
            return mChipFlavors.get(flavor);
        }

        private Set<String> getFlavorSet() {
            return mChipFlavors.keySet();
        }

        public void add(String flavor, String flavorPath) {
            mChipFlavors.put(flavor, flavorPath);
        }

        /**
         * Returns the internal map itself, so entries added through it change the flavor table.
         */
        public Map<String, String> get() {
            return mChipFlavors;
        }
    }

    static String getChipNameLowerCase() {
        String chipName = SystemProperties.getProperties("ro.chipname");
        if (chipName == null) {
            return null;
        }

        return chipName.toLowerCase(Locale.US);
    }

    /**
     * Returns the lowercase chip name only when it is an exact key of the table, unlike the
     * substring test in the first static block. For example "SDM845" gives "sdm845", while
     * "sdm855" gives null.
     */
    private static String getMatchedChipPath(Map<String, ChipFlavors> chipFlavorsMap) {
        String chipName = getChipNameLowerCase();
        String status = null;

        if (chipName == null) {
            CommonLog.e(TAG, "chipName is null!");
        } else {
            CommonLog.d(TAG, "[CHIP_INFO][CHIP_NAME]" + chipName);

            if (!chipFlavorsMap.containsKey(chipName)) {
                CommonLog.e(TAG, "Not Supported Chip!");
            } else {
                status = chipName;
            }
        }

        return status;
    }

    /**
     * A non-null chipPath must be a key of chipFlavorsMap, since its entry is dereferenced without
     * a check. The match is by substring: for chip "msm8996", a flavor such as "graceltexx-user"
     * contains "grace" and yields "msm8996/grace"; any other flavor yields "msm8996/hero". With
     * several flavors, HashMap iteration order decides which one matches first.
     */
    static String getMatchedFlavorPath(Map<String, ChipFlavors> chipFlavorsMap, String chipPath) {
        String buildFlavor = SystemProperties.getProperties("ro.build.flavor");
        if (chipPath == null || buildFlavor == null) {
            CommonLog.e(TAG, "buildFlavor is null!");

            return null;
        } else {
            buildFlavor = buildFlavor.toLowerCase(Locale.US);

            CommonLog.d(TAG, "[CHIP_INFO][BL_FLAVOR]" + buildFlavor);
        }

        ChipFlavors chipFlavors = chipFlavorsMap.get(chipPath);
        String status = chipFlavors.getDefaultPath();

        if (!chipFlavors.get().isEmpty()) {
            for (String flavor : chipFlavors.getFlavorSet()) {
                if (buildFlavor.contains(flavor)) {
                    status = chipFlavors.getFlavorPath(flavor);
                    break;
                }
            }
        } else {
            CommonLog.v(TAG, "chipFlavors is Empty!");
        }

        return status;
    }

    abstract String getFilePath();

    /**
     * Streams and parcel descriptors are declared as borrow/return pairs; subclasses decide what
     * borrowing and returning mean and what the boolean reports.
     */
    abstract FileInputStream borrowFileInputStream(Context context);

    abstract boolean returnFileInputStream(FileInputStream fileInputStream);

    abstract AugParcelFd borrowParcelFD(Context context);

    abstract boolean returnParcelFD(AugParcelFd parcelFileDescriptor);

    abstract TzAppInternal getInternalTzApp();

    abstract InputStream open(Context context, String tzAppName);

    abstract String[] list(Context context);
}
