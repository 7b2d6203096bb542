/*
 * Registers known operation codes in two static maps, filled once in the static block: one maps a
 * code to a readable description and the other maps it to a permission level. Lookups return an
 * empty string for null or unregistered codes instead of throwing.
 */
package com.samsung.android.authfw.pass.common.message.type;

import java.util.HashMap;
import java.util.Map;

public class OperationCode {
    public static final String OPERATION_CODE = "operation_code";
    public static final String OP_FIDO_GET_TOKEN = "operation_fido_get_fido_token";
    public static final String PERMISSION_MANAGE = "manage_permission";
    public static final String PERMISSION_NORMAL = "normal_permission";
    public static final String PERMISSION_USE = "use_permission";
    private static Map<String, String> sOpCode;
    private static Map<String, String> sOpPermission;

    static {
        sOpPermission = new HashMap();
        sOpCode = new HashMap();
        sOpCode.put(OP_FIDO_GET_TOKEN, "Get token for fido operation");
        sOpPermission.put(OP_FIDO_GET_TOKEN, PERMISSION_NORMAL);
    }

    /**
     * Throwing here blocks instantiation even through reflection, because the class only holds
     * static tables.
     */
    private OperationCode() {
        throw new AssertionError();
    }

    public static String stringValueOf(String opCode) {
        if (opCode == null || !sOpCode.containsKey(opCode)) {
            return "";
        }
        return sOpCode.get(opCode);
    }

    /**
     * Membership is checked against the description map, so a code needs an entry in sOpCode as
     * well as sOpPermission to get a level back.
     */
    public static String getPermissionLevel(String opCode) {
        if (opCode == null || !contains(opCode)) {
            return "";
        }
        return sOpPermission.get(opCode);
    }

    public static boolean contains(String opCode) {
        return opCode != null && sOpCode.containsKey(opCode);
    }
}
