package com.samsung.android.authfw.common.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reads the device's system properties through the hidden android.os.SystemProperties.get.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    /**
     * The property's value, or null where it is unset or cannot be read.
     */
    public static String getProperties(String key) {
        Class<?> clazz = ReflectUtil.classForName("android.os.SystemProperties");
        Method get = clazz == null ? null : ReflectUtil.getMethod(clazz, "get", String.class);
        String value = get == null ? null : (String) ReflectUtil.invoke(get, null, key);
        return TextUtils.isEmpty(value) ? null : value;
    }
}
