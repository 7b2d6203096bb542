/*
 * Reads given name, surname and date of birth from JSON into a model; fromJson returns null when
 * parsing fails or a required name is empty.
 */
package com.samsung.android.authfw.pass.Operation.tid;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.PSLog;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

public class TidDocExtractedModel {
    private static final String TAG = "TidDocExtractedModel";

    private String dob;
    private String givenName;
    private String surName;

    public String getDob() {
        return dob;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSurName() {
        return surName;
    }

    /**
     * givenName and surName are required and are checked in that order. An empty dob only logs a
     * warning and still passes, so getDob may return null or empty on a valid object.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(getGivenName())) {
            PSLog.e(TAG, "givenName is empty");
            return false;
        } else if (TextUtils.isEmpty(getSurName())) {
            PSLog.e(TAG, "surName is empty");
            return false;
        } else if (TextUtils.isEmpty(getDob())) {
            PSLog.w(TAG, "dob is empty");
        }

        return true;
    }

    public static TidDocExtractedModel fromJson(String message) {
        TidDocExtractedModel rtnMessage;
        try {
            rtnMessage = (TidDocExtractedModel) GsonHelper.fromJson(message, (Type) TidDocExtractedModel.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse errors are logged and mapped to null, matching the null returned when validate
            // fails.
            PSLog.e(TAG, "TidDocAnalysisModel failed to fromJson : " + e.getMessage());
            return null;
        }

        if (rtnMessage == null || !rtnMessage.validate()) {
            return null;
        }

        return rtnMessage;
    }
}
