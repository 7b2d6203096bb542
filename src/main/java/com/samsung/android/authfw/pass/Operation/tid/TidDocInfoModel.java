/*
 * Turns JSON into a model holding two strings, the extracted data and the findings.
 * getTidUserInfoModel first pulls the named nested object out with org.json, re-serializes it and
 * passes that text to fromJson, which binds it with Gson. Every failure along the way is logged
 * and yields null rather than an exception.
 */
package com.samsung.android.authfw.pass.Operation.tid;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.PSLog;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class TidDocInfoModel {
    private static final String TAG = "TidDocInfoModel";
    private String extractedData;
    private String findings;

    public static TidDocInfoModel fromJson(String json) {
        try {
            TidDocInfoModel userInfo = (TidDocInfoModel) GsonHelper.fromJson(json, (Type) TidDocInfoModel.class);
            // validate always returns true, so only a null Gson result is discarded here.
            if (userInfo == null || !userInfo.validate()) {
                userInfo = null;
            }
            return userInfo;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            PSLog.e(TAG, "TidDocInfoModel failed to fromJson : " + e.getMessage());
            return null;
        }
    }

    // Returns the named object field of the given JSON, or null if it is missing or unparsable.
    private static JSONObject getField(String json, String fieldName) {
        if (TextUtils.isEmpty(json)) {
            PSLog.d(TAG, "json is empty");
            return null;
        }
        JSONObject result = null;
        try {
            result = new JSONObject(json).getJSONObject(fieldName);
        } catch (JSONException e) {
            // Only the first 20 characters of the input are logged. For example, a 500-character
            // payload prints its first 20 followed by "...".
            PSLog.d(TAG, "failed to parse json : " + json.substring(0, Math.min(20, json.length())) + "... : "
                    + e.getMessage());
        }
        return result;
    }

    public static TidDocInfoModel getTidUserInfoModel(String json, String fieldName) {
        JSONObject object = getField(json, fieldName);
        if (object == null) {
            return null;
        }
        return fromJson(object.toString());
    }

    public boolean validate() {
        return true;
    }

    public String getExtractedData() {
        return this.extractedData;
    }

    public String getFindings() {
        return this.findings;
    }
}
