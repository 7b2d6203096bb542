/*
 * Implements SystemProperties with platform calls: the device type comes from a feature check on
 * the stored Context's package manager, the sales code from SemSystemProperties, and the user id
 * from the calling process's user.
 */
package com.samsung.android.authfw.platform;

import android.content.Context;
import android.os.SemSystemProperties;
import android.os.UserHandle;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SystemProperties;

import kotlin.jvm.internal.Intrinsics;

public final class SepSystemProperties implements SystemProperties {
    private final Context context;

    public SepSystemProperties(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public String getDeviceType() {
        // Returns "02" when the tablet feature is present and "01" otherwise, so any device
        // without that feature reports "01".
        return this.context.getPackageManager().hasSystemFeature("com.samsung.feature.device_category_tablet") ? "02" : "01";
    }

    @Override
    public String getSalesCode() {
        String salesCode = SemSystemProperties.getSalesCode();
        // Throws a NullPointerException if the platform returns null, so callers never receive a
        // null sales code.
        Intrinsics.checkNotNullExpressionValue(salesCode, "getSalesCode(...)");
        return salesCode;
    }

    @Override
    public int getUserId() {
        return UserHandle.myUserId();
    }
}
