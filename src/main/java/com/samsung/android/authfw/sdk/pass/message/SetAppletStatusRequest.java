/*
 * Holds a status type integer as a JSON message. A value is built with
 * newBuilder(statusType).build() or parsed by fromJson, and both routes call validate before
 * handing the object out. The constructor is private, so outside this class those two calls are
 * the only ways to get an instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SetAppletStatusRequest implements Message {
    private final int statusType;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        final boolean precondition_statusType = statusType >= 0;
        ParcelHelper.checkArgument("statusType is invalid", precondition_statusType);
    }

    public int getStatusType() { return statusType; }


    public static SetAppletStatusRequest fromJson(String json) {
        SetAppletStatusRequest request;

        try {
            request = GsonHelper.fromJson(json, SetAppletStatusRequest.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        request.validate();

        return request;
    }

    private SetAppletStatusRequest(Builder builder) {
        this.statusType = builder.statusType;
    }

    public static Builder newBuilder(int statusType) {
        return new Builder(statusType);
    }

    public final static class Builder implements Message.Builder {
        private final int statusType;

        public Builder(int statusType) {
            this.statusType = statusType;
        }

        public SetAppletStatusRequest build() {
            SetAppletStatusRequest request = new SetAppletStatusRequest(this);
            request.validate();

            return request;
        }
    }
}
