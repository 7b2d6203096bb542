/*
 * Defines the transaction codes a TransactionRequest may carry, in three groups (0 to 2, 10 to 12,
 * 30 to 32), and maps each code to its constant's name. contains tells whether a code is known,
 * and stringValueOf returns its name.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import java.util.HashMap;
import java.util.Map;

public class TransactionCode {
    public static final int TRANSACTION_FIDO_REG = 0;
    public static final int TRANSACTION_FIDO_DEREG = 1;
    public static final int TRANSACTION_FIDO_AUTH = 2;
    public static final int TRANSACTION_SERVICE_BIND = 10;
    public static final int TRANSACTION_SERVICE_UNBIND = 11;
    public static final int TRANSACTION_SERVICE_AUTH = 12;
    public static final int TRANSACTION_TICKET_BIND = 30;
    public static final int TRANSACTION_TICKET_UNBIND = 31;
    public static final int TRANSACTION_TICKET_AUTH = 32;

    /**
     * Only the nine listed values are keys, so gaps such as 3 or 20 are unknown; contains(3)
     * returns false.
     */
    private static Map<Integer, String> sTxCode = new HashMap<>();
    static {
        sTxCode.put(TRANSACTION_FIDO_REG, "TRANSACTION_FIDO_REG");
        sTxCode.put(TRANSACTION_FIDO_DEREG, "TRANSACTION_FIDO_DEREG");
        sTxCode.put(TRANSACTION_FIDO_AUTH, "TRANSACTION_FIDO_AUTH");
        sTxCode.put(TRANSACTION_SERVICE_BIND, "TRANSACTION_SERVICE_BIND");
        sTxCode.put(TRANSACTION_SERVICE_UNBIND, "TRANSACTION_SERVICE_UNBIND");
        sTxCode.put(TRANSACTION_SERVICE_AUTH, "TRANSACTION_SERVICE_AUTH");
        sTxCode.put(TRANSACTION_TICKET_BIND, "TRANSACTION_TICKET_BIND");
        sTxCode.put(TRANSACTION_TICKET_UNBIND, "TRANSACTION_TICKET_UNBIND");
        sTxCode.put(TRANSACTION_TICKET_AUTH, "TRANSACTION_TICKET_AUTH");
    }
    /**
     * Throws if called, so no instance can be made even through reflection; the class has only
     * static members.
     */
    private TransactionCode() {
        throw new AssertionError();
    }

    public static boolean contains(Integer code) {
        return (code != null) && sTxCode.containsKey(code);
    }

    /**
     * For example, 31 gives "TRANSACTION_TICKET_UNBIND", while null or an unknown code gives an
     * empty string.
     */
    public static String stringValueOf(Integer code) {
        if (code == null || !contains(code)) {
            return "";
        }
        return sTxCode.get(code);
    }
}
