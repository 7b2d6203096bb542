/*
 * Base for sources of a trusted-execution app image. When the class loads, it picks the image file
 * name from the chip name property. Subclasses decide where that file lives and how to hand it
 * out. Callers borrow a stream or descriptor and give it back through the matching return method.
 */
package com.samsung.android.authfw.common.maintenance;

import android.content.Context;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.SystemProperties;

import java.io.FileInputStream;
import java.io.InputStream;

abstract class AbstractTzApp {
    private static final String QCOM_TZAPP_NAME = "/authnr.mbn";
    private static final String LSI_TZAPP_NAME = "/ffffffff00000000000000000000001f.tlbin";
    private static final String BF_TZAPP_NAME = "/00000000-0000-0000-0000-000000000067.bf";
    private static final String TAG = "AbstractTzApp";
    /**
     * Null when the property is missing; otherwise one of three names chosen by lowercase
     * substring. For example, "MSM8996" lowercases to contain "msm" and gets QCOM_TZAPP_NAME. Each
     * name starts with a slash so it can be appended straight to a directory path.
     */
    static String TZ_FILE_NAME;

    static {
        String chipName = SystemProperties.getProperties("ro.chipname");

        if (chipName == null) {
            CommonLog.e(TAG, "chipName cannot be null");
            TZ_FILE_NAME = null;
        } else if (chipName.toLowerCase().contains("msm")) {
            TZ_FILE_NAME = QCOM_TZAPP_NAME;
        } else if (chipName.toLowerCase().contains("exynos")) {
            TZ_FILE_NAME = LSI_TZAPP_NAME;
        } else {
            TZ_FILE_NAME = BF_TZAPP_NAME;
        }
    }

    abstract FileInputStream borrowFileInputStream(Context context);

    abstract AugParcelFd borrowParcelFD(Context context);

    abstract String getFilePath();

    abstract String[] list(Context context);

    abstract InputStream open(Context context, String assetPath);

    abstract boolean returnFileInputStream(FileInputStream InputStream);

    abstract boolean returnParcelFD(AugParcelFd augParcelFd);
}
