/*
 * Maps JSON with first name, last name, date of birth and ssn into a model; fromJson returns null
 * when parsing fails or any of the first three is empty.
 */
package com.samsung.android.authfw.pass.Operation.tid;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.PSLog;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

public class TidUserInfoModel {
    private static final String TAG = "TidUserInfoModel";

    private String dob;
    private String firstName;
    private String lastName;
    private String ssn;

    public String getDob() {
        return dob;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSsn() {
        return ssn;
    }

    /**
     * firstName, lastName and dob are all required and are checked in that order, with the first
     * failure logged. ssn is never checked, so it may be null on a valid object.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(firstName)) {
            PSLog.e(TAG, "firstName is empty");
            return false;
        } else if (TextUtils.isEmpty(lastName)) {
            PSLog.e(TAG, "lastName is empty");
            return false;
        } else if (TextUtils.isEmpty(dob)) {
            PSLog.e(TAG, "dob is empty");
            return false;
        }

        return true;
    }

    public static TidUserInfoModel fromJson(String message) {
        TidUserInfoModel rtnMessage;
        try {
            rtnMessage = (TidUserInfoModel) GsonHelper.fromJson(message, (Type) TidUserInfoModel.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Failures are logged and turned into null, so callers must null-check the result
            // instead of catching.
            PSLog.e(TAG, "TidUserInfoModel failed to fromJson : " + e.getMessage());
            return null;
        }

        if (rtnMessage == null || !rtnMessage.validate()) {
            return null;
        }

        return rtnMessage;
    }

}
