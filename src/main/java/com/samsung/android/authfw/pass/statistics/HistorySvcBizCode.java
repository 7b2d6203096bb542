/*
 * Holds the service codes a history record may carry and checks a string against them. contains()
 * rejects empty strings and anything outside the four codes added in the static block; for
 * example, "702" passes and "703" fails.
 */
package com.samsung.android.authfw.pass.statistics;

import com.samsung.android.authfw.util.TextUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

class HistorySvcBizCode {

    static final String SBC_OFFLINE_LOGIN = "702";
    static final String SBC_ONPREMISE_AUTH = "802";
    static final String SBC_DI_ONBOARDING = "901";
    static final String SBC_DI_CONSUMPTION = "902";

    /**
     * Filled once in the static block; a new constant that is not added here makes records with
     * that code fail validation.
     */
    private static final List<String> sCodes;

    static {
        sCodes = new ArrayList<>();
        sCodes.add(SBC_OFFLINE_LOGIN);
        sCodes.add(SBC_ONPREMISE_AUTH);
        sCodes.add(SBC_DI_ONBOARDING);
        sCodes.add(SBC_DI_CONSUMPTION);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SvcBizCode {
    }

    public static boolean contains(String svcBizCode) {
        return !TextUtil.isEmpty(svcBizCode) && sCodes.contains(svcBizCode);
    }
}
