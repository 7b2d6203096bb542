/*
 * Pairs a session data byte array with a list of integer consent ids and converts them to and from
 * JSON through GsonHelper. Construction goes through the builder or fromJson, and both call
 * validate, which requires the array and the list to be non-null and non-empty.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.ArrayList;

public class GenerateUserConsentResponse implements Message {

    private final byte[] sessionDataPackage;
    private final ArrayList<Integer> userConsentIdList;

    public GenerateUserConsentResponse(Builder builder) {
        this.sessionDataPackage = builder.sessionDataPackage;
        this.userConsentIdList = builder.userConsentIdList;
    }

    public static GenerateUserConsentResponse.Builder newBuilder(byte[] sessionDataPackage, ArrayList<Integer> userConsentIdList) {
        return new GenerateUserConsentResponse.Builder(sessionDataPackage, userConsentIdList);
    }

    public byte[] getSessionDataPackage() {
        return sessionDataPackage;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it alter this message.
     */
    public ArrayList<Integer> getUserConsentIdList() {
        return userConsentIdList;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Unlike the sibling messages, validate runs inside the try. A NullPointerException it raises,
     * as when Gson yields null for a null or empty string, therefore also becomes an
     * IllegalArgumentException with the cause kept.
     */
    public static GenerateUserConsentResponse fromJson(String json) {
        try {
            GenerateUserConsentResponse response = GsonHelper.fromJson(json, GenerateUserConsentResponse.class);
            response.validate();
            return response;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void validate() {
        ParcelHelper.check("result sessionDataPackage is invalid", sessionDataPackage != null && sessionDataPackage.length > 0);
        // A list given as [] fails here even when the byte array is valid.
        ParcelHelper.check("result userConsentIdPackage is invalid", userConsentIdList != null && userConsentIdList.size() > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] sessionDataPackage;
        private final ArrayList<Integer> userConsentIdList;

        public Builder(byte[] sessionDataPackage, ArrayList<Integer> userConsentIdList) {
            this.sessionDataPackage = sessionDataPackage;
            this.userConsentIdList = userConsentIdList;
        }

        @Override
        public GenerateUserConsentResponse build() {
            GenerateUserConsentResponse response = new GenerateUserConsentResponse(this);
            response.validate();
            return response;
        }
    }
}
