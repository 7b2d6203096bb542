/*
 * Lists the on-premise verification method codes and answers lookups against a map that
 * ClassUtil.generateNameMap builds from this class with the METHOD_ prefix.
 */
package com.samsung.android.authfw.common.onpremise.acl;

import com.google.common.base.Strings;

import com.samsung.android.authfw.common.utils.ClassUtil;

import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

public final class OnPremiseVerifyMethod {
    /**
     * The three values are distinct single bits. For example, 0x10 is 16, so a face method appears
     * as "16" in AclAppInfo's comma-separated text.
     */
    public static final int METHOD_FINGERPRINT = 0x02;
    public static final int METHOD_FACEPRINT = 0x10;
    public static final int METHOD_EYEPRINT = 0x40;

    private static final Map<Integer, String> sOnPremiseVerifyMethod =
            ClassUtil.generateNameMap(OnPremiseVerifyMethod.class, "METHOD_");

    private OnPremiseVerifyMethod() {
        throw new AssertionError();
    }

    public static boolean contains(int method) {
        return sOnPremiseVerifyMethod.containsKey(method);
    }

    /**
     * Returns a copy, so callers cannot change the shared map; AclAppInfo.validate checks parsed
     * methods against it.
     */
    public static Set<Integer> getKeySet() {
        return ImmutableSet.copyOf(sOnPremiseVerifyMethod.keySet());
    }

    /**
     * An unknown code gives an empty string rather than null.
     */
    public static String stringValueOf(int method) {
        return Strings.nullToEmpty(sOnPremiseVerifyMethod.get(method));
    }
}
