package com.samsung.android.authfw.common.utils;

import com.samsung.android.authfw.common.CommonLog;

import java.util.Collections;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A helper functions related with Class
 */
public final class ClassUtil {
    /**
     * Keeps one tag string for every log line in this class.
     */
    private static final String TAG = ClassUtil.class.getSimpleName();

    /**
     * Utility holder: the constructor throws, so even reflective instantiation fails.
     */
    private ClassUtil() {
        throw new AssertionError();
    }

    /**
     * It makes the value-key map with target class.
     * Each public field whose name starts with the prefix is mapped from its value to its name.
     */
    @SuppressWarnings("unchecked")
    public static  <K> Map<K, String> generateNameMap(final Class targetClass, final String prefix) {
        Map<K, String> nameMap = new HashMap<K, String>();
        // getFields returns only public fields, inherited ones included, in no fixed order. Two
        // fields with equal values keep whichever name comes last.
        for (Field field : targetClass.getFields()) {
            if (field.getName().startsWith(prefix)) {
                try {
                    // The null target works only for static fields. A prefixed instance field
                    // throws and fails the whole call instead of being skipped.
                    K key = (K) field.get(null);
                    nameMap.put(key, field.getName());
                } catch (Exception e) {
                    CommonLog.e(TAG, "generateNameMap: failed ");
                    throw new RuntimeException("generateNameMap failed", e);
                }
            }
        }
        return Collections.unmodifiableMap(nameMap);
    }
}
