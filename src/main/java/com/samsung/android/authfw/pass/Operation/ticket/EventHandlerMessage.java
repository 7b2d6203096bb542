/*
 * Holds the int codes for ticket event-handler events and, once at class load, builds a map from
 * each code to its constant name for lookups and logging. The static block fills the map by
 * reflecting over the fields whose names start with EVENT_.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.samsung.android.authfw.common.PSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

final class EventHandlerMessage {
    static final int EVENT_START_PROVISION = 257;
    static final int EVENT_CANCEL = 258;
    static final int EVENT_SERVER_RESPONSE = 259;
    static final int EVENT_ERROR = 260;
    static final int EVENT_CHANGE_STATE = 261;
    static final int EVENT_FIDO_RESPONSE = 262;
    static final int EVENT_TRANSACTION_RESPONSE = 263;
    static final int EVENT_OPERATION_TIMEOUT = 264;
    static final int EVENT_CONSUME_TICKET = 265;
    static final int EVENT_SIGN_CERTIFICATES_RECOVERY_TRANSACTION_RESPONSE = 266;
    static final int EVENT_ENCRYPT_CERTIFICATES_RECOVERY_TRANSACTION_RESPONSE = 267;

    private static final String TAG = EventHandlerMessage.class.getSimpleName();
    /**
     * Must be declared above the static block: static initializers run in text order, so the map
     * has to exist before generateNameMap fills it.
     */
    private static Map<Integer, String> sEventHandlerMessage = new HashMap<>();
    static {
        generateNameMap(sEventHandlerMessage, "EVENT_");
    }

    /**
     * Throws even when invoked through reflection, so no instance can exist.
     */
    private EventHandlerMessage() {
        throw new AssertionError();
    }

    public static boolean contains(int requestCode) {
        return sEventHandlerMessage.containsKey(requestCode);
    }

    /**
     * A null filter leaves the map empty. A field whose value can't be read as an int is logged
     * and skipped, so one bad field doesn't stop the rest.
     */
    private static void generateNameMap(Map<Integer, String> permissionMap, String filedNameFilter) {
        if (filedNameFilter == null) {
            return;
        }

        // The event constants are package-private, so only declared fields list them
        for (Field field : EventHandlerMessage.class.getDeclaredFields()) {
            if (field.getName().startsWith(filedNameFilter)) {
                try {
                    permissionMap.put(field.getInt(null), field.getName());
                } catch (Exception e) {
                    PSLog.e(TAG, "generateNameMap: failed ");
                }
            }
        }
    }

    /**
     * Returns the constant name, for example "EVENT_SERVER_RESPONSE" for 259, or "" for a code not
     * in the map.
     */
    public static String stringValueOf(int requestCode) {
        return contains(requestCode) ? sEventHandlerMessage.get(requestCode) : "";
    }
}
