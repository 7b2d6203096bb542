/*
 * Defines integer transaction codes and a table that maps each code to its constant name. contains
 * reports whether a code is in the table, and stringValueOf returns the name. The class cannot be
 * instantiated.
 */
package com.samsung.android.authfw.pass.Networks;

import java.util.HashMap;
import java.util.Map;

public class TransactionCode {

    private TransactionCode() {
        // Throwing here stops instantiation even through reflection.
        throw new AssertionError();
    }

    public static final int TRANSACTION_NONE = -1;
    public static final int TRANSACTION_FIDO_REG = 0;
    public static final int TRANSACTION_FIDO_DEREG = 1;
    public static final int TRANSACTION_FIDO_AUTH = 2;
    public static final int TRANSACTION_SERVICE_BIND = 10;
    public static final int TRANSACTION_SERVICE_UNBIND = 11;
    public static final int TRANSACTION_SERVICE_AUTH = 12;
    public static final int TRANSACTION_TICKET_BIND = 30;
    public static final int TRANSACTION_TICKET_UNBIND = 31;
    public static final int TRANSACTION_TICKET_AUTH= 32;
    public static final int TRANSACTION_SIMPLE_LOG_IN_AUTH = 142;

    /**
     * Filled once in the static block, with every code above as a key.
     */
    private static Map<Integer, String> sTxCode = new HashMap<>();
    static {
        sTxCode.put(TRANSACTION_NONE, "TRANSACTION_NONE");
        sTxCode.put(TRANSACTION_FIDO_REG, "TRANSACTION_FIDO_REG");
        sTxCode.put(TRANSACTION_FIDO_DEREG, "TRANSACTION_FIDO_DEREG");
        sTxCode.put(TRANSACTION_FIDO_AUTH, "TRANSACTION_FIDO_AUTH");
        sTxCode.put(TRANSACTION_SERVICE_BIND, "TRANSACTION_SERVICE_BIND");
        sTxCode.put(TRANSACTION_SERVICE_UNBIND, "TRANSACTION_SERVICE_UNBIND");
        sTxCode.put(TRANSACTION_SERVICE_AUTH, "TRANSACTION_SERVICE_AUTH");
        sTxCode.put(TRANSACTION_TICKET_BIND, "TRANSACTION_TICKET_BIND");
        sTxCode.put(TRANSACTION_TICKET_UNBIND, "TRANSACTION_TICKET_UNBIND");
        sTxCode.put(TRANSACTION_TICKET_AUTH, "TRANSACTION_TICKET_AUTH");
        sTxCode.put(TRANSACTION_SIMPLE_LOG_IN_AUTH, "TRANSACTION_SIMPLE_LOG_IN_AUTH");
    }

    public static boolean contains(Integer txCode) {
        // Null returns false before the map lookup. -1 counts as present because TRANSACTION_NONE
        // is in the table.
        return txCode != null && sTxCode.containsKey(txCode);
    }

    public static String stringValueOf(Integer txCode) {
        // For example, 32 yields "TRANSACTION_TICKET_AUTH", while null or 33 yields an empty
        // string.
        return txCode != null && contains(txCode) ? sTxCode.get(txCode) : "";

    }
}
