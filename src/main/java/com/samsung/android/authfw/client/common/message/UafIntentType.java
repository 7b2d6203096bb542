/*
 * Names the UAF intent type values, offers a membership test over them, and pairs each request
 * type with the type of its reply.
 */
package com.samsung.android.authfw.client.common.message;

import java.util.HashSet;
import java.util.Set;

public final class UafIntentType {
    public static final String DISCOVER = "DISCOVER";
    public static final String DISCOVER_RESULT = "DISCOVER_RESULT";
    public static final String CHECK_POLICY = "CHECK_POLICY";
    public static final String CHECK_POLICY_RESULT = "CHECK_POLICY_RESULT";
    public static final String UAF_OPERATION = "UAF_OPERATION";
    public static final String UAF_OPERATION_RESULT = "UAF_OPERATION_RESULT";
    public static final String UAF_OPERATION_COMPLETION_STATUS = "UAF_OPERATION_COMPLETION_STATUS";
    private static Set<String> sUafIntentType;

    static {
        sUafIntentType = new HashSet<>();

        sUafIntentType.add(DISCOVER);
        sUafIntentType.add(DISCOVER_RESULT);
        sUafIntentType.add(CHECK_POLICY);
        sUafIntentType.add(CHECK_POLICY_RESULT);
        sUafIntentType.add(UAF_OPERATION);
        sUafIntentType.add(UAF_OPERATION_RESULT);
        sUafIntentType.add(UAF_OPERATION_COMPLETION_STATUS);
    }

    private UafIntentType() {
        throw new AssertionError();
    }

    /**
     * An exact, case-sensitive match against the seven constants. Null returns false.
     */
    public static boolean contains(String s) {
        return sUafIntentType.contains(s);
    }

    /**
     * Maps DISCOVER, CHECK_POLICY and UAF_OPERATION to their matching _RESULT types. Any other
     * string yields null, including a result type or UAF_OPERATION_COMPLETION_STATUS. A null
     * argument throws NullPointerException, because a switch on a String dereferences it.
     */
    public static String getResultOfType(String s) {
        switch (s) {
            case DISCOVER:
                return DISCOVER_RESULT;

            case CHECK_POLICY:
                return CHECK_POLICY_RESULT;

            case UAF_OPERATION:
                return UAF_OPERATION_RESULT;

            default:
                return null;
        }
    }
}
