/*
 * Static helpers for reading a JSON user-data string. getField parses the string and picks out one
 * named object, and getContents and needToPartner then read that object's "contents" string and
 * "deliver" flag. None of them throw: on null, empty or malformed input they log and return null
 * or false, so callers must check the result.
 */
package com.samsung.android.authfw.pass.Operation.tid;

import android.text.TextUtils;

import com.samsung.android.authfw.common.PSLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class TidUserData {
    private static final String TAG = TidUserData.class.getSimpleName();

    /**
     * Throwing here stops the class from being instantiated even through reflection.
     */
    private TidUserData() {
        throw new AssertionError();
    }

    public static String getContents(JSONObject field) {
        String contents = null;
        if (field == null) {
            PSLog.d(TAG, "field is null");
        } else {
            try {
                contents = field.getString("contents");
            } catch (JSONException e) {
                PSLog.d(TAG, "failed to parse contents : " + e.getMessage());
            }
        }
        return contents;
    }

    /**
     * Returns null when userData is null or empty, is not valid JSON, or lacks fieldName or holds
     * a non-object under it, since getJSONObject throws JSONException in those cases.
     */
    public static JSONObject getField(String userData, String fieldName) {
        JSONObject field = null;
        if (TextUtils.isEmpty(userData)) {
            PSLog.d(TAG, "userData is empty");
        } else {
            try {
                JSONObject userDataJson = new JSONObject(userData);
                field = userDataJson.getJSONObject(fieldName);
            } catch (JSONException e) {
                PSLog.d(TAG, "failed to parse userData : " + userData + " : " + e.getMessage());
            }
        }
        return field;
    }

    /**
     * Returns false when field is null or "deliver" is missing; org.json getBoolean also accepts
     * the strings "true" and "false".
     */
    public static boolean needToPartner(JSONObject field) {
        boolean deliver = false;
        if (field == null) {
            PSLog.d(TAG, "field is null");
        } else {
            try {
                deliver = field.getBoolean("deliver");
            } catch (JSONException e) {
                PSLog.e(TAG, "failed to parse deliver : " + e.getMessage());
            }
        }
        return deliver;
    }
}
