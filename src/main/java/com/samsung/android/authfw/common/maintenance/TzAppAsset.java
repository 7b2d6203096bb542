/*
 * Serves the image bundled in the app's assets. A static table maps each lowercased chip name to a
 * default asset directory plus optional build-flavor overrides. At class load, the chip and flavor
 * properties pick one directory, and the base-class file name is appended to it to form the asset
 * path. The borrow methods open that asset through AssetManager and hand out a stream, or a
 * descriptor with its offset and length; the return methods close it. list and open use the
 * directory named after the chip itself rather than the matched path.
 */
package com.samsung.android.authfw.common.maintenance;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.SystemProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class TzAppAsset extends AbstractTzApp {

    private static final String TAG = "TzAppAsset";
    private static final String MATCHED_CHIP_PATH;
    private static final String ASSET_TZ_FILE_PATH;

    static {
        // Local table used only to compute MATCHED_CHIP_PATH. Keys must be lowercase because the
        // chip property is lowercased before lookup.
        Map<String, ChipFlavors> CHIP_LISTS = new HashMap<>();

        // -----------------------------< Qualcomm Based SoC >---------------------------------------------------

        // Qualcomm MSM8976
        ChipFlavors msm8976 = new ChipFlavors("msm8976");
        // A build flavor containing "c9ltechn" selects "msm8976pro" instead of the default
        // "msm8976".
        msm8976.add("c9ltechn", "msm8976pro");
        CHIP_LISTS.put("msm8976", msm8976);

        // Qualcomm MSM8996
        ChipFlavors msm8996 = new ChipFlavors("msm8996/hero");
        // Flavor keys match as substrings of the lowercased build flavor: a flavor containing
        // "grace" gets "msm8996/grace", and any other flavor keeps "msm8996/hero".
        msm8996.add("grace", "msm8996/grace");
        CHIP_LISTS.put("msm8996", msm8996);

        // Qualcomm MSM8998
        ChipFlavors msm8998 = new ChipFlavors("msm8998");
        CHIP_LISTS.put("msm8998", msm8998);

        // -----------------------------< LSI Based SoC >--------------------------------------------------------

        // LSI Exynos5430
        ChipFlavors exynos5430 = new ChipFlavors("exynos5430");
        CHIP_LISTS.put("exynos5430", exynos5430);

        // LSI Exynos5433
        ChipFlavors exynos5433 = new ChipFlavors("exynos5433");
        CHIP_LISTS.put("exynos5433", exynos5433);

        // LSI Exynos7420
        ChipFlavors exynos7420 = new ChipFlavors("exynos7420");
        CHIP_LISTS.put("exynos7420", exynos7420);

        // LSI Exynos7580
        ChipFlavors exynos7580 = new ChipFlavors("exynos7580");
        CHIP_LISTS.put("exynos7580", exynos7580);

        // LSI Exynos7870
        ChipFlavors exynos7870 = new ChipFlavors("exynos7870");
        CHIP_LISTS.put("exynos7870", exynos7870);

        // LSI Exynos7880
        ChipFlavors exynos7880 = new ChipFlavors("exynos7880");
        CHIP_LISTS.put("exynos7880", exynos7880);

        // LSI Exynos7890
        ChipFlavors exynos7890 = new ChipFlavors("exynos7890");
        CHIP_LISTS.put("exynos7890", exynos7890);

        // LSI Exynos8890
        ChipFlavors exynos8890 = new ChipFlavors("exynos8890/mobicore310trustlet");
        exynos8890.add("grace", "exynos8890/mobicore311trustlet");
        CHIP_LISTS.put("exynos8890", exynos8890);

        // LSI Exynos8895
        ChipFlavors exynos8895 = new ChipFlavors("exynos8895");
        CHIP_LISTS.put("exynos8895", exynos8895);

        // MediaTek MT6757
        ChipFlavors mt6757 = new ChipFlavors("mt6757");
        CHIP_LISTS.put("mt6757", mt6757);

        // Null when either property is missing or the chip is not in the table.
        MATCHED_CHIP_PATH = initMatchedChipPath(CHIP_LISTS);
        // Plain concatenation, e.g. chip "msm8998" gives "msm8998" + "/authnr.mbn" =
        // "msm8998/authnr.mbn".
        ASSET_TZ_FILE_PATH = MATCHED_CHIP_PATH + TZ_FILE_NAME;
    }

    /**
     * Returns null when the asset cannot be opened. openFd works only on assets stored
     * uncompressed in the package.
     */
    private AssetFileDescriptor getAssetFileDescriptor(Context context) {
        AssetManager assetManager = context.getAssets();
        AssetFileDescriptor assetFileDescriptor = null;

        try {
            assetFileDescriptor = assetManager.openFd(getFilePath());
        } catch (IOException e) {
            CommonLog.w(TAG, "getAssetFileDescriptor fails to openFd()");
        }

        return assetFileDescriptor;
    }

    private static String getChipNameLowerCase() {
        String chipName = SystemProperties.getProperties("ro.chipname");
        return (chipName == null) ? null : chipName.toLowerCase();
    }

    /**
     * Returns the path of the first flavor key found in the build flavor, otherwise the chip's
     * default path, or null when a property is missing or the chip is unknown.
     */
    private static String initMatchedChipPath(Map<String, ChipFlavors> chipLists) {
        String matchedChipPath = null;

        // Retrieve chipName and buildFlavor from system properties
        String chipName = getChipNameLowerCase();
        String buildFlavor = SystemProperties.getProperties("ro.build.flavor");

        if (chipName == null || buildFlavor == null) {
            CommonLog.e(TAG, "chipName or buildFlavor is null!");
        } else {
            buildFlavor = buildFlavor.toLowerCase();
            CommonLog.d(TAG, "[CHIP_INFO][CHIP_NAME]" + chipName);
            CommonLog.d(TAG, "[CHIP_INFO][BL_FLAVOR]" + buildFlavor);

            if (!chipLists.containsKey(chipName)) {
                CommonLog.e(TAG, "Not Supported Chip!");
            } else {
                ChipFlavors flavors = chipLists.get(chipName);
                matchedChipPath = flavors.getDefaultPath();

                // Chips without overrides skip the flavor scan and keep the default path.
                if (flavors.get().isEmpty()) {
                    CommonLog.v(TAG, "chipFlavors is Empty!");
                } else {
                    // HashMap iteration order is unspecified, so if several keys matched, the
                    // chosen path would depend on that order. Each chip in the table has at most
                    // one key.
                    for (String flavorKey : flavors.getFlavorSet()) {
                        if (buildFlavor.contains(flavorKey)) {
                            matchedChipPath = flavors.getFlavorPath(flavorKey);
                            break;
                        }
                    }
                }
            }
        }

        return matchedChipPath;
    }

    @Override
    public FileInputStream borrowFileInputStream(Context context) {
        FileInputStream fileInputStream = null;
        AssetFileDescriptor assetFileDescriptor = getAssetFileDescriptor(context);

        if (assetFileDescriptor != null) {
            try {
                fileInputStream = assetFileDescriptor.createInputStream();
            } catch (IOException e) {
                CommonLog.e(TAG, "borrowFileInputStream fails to createInputStream()");
            }
        }
        return fileInputStream;
    }

    @Override
    public AugParcelFd borrowParcelFD(Context context) {
        AugParcelFd augParcelFd = null;
        AssetFileDescriptor assetFileDescriptor = getAssetFileDescriptor(context);

        if (assetFileDescriptor == null) {
            return augParcelFd;
        } else {
            ParcelFileDescriptor parcelFileDescriptor = assetFileDescriptor.getParcelFileDescriptor();
            augParcelFd =
                    new AugParcelFd(
                            parcelFileDescriptor,
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
        }

        return augParcelFd;
    }

    @Override
    public String getFilePath() {
        return ASSET_TZ_FILE_PATH;
    }

    @Override
    public String[] list(Context context) {
        String chipName = getChipNameLowerCase();

        if (chipName == null) {
            CommonLog.e(TAG, "fails in getChipNameLowerCase()");
            return new String[0];
        }

        try {
            return context.getAssets().list(chipName);
        } catch (IOException e) {
            CommonLog.e(TAG, "assetManager fails in listing files");
            return new String[0];
        }
    }

    @Override
    public InputStream open(Context context, String assetPath) {
        try {
            return context.getAssets().open(getChipNameLowerCase() + "/" + assetPath);
        } catch (IOException e) {
            CommonLog.e(TAG, "assetManager fails in opening " + assetPath);
            return null;
        }
    }

    @Override
    public boolean returnFileInputStream(FileInputStream InputStream) {
        try {
            InputStream.close();
        } catch (IOException e) {
            CommonLog.w(TAG, "returnParcelFD fails to close()");
        }

        return true;
    }

    @Override
    public boolean returnParcelFD(AugParcelFd augParcelFd) {
        try {
            augParcelFd.getParcelFileDescriptor().close();
        } catch (IOException e) {
            CommonLog.w(TAG, "returnParcelFD fails to close()");
        }

        return true;
    }

    /**
     * Holds a default directory plus a map from build-flavor substring to an override directory.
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

        private String getFlavorPath(String key) {
            return mChipFlavors.get(key);
        }

        private Set<String> getFlavorSet() {
            return mChipFlavors.keySet();
        }

        /**
         * Adding an existing key replaces its path.
         */
        public void add(String key, String flavorPath) {
            mChipFlavors.put(key, flavorPath);
        }

        public Map<String, String> get() {
            return mChipFlavors;
        }
    }
}
