package com.samsung.android.authfw.platform;

import android.content.Context;
import android.os.SemSystemProperties;
import android.os.UserHandle;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SystemProperties;

import y7.i_2;

public final class SepSystemProperties implements SystemProperties {
    private final Context context;

    /**
     * The context is kept for the package-manager query in getDeviceType.
     */
    public SepSystemProperties(Context context) {
        i_2.f("context", context);
        this.context = context;
    }

    @Override
    public String getDeviceType() {
        // Devices declaring the tablet feature report "02"; every other device reports "01".
        return this.context.getPackageManager().hasSystemFeature("com.samsung.feature.device_category_tablet") ? "02" : "01";
    }

    @Override
    public String getSalesCode() {
        String salesCode = SemSystemProperties.getSalesCode();
        i_2.e("getSalesCode(...)", salesCode);
        return salesCode;
    }

    @Override
    public int getUserId() {
        return UserHandle.semGetMyUserId();
    }
}
