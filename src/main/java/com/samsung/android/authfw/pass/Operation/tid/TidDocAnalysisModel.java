/*
 * Parses a JSON object with extractedData and findings string fields into a model via GsonHelper,
 * returning null instead of throwing when parsing fails.
 */
package com.samsung.android.authfw.pass.Operation.tid;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.PSLog;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

public class TidDocAnalysisModel {
    private static final String TAG = "TidDocAnalysisModel";

    /**
     * Both fields stay as plain strings filled by Gson; this class does not parse them further.
     */
    private String extractedData;
    private String findings;

    public String getExtractedData() {
        return extractedData;
    }

    public String getFindings() {
        return findings;
    }

    /**
     * Accepts every object, so fromJson rejects only parse errors and a null parse result.
     */
    public boolean validate() {
        return true;
    }

    public static TidDocAnalysisModel fromJson(String message) {
        TidDocAnalysisModel rtnMessage;
        try {
            rtnMessage = (TidDocAnalysisModel) GsonHelper.fromJson(message, (Type) TidDocAnalysisModel.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Logs the raw input at debug level and the error at error level, then returns null,
            // so callers test for null rather than catching.
            PSLog.d(TAG, "TidDocAnalysisModel fromJson got " + message);
            PSLog.e(TAG, "TidDocAnalysisModel failed to fromJson : " + e.getMessage());
            return null;
        }

        if (rtnMessage == null || !rtnMessage.validate()) {
            return null;
        }

        return rtnMessage;
    }
}
