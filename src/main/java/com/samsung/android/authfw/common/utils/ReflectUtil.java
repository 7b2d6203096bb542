package com.samsung.android.authfw.common.utils;

import com.samsung.android.authfw.common.CommonLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers: each returns null, and logs, where the class, the method or the call fails.
 */
public final class ReflectUtil {
    private static final String TAG = ReflectUtil.class.getSimpleName();

    private ReflectUtil() {
    }

    public static Class<?> classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            CommonLog.e(TAG, "ClassNotFoundException : " + className);
            return null;
        }
    }

    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException | NullPointerException e) {
            CommonLog.e(TAG, e.getClass().getSimpleName() + " : " + methodName);
            return null;
        }
    }

    public static Object invoke(Method method, Object receiver, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException
                | NullPointerException e) {
            CommonLog.e(TAG, e.getClass().getSimpleName());
            return null;
        }
    }
}
