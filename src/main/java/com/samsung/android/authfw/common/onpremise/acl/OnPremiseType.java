/*
 * Lists the on-premise FIDO type codes 1 to 4 and answers lookups against a map that
 * ClassUtil.generateNameMap builds from this class with the TYPE_ prefix.
 */
package com.samsung.android.authfw.common.onpremise.acl;

import com.google.common.base.Strings;

import com.samsung.android.authfw.common.utils.ClassUtil;

import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

public final class OnPremiseType {
    public static final int TYPE_FIDO = 1;
    public static final int TYPE_FIDO_PASS = 2;
    public static final int TYPE_FIDO_TICKET = 3;
    public static final int TYPE_FIDO_B2B = 4;

    /**
     * contains, getKeySet and stringValueOf all read this map. AclAppInfo.validate compares parsed
     * fidoType codes with its key set.
     */
    private static final Map<Integer, String> sOnPremiseVerifyType =
            ClassUtil.generateNameMap(OnPremiseType.class, "TYPE_");

    private OnPremiseType() {
        throw new AssertionError();
    }

    public static boolean contains(int type) {
        return sOnPremiseVerifyType.containsKey(type);
    }

    /**
     * Returns a copy, so callers cannot change the shared map.
     */
    public static Set<Integer> getKeySet() {
        return ImmutableSet.copyOf(sOnPremiseVerifyType.keySet());
    }

    /**
     * An unknown code gives an empty string rather than null.
     */
    public static String stringValueOf(int type) {
        return Strings.nullToEmpty(sOnPremiseVerifyType.get(type));
    }
}
