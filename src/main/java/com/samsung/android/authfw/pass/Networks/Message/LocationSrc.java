/*
 * Maps two-character location source codes to readable names. contains checks a code against the
 * map, and stringValueOf returns its name, or an empty string for null or unknown codes.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import java.util.HashMap;
import java.util.Map;

public class LocationSrc
{
    public static final String     GPS = "01";
    public static final String    WIFI = "02";
    public static final String     SIM = "03";
    /**
     * Filled once in the static block; after that only the two lookup methods read it.
     */
    private static Map<String, String> sLocationSrc = new HashMap<>();

    static {
        sLocationSrc.put(GPS, "GPS");
        sLocationSrc.put(WIFI, "WIFI");
        sLocationSrc.put(SIM, "SIM");
    }

    private LocationSrc() {
        throw new AssertionError();
    }

    public static boolean contains(String locationSrc) {
        return locationSrc != null && sLocationSrc.containsKey(locationSrc);
    }

    public static String stringValueOf(String locationSrc) {
        if (locationSrc == null || !contains(locationSrc)) {
            return "";
        }
        return sLocationSrc.get(locationSrc);
    }
}
