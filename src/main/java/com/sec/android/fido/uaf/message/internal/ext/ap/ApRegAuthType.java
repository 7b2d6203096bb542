/*
 * Two registration auth type codes for fingerprint data, with a name for each. contains requires
 * an exact key match, so only 0x0001 and 0x0003 pass, and stringValueOf passes the name map to
 * BitFields, returning an empty string for null.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap;

import com.sec.android.fido.uaf.message.util.BitFields;

import java.util.HashMap;
import java.util.Map;

public final class ApRegAuthType {

    public static final short AP_REG_AUTH_TYPE_FINGERPRINT_INDEX = 0x0001;
    public static final short AP_REG_AUTH_TYPE_FINGERPRINT_IMAGE = 0x0003;

    private static Map<Short, String> sApRegAuthType;

    static {
        sApRegAuthType = new HashMap<Short, String>();
        sApRegAuthType.put(AP_REG_AUTH_TYPE_FINGERPRINT_INDEX, "AP_REG_AUTH_TYPE_FINGERPRINT_INDEX");
        sApRegAuthType.put(AP_REG_AUTH_TYPE_FINGERPRINT_IMAGE, "AP_REG_AUTH_TYPE_FINGERPRINT_IMAGE");
    }

    private ApRegAuthType() {
        throw new AssertionError();
    }

    public static boolean contains(Short value) {
        // Short keys compare by value, so any boxed 1 or 3 matches; 2 and 0 do not.
        return ((value != null) && sApRegAuthType.containsKey(value));
    }

    public static String stringValueOf(Short value) {
        String desc = "";

        if (value == null) {
            return desc;
        } else {
            if (value != null) {
                desc = BitFields.stringValueOf(sApRegAuthType, value);
            }
        }

        return desc;
    }
}
