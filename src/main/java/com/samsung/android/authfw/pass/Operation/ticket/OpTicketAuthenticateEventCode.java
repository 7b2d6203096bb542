/*
 * Defines the ticket-authenticate event codes 0x301 and 0x302 as int constants. At class load a
 * static block maps each public "EVENT_" field value to its field name by reflection. contains and
 * stringValueOf look values up in that map.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.samsung.android.authfw.common.PSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class OpTicketAuthenticateEventCode {

    public static final int EVENT_FIDO_READY = 0x00000301;
    public static final int EVENT_RESULT = 0x00000302;

    private static final String TAG = OpTicketAuthenticateEventCode.class.getSimpleName();

    private static Map<Integer, String> sOpTicketAuthenticateEventCode = new HashMap<>();

    static {
        generateNameMap(sOpTicketAuthenticateEventCode, "EVENT_");
    }

    private OpTicketAuthenticateEventCode() {
        throw new AssertionError();  // not called
    }

    public static boolean contains(int value) {
        return sOpTicketAuthenticateEventCode.containsKey(value);
    }

    /**
     * If two constants ever shared a value, only one name would survive in the map, because put
     * overwrites and the order of getFields is unspecified. A field that getInt cannot read is
     * logged and skipped.
     */
    private static void generateNameMap(Map<Integer, String> map, String prefix) {
        if (prefix == null) { return; }
        for (Field field : OpTicketAuthenticateEventCode.class.getFields()) {
            if (!field.getName().startsWith(prefix)) {
                continue;
            }
            try {
                map.put(field.getInt(null), field.getName());
            } catch (Exception e) {
                PSLog.e(TAG, "generateNameMap: failed ");
            }
        }
    }

    /**
     * Unknown values, for example 0x201 from the register set, return "".
     */
    public static String stringValueOf(int value) {
        return contains(value) ? sOpTicketAuthenticateEventCode.get(value) : "";
    }

}
