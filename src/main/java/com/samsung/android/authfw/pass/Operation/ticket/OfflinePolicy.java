/*
 * Defines the offline policy types as int constants. At class load it builds a value-to-name map
 * by reflection from every public field whose name starts with "POLICY_". contains and
 * stringValueOf read only that map.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.samsung.android.authfw.common.PSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class OfflinePolicy {

    public static final int POLICY_COUNTER = 0;
    public static final int POLICY_TIMER = 1;
    public static final int POLICY_COUNTER_AND_TIMER = 2;

    private static final String TAG = OfflinePolicy.class.getSimpleName();

    private static Map<Integer, String> sOfflinePolicy = new HashMap<>();

    static {
        generateNameMap(sOfflinePolicy, "POLICY_");
    }

    private OfflinePolicy() {
        throw new AssertionError();  // not called
    }

    public static boolean contains(int value) {
        return sOfflinePolicy.containsKey(value);
    }

    /**
     * getFields returns public fields only, so the private TAG is never read. A field that getInt
     * cannot read is logged and skipped rather than aborting class loading.
     */
    private static void generateNameMap(Map<Integer, String> map, String prefix) {
        if (prefix == null) { return; }
        for (Field field : OfflinePolicy.class.getFields()) {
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
     * An unknown value such as 5 yields "" rather than null.
     */
    public static String stringValueOf(int value) {
        return contains(value) ? sOfflinePolicy.get(value) : "";
    }

}
