/*
 * Holds device type codes as two-digit strings, not ints, so callers compare them with equals
 * rather than ==; "00" is the unknown type.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.platform;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DeviceType {
    public static final Companion Companion = new Companion(null);
    public static final String DEVICE_TYPE_MOBILE = "01";
    public static final String DEVICE_TYPE_TABLET = "02";
    public static final String DEVICE_TYPE_UNKNOWN = "00";

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
