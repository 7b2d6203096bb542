/*
 * Parses JSON holding a single authenticated flag into a model, returning null when parsing fails.
 */
package com.samsung.android.authfw.pass.Operation.tid;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.PSLog;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

public class TidDocFindingsModel {

    private static final String TAG = "TidDocFindingsModel";

    /**
     * Primitive boolean, so a JSON object without this key parses as false.
     */
    private boolean authenticated;

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Always true, so only a parse error or a null result makes fromJson return null.
     */
    public boolean validate() {
        return true;
    }

    public static TidDocFindingsModel fromJson(String message) {
        TidDocFindingsModel rtnMessage;
        try {
            rtnMessage = (TidDocFindingsModel) GsonHelper.fromJson(message, (Type) TidDocFindingsModel.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            PSLog.e(TAG, "TidDocAnalysisModel failed to fromJson : " + e.getMessage());
            return null;
        }

        if (rtnMessage == null || !rtnMessage.validate()) {
            return null;
        }

        return rtnMessage;
    }
}
