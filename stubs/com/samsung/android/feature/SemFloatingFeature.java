// Stand-in for com.samsung.android.feature.SemFloatingFeature, the platform's reader of the device's
// floating-feature list: no device list here, so every feature reads as absent ("").
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    public String getString(String tag) {
        return "";
    }
}
