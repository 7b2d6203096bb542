/*
 * Fixed set of accepted license type strings, filled once when the class loads; only DEFAULT is
 * registered.
 */
package com.samsung.android.authfw.common.license;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class LicenseType {
    public static final String DEFAULT = "00";
    private static List<String> sLicenseType = new ArrayList<>();

    static {
        sLicenseType.add(DEFAULT);
    }

    /**
     * True only for a string equal to a registered type; null or any unknown value gives false.
     */
    public static boolean contains(@Type String type) {
        return sLicenseType.contains(type);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
}
