/*
 * Treats key scheme codes as bit flags, with names gathered at class load by reflection over the
 * public SCHEME_ constants. contains checks that a number lies between the smallest registered
 * code and the OR of all codes. stringValueOf turns a code into the names of every registered flag
 * whose bits it holds, joined by "|".
 */
package com.samsung.android.authfw.pass.common;

import com.google.common.base.Joiner;
import com.samsung.android.authfw.common.PSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class KeyScheme {
    public static final int SCHEME_DEFAULT = 0;
    public static final int SCHEME_FULL = 1;
    public static final int SCHEME_CONTINUOUS = 2;
    private static final String TAG = KeyScheme.class.getSimpleName();

    private static Map<Integer, String> sKeySchemeCodes = new HashMap<>();

    static {
        generateNameMap(sKeySchemeCodes, "SCHEME_");
    }

    private KeyScheme() {

        /**prevent initialization*/
        throw new AssertionError();
    }

    public static boolean contains(int value) {
        int min = Integer.MAX_VALUE;
        int mask = 0;
        boolean result = false;

        if (value < 0) {
            return result;
        }

        if (value == 0) {
            return true;
        }

        // With codes 0, 1 and 2 registered, min ends at 0 and mask at 3, so any value from 1 to 3
        // passes and 4 fails.
        for (int item : sKeySchemeCodes.keySet()) {
            if (min > item) {
                min = item;
            }

            mask |= item;
        }

        // A negative mask means some registered code sets the sign bit, which this range check
        // cannot handle.
        if (mask < 0) {
            throw new IllegalArgumentException("invalid value");
        }

        if (min <= value && value <= mask) {
            result = true;
        }

        return result;
    }

    public static boolean contains(String value) {
        boolean result = false;

        if (value != null) {
            int intValue = -1;

            try {
                intValue = Integer.valueOf(value);
            } catch (NumberFormatException ex) {
                return result;
            }

            return contains(intValue);
        }

        return result;
    }

    private static void generateNameMap(Map<Integer, String> map, String prefix) {
        if (prefix == null) {
            return;
        }

        Field[] fields = KeyScheme.class.getFields();

        for (Field field : fields) {
            if (field.getName().startsWith(prefix)) {
                try {
                    map.put(field.getInt(null), field.getName());
                } catch (Exception ex) {
                    PSLog.e(TAG, "generateNameMap: failed ");
                }
            }
        }
    }

    public static String stringValueOf(int keyScheme) {

        if (keyScheme == SCHEME_DEFAULT) {
            return sKeySchemeCodes.get(keyScheme);
        } else {

            Set<String> result = new HashSet<>();

            for (int key : sKeySchemeCodes.keySet()) {
                // A zero key passes this test for any input, so SCHEME_DEFAULT is always in a
                // nonzero result. For example, 3 yields SCHEME_DEFAULT, SCHEME_FULL and
                // SCHEME_CONTINUOUS in HashSet order, and 4 yields only SCHEME_DEFAULT.
                if ((key & keyScheme) == key) {
                    String item = sKeySchemeCodes.get(key);

                    if (item != null) {
                        result.add(item);
                    }
                }
            }

            return Joiner.on("|").join(result);

        }
    }


}
