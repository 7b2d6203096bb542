/*
 * Names the intent extra keys used for UAF messages and offers a membership test over them.
 */
package com.samsung.android.authfw.client.common.message;

import java.util.HashSet;
import java.util.Set;

public final class UafIntentExtra {
    public static final String UAF_INTENT_TYPE = "UAFIntentType";
    public static final String DISCOVERY_DATA = "discoveryData";
    public static final String COMPONENT_NAME = "componentName";
    public static final String ERROR_CODE = "errorCode";
    public static final String MESSAGE = "message";
    public static final String ORIGIN = "origin";
    public static final String CHANNEL_BINDINGS = "channelBindings";
    public static final String RESPONSE_CODE = "responseCode";
    /**
     * Built once in the static block from the key constants above. A key added as a constant but
     * not added here is reported as unknown by contains.
     */
    private static Set<String> sUafIntentExtra;

    static {
        sUafIntentExtra = new HashSet<>();
        sUafIntentExtra.add(UAF_INTENT_TYPE);
        sUafIntentExtra.add(DISCOVERY_DATA);
        sUafIntentExtra.add(COMPONENT_NAME);
        sUafIntentExtra.add(ERROR_CODE);
        sUafIntentExtra.add(MESSAGE);
        sUafIntentExtra.add(ORIGIN);
        sUafIntentExtra.add(CHANNEL_BINDINGS);
        sUafIntentExtra.add(RESPONSE_CODE);
    }

    private UafIntentExtra() {
        throw new AssertionError();
    }

    /**
     * An exact, case-sensitive match. Null returns false because HashSet accepts null lookups.
     */
    public static boolean contains(String s) {
        return sUafIntentExtra.contains(s);
    }
}
