/*
 * Holds the accepted license policy strings, which here is only DEFAULT, and answers membership
 * checks such as the one in UlRequest.validate().
 */
package com.samsung.android.authfw.common.license.operation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class LicensePolicy {
    public static final String DEFAULT = "00";
    private static List<String> sLicensePolicy = new ArrayList<>();

    @Retention(RetentionPolicy.SOURCE)
    public @interface Policy {
    }

    static {
        sLicensePolicy.add(DEFAULT);
    }

    /**
     * An exact, case-sensitive match; null returns false.
     */
    public static boolean contains(String licensePolicy) {
        return sLicensePolicy.contains(licensePolicy);
    }
}
