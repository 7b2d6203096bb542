/*
 * Chooses where the TzApp binary is read from. Once per process, unless reset is called, it
 * derives the TzApp file name, the asset flavor path and whether TA download applies. initPath
 * reads the chip name and build flavor from system properties and picks one of two chip tables. It
 * then selects the file name by TEE type and resolves a flavor path through that table. The
 * results sit in static fields, and each getter calls initPath again first whenever initialized is
 * false. getContainer walks a fixed priority order: internal storage for the services APK,
 * otherwise asset, APEX, files directory, and asset again.
 */
package com.samsung.android.authfw.trustzone;

import com.google.common.base.Strings;

import com.samsung.android.authfw.trustzone.util.Log;
import com.samsung.android.authfw.trustzone.util.SystemProperties;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TzAppFactory {
    private static final String TAG = TzAppFactory.class.getSimpleName();
    private static final String BF_TZAPP_NAME = "/00000000-0000-0000-0000-000000000067.bf";
    private static final String QCOM_TZAPP_NAME = "/authnr.mbn";
    private static final String LSI_TZAPP_NAME = "/ffffffff00000000000000000000001f.tlbin";

    // clang-format off @formatter:off
    public static class ChipFlavors {
        private String mDefaultPath = null;
        /**
         * Maps a substring, searched for in the lowercased build flavor, to the asset path used
         * when that substring is found.
         */
        private Map<String, String> mChipFlavors = null;

        public ChipFlavors(String defaultPath) {
            mDefaultPath = defaultPath;
            mChipFlavors = new HashMap<>();
        }

        public void add(String key, String chipFlavorPath) {
            mChipFlavors.put(key, chipFlavorPath);
        }

        /**
         * Returns the live map, not a copy. getMatchedFlavorPath only checks it for emptiness.
         */
        public Map<String, String> get() {
            return mChipFlavors;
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

        public static String defaultPathOf(ChipFlavors chipFlavors) {
            return chipFlavors.getDefaultPath();
        }

        public static String flavorPathOf(ChipFlavors chipFlavors, String key) {
            return chipFlavors.getFlavorPath(key);
        }

        public static Set flavorSetOf(ChipFlavors chipFlavors) {
            return chipFlavors.getFlavorSet();
        }
    }

    /**
     * Keys are chip names with whitespace removed, in lowercase. A chip found in the default table
     * has TA download turned off. Any other chip, including a null name, uses the tad table and
     * has TA download turned on.
     */
    private static final Map<String, ChipFlavors> defaultExceptionChipList = new HashMap<>();
    private static final Map<String, ChipFlavors> tadExceptionChipList = new HashMap<>();

    static {
        // Runs initPath when the class loads. The fields declared after this block have no
        // initializers, so the values initPath stores there are kept.
        initializeDefaultExceptionChipList();
        initializeTadExceptionChipList();

        TzAppFactory.initPath();
    }

    /**
     * Set only by initPath. It is false exactly when the chip name is a key of
     * defaultExceptionChipList.
     */
    private static boolean SUPPORT_TA_DOWNLOADLOAD;
    private static String cachedMatchedFlavorPath;
    private static String cachedTzFileName;
    /**
     * Cleared by reset. A getter that sees false reruns initPath before reading the cached values.
     */
    private static boolean initialized;

    private TzAppFactory() {
        //
    }

    /**
     * Example: the chip name "Ab 12" becomes "ab12". A null or empty name yields null.
     */
    private static String getChipNameWhitespaceRemovedLowerCase() {
        String chipName = SystemProperties.getDeviceChipName();
        return Strings.isNullOrEmpty(chipName) ? null
                                                : chipName.replaceAll("\\s+", "").toLowerCase(Locale.US);
    }

    /**
     * Holds the class lock, the same one initPath takes, so the two never run at once across
     * threads.
     */
    public static synchronized BaseTzApp getContainer(boolean isServicesApk) {
        if (isServicesApk) {
            return new TzAppInternal();
        } else {
            TzAppAsset taAsset = new TzAppAsset();
            // An existing asset TzApp wins over APEX and TA download. If neither of those applies,
            // the asset container is still returned, even when its file is absent.
            if (taAsset.isTzAppExists()) {
                Log.i(TAG, "use asset");
                return taAsset;
            }

            // TOP-Down approach to pick a container
            if (supportApex()) {
                Log.i(TAG, "APEX - apex");
                return new TzAppApex();
            }

            // True only for chips absent from defaultExceptionChipList. This call may run initPath
            // if a reset is pending.
            if (supportTaDownload()) {
                Log.i(TAG, "TAD - Use files.");
                return new TzAppCache();
            }

            Log.i(TAG, "use asset");
            return taAsset;
        }
    }

    public static synchronized TzAppInternal getTzAppInternal() {
        return new TzAppInternal();
    }

    /**
     * May be null when initPath matched no TEE type.
     */
    public static String getTzFileName() {
        if (!initialized) {
            TzAppFactory.initPath();
        }

        return cachedTzFileName;
    }

    /**
     * Falls back to the chip name, so it is null only when the chip name is null.
     */
    public static String getMatchedFlavorPath() {
        if (!initialized) {
            TzAppFactory.initPath();
        }

        return cachedMatchedFlavorPath;
    }

    /**
     * True only when the property equals "Ready" exactly, with case counted. Null or any other
     * value gives false.
     */
    public static boolean isTeegris() {
        String val = SystemProperties.getTeegrisState();
        Log.d(TAG, "isTeegris val:" + val);

        if (!"Ready".equals(val)) {
            Log.d(TAG, "return false");
            return false;
        }

        return true;
    }

    public static boolean isMobicore(String chipName) {
        if (Strings.isNullOrEmpty(chipName)) return false;

        // Override State value to true if chip name contains string "exynos"
        if (chipName.toLowerCase(Locale.US).contains("exynos")) return true;

        // A chip name containing the fixed substring above returns true before this property is
        // read. Otherwise the property must be exactly "true".
        String val = SystemProperties.getMobicoreState();
        Log.d(TAG, "isMobicore val:" + val);

        if (!"true".equals(val)) {
            Log.d(TAG, "return false");
            return false;
        }

        return true;
    }

    public static boolean isQsee(String chipName) {
        if (Strings.isNullOrEmpty(chipName)) return false;

        // A plain substring test, so a lowercased name containing any of the four strings anywhere
        // matches. For example, "xsm1" matches through "sm".
        return Arrays.asList("msm", "sdm", "sm", "sxr")
                .stream()
                .anyMatch(chipName.toLowerCase(Locale.US)::contains);
    }

    /**
     * Only clears the flag. The cached values stay readable until the next getter reruns initPath.
     */
    public static void reset() {
        TzAppFactory.initialized = false;
    }

    public static boolean supportTaDownload() {
        if (!initialized) {
            TzAppFactory.initPath();
        }

        return SUPPORT_TA_DOWNLOADLOAD;
    }

    /**
     * Returns null when the chip name or build flavor is missing, or when the chip is not a key of
     * the given table. Returns the default path when the chip has no flavor keys or none of them
     * occurs in the build flavor. Otherwise it returns the path of the first matching key.
     * Example: with keys {"k1" -> "p/k1"} and default "p", the build flavor "Xk1Y" lowercases to
     * "xk1y", which contains "k1", so "p/k1" is returned.
     */
    private static String getMatchedFlavorPath(Map<String, ChipFlavors> exceptionChipList,
                                               String chipName) {
        // Product specific TzApp
        String bldFlavor = SystemProperties.getDeviceBuildFlavor();

        if (chipName == null || bldFlavor == null) {
            Log.e(TAG, "buildFlavor is null!");
            return null;
        }

        String chipFlavorPath = null;
        bldFlavor = bldFlavor.toLowerCase(Locale.US);
        Log.d(TAG, "[CHIP_INFO]"  + "[BL_FLAVOR]" + bldFlavor);

        ChipFlavors chipFlavors = exceptionChipList.get(chipName);
        if (chipFlavors == null) {
            Log.e(TAG, "the chipName is not added in chipList!");
            return null;
        }

        // Found default chip path
        chipFlavorPath = ChipFlavors.defaultPathOf(chipFlavors);

        Map<String, String> flavorMap = chipFlavors.get();
        if (flavorMap.isEmpty()) {
            Log.v(TAG, "chipFlavors is Empty!");
            return chipFlavorPath;
        }

        Set<String> flavorSet = ChipFlavors.flavorSetOf(chipFlavors);
        // Keys are tried in HashMap iteration order. If several keys occur in the build flavor,
        // which one wins does not follow the order in which they were added.
        for (String flavorKey : flavorSet) {
            if (!bldFlavor.contains(flavorKey)) continue;

            // Found chip flavor path
            chipFlavorPath = ChipFlavors.flavorPathOf(chipFlavors, flavorKey);
            break;
        }

        return chipFlavorPath;
    }
    // clang-format on @formatter:on

    public static synchronized void initPath() {
        // Null when the chip name property is null or empty. Each later step accepts that null.
        String chipName = getChipNameWhitespaceRemovedLowerCase();

        Map<String, ChipFlavors> exceptionChipList;
        if (!defaultExceptionChipList.containsKey(chipName)) {
            SUPPORT_TA_DOWNLOADLOAD = true;
            exceptionChipList = tadExceptionChipList;
        } else {
            SUPPORT_TA_DOWNLOADLOAD = false;
            exceptionChipList = defaultExceptionChipList;
        }

        // Order matters here. The isTeegris branch is skipped for names that isQsee matches, and
        // isMobicore is tried only when neither earlier branch applied. If all three miss, the
        // file name is left null.
        if (isTeegris() && !isQsee(chipName)) {
            cachedTzFileName = BF_TZAPP_NAME;
        } else if (isQsee(chipName)) {
            cachedTzFileName = QCOM_TZAPP_NAME;
        } else if (isMobicore(chipName)) {
            cachedTzFileName = LSI_TZAPP_NAME;
        } else {
            Log.e(TAG, "chipName cannot be null.");
            cachedTzFileName = null;
        }

        cachedMatchedFlavorPath = getMatchedFlavorPath(exceptionChipList, chipName);

        // As a default path, return chip name
        if (cachedMatchedFlavorPath == null) {
            // With the raw chip name as the fallback, an unlisted chip looks for assets in a
            // directory named after the chip itself.
            cachedMatchedFlavorPath = chipName;
        }

        Log.i(TAG, "flavor:" + cachedMatchedFlavorPath);
        // Set last, after every cached value has been written.
        initialized = true;
    }

    // clang-format off @formatter:off
    private static void initializeDefaultExceptionChipList() {

        // Most entries map a chip to a path equal to its own name, with no flavor keys. One
        // ChipFlavors object is put under two chip keys where both chips share assets.
        defaultExceptionChipList.put("msm8917", new ChipFlavors("msm8917"));
        defaultExceptionChipList.put("msm8953", new ChipFlavors("msm8953"));

        ChipFlavors msm8976Flavors = new ChipFlavors("msm8976");
        msm8976Flavors.add("c9lte", "msm8976pro");
        defaultExceptionChipList.put("msm8976", msm8976Flavors);

        ChipFlavors msm8996Flavors = new ChipFlavors("msm8996/hero");
        msm8996Flavors.add("grace", "msm8996/grace");
        defaultExceptionChipList.put("msm8996", msm8996Flavors);
        defaultExceptionChipList.put("msm8998", new ChipFlavors("msm8998"));

        defaultExceptionChipList.put("sdm450", new ChipFlavors("sdm450"));
        defaultExceptionChipList.put("sdm660", new ChipFlavors("sdm660"));
        defaultExceptionChipList.put("sdm710", new ChipFlavors("sdm710"));
        defaultExceptionChipList.put("sdm845", new ChipFlavors("sdm845"));

        defaultExceptionChipList.put("exynos5430", new ChipFlavors("exynos5430"));
        defaultExceptionChipList.put("exynos5433", new ChipFlavors("exynos5433"));
        defaultExceptionChipList.put("exynos7420", new ChipFlavors("exynos7420"));
        defaultExceptionChipList.put("exynos7570", new ChipFlavors("exynos7570"));
        defaultExceptionChipList.put("exynos7580", new ChipFlavors("exynos7580"));
        defaultExceptionChipList.put("exynos7870", new ChipFlavors("exynos7870"));

        defaultExceptionChipList.put("exynos7880", new ChipFlavors("exynos7880"));
        ChipFlavors exynos7885 = new ChipFlavors("exynos7885");
        defaultExceptionChipList.put("exynos7885", exynos7885);
        defaultExceptionChipList.put("exynos7884", exynos7885);
        defaultExceptionChipList.put("exynos7890", new ChipFlavors("exynos7890"));

        ChipFlavors exynos8890 = new ChipFlavors("exynos8890/mobicore310trustlet");
        exynos8890.add("grace", "exynos8890/mobicore311trustlet");
        defaultExceptionChipList.put("exynos8890", exynos8890);
        defaultExceptionChipList.put("exynos8895", new ChipFlavors("exynos8895"));

        ChipFlavors exynos9810 = new ChipFlavors("exynos9810/mobicore400trustlet");
        exynos9810.add("r7", "exynos9810/mobicore500trustlet");
        exynos9810.add("gtactive3", "exynos9810/teegrisV4");
        defaultExceptionChipList.put("exynos9810", exynos9810);

        defaultExceptionChipList.put("mt6757", new ChipFlavors("mt6757"));

        defaultExceptionChipList.put("mt6833", new ChipFlavors("mt6833"));
    }

    private static void initializeTadExceptionChipList() {
        // Several chip keys share one ChipFlavors, so an alias key resolves to the same default
        // path and flavor keys as its partner. A key's default path need not equal the key itself.
        ChipFlavors exynos3830 = new ChipFlavors("exynos3830");
        tadExceptionChipList.put("exynos850", exynos3830);
        tadExceptionChipList.put("exynos3830", exynos3830);

        ChipFlavors mt6877 = new ChipFlavors("mt6877");
        mt6877.add("a34x", "mt6877_teegrisV5");
        tadExceptionChipList.put("mt6877", mt6877);


        ChipFlavors exynos9630 = new ChipFlavors("exynos9630");
        tadExceptionChipList.put("exynos980", exynos9630);
        tadExceptionChipList.put("exynos9630", exynos9630);


        ChipFlavors exynos9830 = new ChipFlavors("exynos9830");
        tadExceptionChipList.put("exynos990", exynos9830);
        tadExceptionChipList.put("exynos9830", exynos9830);


        ChipFlavors exynos9820 = new ChipFlavors("exynos9820");
        tadExceptionChipList.put("exynos9820", exynos9820);
        tadExceptionChipList.put("exynos9825", exynos9820);


        ChipFlavors exynos9610 = new ChipFlavors("exynos9610");
        tadExceptionChipList.put("exynos9610", exynos9610);
        tadExceptionChipList.put("exynos9611", exynos9610);

        ChipFlavors exynos7904 = new ChipFlavors("exynos7904");
        exynos7904.add("a30sx", "exynos7904_80m");
        exynos7904.add("a30sd", "exynos7904_80m");
        exynos7904.add("a30su", "exynos7904_80m");
        tadExceptionChipList.put("exynos7904", exynos7904);
        tadExceptionChipList.put("exynos7884b", exynos7904);

        // Each flavor key is matched as a substring of the lowercased build flavor, and several
        // keys here lead to the same path.
        ChipFlavors sm8150 = new ChipFlavors("sm8150");
        sm8150.add("beyondxq", "sm8150fusion");
        sm8150.add("winnerx", "sm8150fusion");
        sm8150.add("d1xq", "sm8150fusion");
        sm8150.add("d2xq", "sm8150fusion");
        sm8150.add("r3q", "sm8150fusion");
        sm8150.add("gts6x", "sm8150fusion");
        sm8150.add("r5q", "sm8150fusion");
        sm8150.add("bloomq", "sm8150fusion");
        sm8150.add("a82xq", "sm8150fusion");
        tadExceptionChipList.put("sm8150", sm8150);

        ChipFlavors sm8150p = new ChipFlavors("sm8150fusion");
        tadExceptionChipList.put("sm8150p", sm8150p);


        ChipFlavors sm6150 = new ChipFlavors("sm6150");
        tadExceptionChipList.put("sm6150", sm6150);
        tadExceptionChipList.put("sm7150", sm6150);

        ChipFlavors sdm670 = new ChipFlavors("sdm710");
        tadExceptionChipList.put("sdm670", sdm670);

        ChipFlavors sm7450 = new ChipFlavors("sm7450");
        sm7450.add("m55xq", "sm7450jdm");
        tadExceptionChipList.put("sm7450", sm7450);



        // MTK
        ChipFlavors mt6835 = new ChipFlavors("mt6835");
        mt6835.add("a16xm", "mt6835jdm");
        mt6835.add("a25ex", "mt6835jdm");
        mt6835.add("m16xm", "mt6835jdm");

        tadExceptionChipList.put("mt6835", mt6835);

    }
    // clang-format on @formatter:on

    private static boolean supportApex() {
        try {

            // Any exception, including one from getApexPath or from a path check, is caught below
            // and reported as no APEX support.
            String apexPath = TzAppApex.getApexPath();
            boolean isBfAvailable = Files.exists(Paths.get(apexPath + BF_TZAPP_NAME));

            boolean isQcomAvailable = Files.exists(Paths.get(apexPath + QCOM_TZAPP_NAME));

            boolean isLsiAvailable = Files.exists(Paths.get(apexPath + LSI_TZAPP_NAME));

            // Any one of the three known TzApp file names under the APEX path is enough.
            return isBfAvailable || isQcomAvailable || isLsiAvailable;

        } catch (Exception e) {
            Log.w(TAG, "Can not read apex dir! : " + e.getMessage());
            return false;
        }
    }
}
