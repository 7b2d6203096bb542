/*
 * Extracts one named sub-object from a JSON document and maps it to a unit holding contents,
 * verifier, a deliver flag and liveness. getTidInfoUnit first pulls the named field with org.json,
 * then hands its text to fromJson, which parses with GsonHelper and applies validate. Every
 * failure along the way yields null rather than an exception.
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

public class TidInfoUnit {
    private static final String TAG = "TidInfoUnit";

    private String contents;

    private String verifier;

    /**
     * Boxed Boolean, so a missing deliver key stays null and validate can reject it.
     */
    private Boolean deliver;

    private String liveness;

    public String getContents() {
        return contents;
    }

    public Boolean getDeliver() {
        return deliver;
    }

    public String getLiveness() {
        return liveness;
    }

    public String getVerifier() {
        return verifier;
    }

    /**
     * Rejects a unit with no deliver value, or one that has contents but no verifier; a unit with
     * neither contents nor verifier passes.
     */
    public boolean validate() {
        if (deliver == null) {
            PSLog.e(TAG, "deliver is null");
            return false;
        } else if (TextUtils.isEmpty(verifier) && !TextUtils.isEmpty(contents)) {
            PSLog.e(TAG, "verifier is empty, when contents exists");
            return false;
        }

        return true;
    }

    /**
     * Returns null for empty input, for text that is not a JSON object, and when name is absent or
     * not an object, since getJSONObject throws JSONException in those cases.
     */
    private static JSONObject getField(String json, String name) {
        if (TextUtils.isEmpty(json)) {
            PSLog.d(TAG, "json is empty");
            return null;
        }

        JSONObject include = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            include = jsonObject.getJSONObject(name);
        } catch (JSONException e) {
            // Only the first 20 characters of the input are logged; Math.min keeps substring in
            // range for shorter text, so a 5-character input logs all 5.
            PSLog.d(TAG, "failed to parse json : " + json.substring(0, Math.min(json.length(), 20)) + "... : " + e.getMessage());
        }

        return include;
    }

    public static TidInfoUnit getTidInfoUnit(String json, String name) {
        JSONObject fieldJson = getField(json, name);
        // Re-serializes the sub-object so that fromJson parses only that field's content.
        return fieldJson == null ? null : fromJson(fieldJson.toString());
    }

    public static TidInfoUnit fromJson(String message) {
        TidInfoUnit rtnMessage;
        try {
            rtnMessage = (TidInfoUnit) GsonHelper.fromJson(message, (Type) TidInfoUnit.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            PSLog.d(TAG, "TidInfoUnit fromJson got " + message);
            PSLog.e(TAG, "TidInfoUnit failed to fromJson : " + e.getMessage());
            return null;
        }

        if (rtnMessage == null || !rtnMessage.validate()) {
            return null;
        }

        return rtnMessage;
    }
}
