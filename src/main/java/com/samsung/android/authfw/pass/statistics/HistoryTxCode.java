/*
 * Holds the transaction codes a history record may carry, with a map from each code to its
 * constant name. contains() answers membership for validation. stringValueOf returns the name: 322
 * gives "TXC_ONPREMISE_AUTH", while an unknown code such as 303 gives "".
 */
package com.samsung.android.authfw.pass.statistics;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class HistoryTxCode {

    public static final int TXC_OFFLINE_AUTH = 302;
    public static final int TXC_ONPREMISE_REG = 320;
    public static final int TXC_ONPREMISE_DEREG = 321;
    public static final int TXC_ONPREMISE_AUTH = 322;
    public static final int TXC_DI_EXTERNAL_FIDO_AUTH = 1102;

    /**
     * The keys are the valid codes; the values are used only by stringValueOf.
     */
    private static HashMap<Integer, String> sCodes = new HashMap<>();

    static {
        sCodes.put(TXC_OFFLINE_AUTH, "TXC_OFFLINE_AUTH");
        sCodes.put(TXC_ONPREMISE_REG, "TXC_ONPREMISE_REG");
        sCodes.put(TXC_ONPREMISE_DEREG, "TXC_ONPREMISE_DEREG");
        sCodes.put(TXC_ONPREMISE_AUTH, "TXC_ONPREMISE_AUTH");
        sCodes.put(TXC_DI_EXTERNAL_FIDO_AUTH, "TXC_DI_EXTERNAL_FIDO_AUTH");
    }

    public static boolean contains(int txCode) {
        return sCodes.containsKey(txCode);
    }

    public static String stringValueOf(int txCode) {
        String code = sCodes.get(txCode);
        // The map lookup returns null for an unknown code, and TextUtils.isEmpty turns that into
        // "".
        return TextUtils.isEmpty(code) ? "" : code;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TxCode {
    }
}
