/*
 * Defines the ticket-register event codes 0x201 and 0x202 as int constants. At class load a static
 * block maps each public "EVENT_" field value to its field name by reflection. contains and
 * stringValueOf look values up in that map.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.samsung.android.authfw.common.PSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class OpTicketRegisterEventCode {

    public static final int EVENT_FIDO_READY = 0x00000201;
    public static final int EVENT_RESULT = 0x00000202;

    private static final String TAG = OpTicketRegisterEventCode.class.getSimpleName();

    private static Map<Integer, String> sOpTicketRegisterEventCode = new HashMap<>();

    static {
        generateNameMap(sOpTicketRegisterEventCode, "EVENT_");
    }

    private OpTicketRegisterEventCode() {
        throw new AssertionError();  // not called
    }

    public static boolean contains(int value) {
        return sOpTicketRegisterEventCode.containsKey(value);
    }

    /**
     * If two constants ever shared a value, only one name would survive in the map, because put
     * overwrites and the order of getFields is unspecified. A field that getInt cannot read is
     * logged and skipped.
     */
    private static void generateNameMap(Map<Integer, String> map, String prefix) {
        if (prefix == null) { return; }
        for (Field field : OpTicketRegisterEventCode.class.getFields()) {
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
     * Unknown values, for example 0x401 from the deregister set, return "".
     */
    public static String stringValueOf(int value) {
        return contains(value) ? sOpTicketRegisterEventCode.get(value) : "";
    }

}
