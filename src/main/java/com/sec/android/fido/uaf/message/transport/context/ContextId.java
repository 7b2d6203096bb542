/*
 * Holds the fixed set of accepted context identifiers, which contains only LOCATION, and answers
 * exact-match membership queries used by OxygenContext validation.
 */
package com.sec.android.fido.uaf.message.transport.context;

import java.util.HashSet;
import java.util.Set;

public final class ContextId {
    public static final String LOCATION = "LOCATION";

    private static Set<String> contextId = new HashSet<String>();

    static {
        contextId.add(LOCATION);
    }

    private ContextId() {
        throw new AssertionError();
    }

    public static boolean contains(String name) {
        return contextId.contains(name);
    }
}
