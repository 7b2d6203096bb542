/*
 * Reads Android system properties through reflection on the android.os.SystemProperties class,
 * looking up its static get(String) method on every call. getChipName turns a missing class, a
 * missing method or a null result into an empty string after logging, so its callers never see
 * null.
 */
package com.samsung.android.authfw.common.platform.reflection;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.ReflectUtil;

import java.lang.reflect.Method;

public class RefSysProperties {
    private static final String TAG = RefSysProperties.class.getSimpleName();

    //Field
    private static final String sChipName = "ro.hardware.chipname";

    private static final String CLASS_SYSTEM_PROPERTIES = "android.os.SystemProperties";

    private static final String METHOD_GET = "get";

    /**
     * Get processor chip name
     *
     * @return Device chip name. Never returns null
     */
    public static String getChipName() {
        // Each call repeats the class and method lookup; nothing is cached between calls.
        String deviceChipName = getProperties(sChipName);

        if (deviceChipName == null) {
            CommonLog.e(TAG, "deviceChipName is null");
            deviceChipName = "";
        }

        CommonLog.d(TAG, "deviceChipName : " + deviceChipName);
        return deviceChipName;
    }

    private static String getProperties(String key) {
        Class<?> clazz = ReflectUtil.classForName(CLASS_SYSTEM_PROPERTIES);
        if (clazz == null) {
            CommonLog.e(TAG, "class[" + CLASS_SYSTEM_PROPERTIES + "] is not exist");
            // Returning null here lets getChipName substitute an empty string instead of failing.
            return null;
        }

        Method getMethod = ReflectUtil.getMethod(clazz, METHOD_GET, String.class);
        if (getMethod == null) {
            CommonLog.e(TAG, "Method[" + METHOD_GET + "] is not exist");
            return null;
        }

        // The receiver is null because get is static; the result is cast straight to String.
        return (String) ReflectUtil.invoke(getMethod, null, key);
    }
}
