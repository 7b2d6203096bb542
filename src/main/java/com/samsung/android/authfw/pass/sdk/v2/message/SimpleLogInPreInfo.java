/*
 * Holds the data for the first step of a simple log-in: authentication info, a session key, a
 * useCI flag, an attachment string and optional additional data. Required values go into
 * newBuilder, and additionalData goes through a chained setter; build and fromJson then call
 * validate. Only the authentication info and the session key are checked, and the object
 * serializes to JSON via GsonHelper.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.google.common.base.Preconditions;

public class SimpleLogInPreInfo implements Message {
    private final AuthenticationInfo authenticationInfo;

    private final String sessionKey;

    /**
     * A primitive supplied to newBuilder, so it always has a value and needs no check in validate.
     */
    private final boolean useCI;

    /**
     * Not checked by validate, so null or empty is accepted.
     */
    private final String attachment;

    private final AdditionalData additionalData;

    public static final class Builder implements Message.Builder {
        private final AuthenticationInfo authenticationInfo;
        private final String sessionKey;
        private final boolean useCI;
        private final String attachment;
        /**
         * Stays null unless setAdditionalData is called before build.
         */
        private AdditionalData additionalData = null;

        private Builder(AuthenticationInfo authenticationInfo, String sessionKey, boolean useCI, String attachment) {
            this.authenticationInfo = authenticationInfo;
            this.sessionKey = sessionKey;
            this.useCI = useCI;
            this.attachment = attachment;
        }

        @Override
        public SimpleLogInPreInfo build() {
            final SimpleLogInPreInfo SimpleLogInPreInfo = new SimpleLogInPreInfo(this);
            SimpleLogInPreInfo.validate();
            return SimpleLogInPreInfo;
        }

        /**
         * Returns the builder itself so it can be chained before build; a later call replaces the
         * earlier value.
         */
        public Builder setAdditionalData(AdditionalData additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }

    public static SimpleLogInPreInfo fromJson(String dataPack) {
        SimpleLogInPreInfo ret;
        try {
            ret = GsonHelper.fromJson(dataPack, SimpleLogInPreInfo.class);
        } catch (JsonSyntaxException
                | NullPointerException
                | ClassCastException
                | JsonIOException e) {
            // Wraps Gson parse errors in IllegalArgumentException, the same type validate throws,
            // so one catch covers both.
            throw new IllegalArgumentException(e);
        }
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(AuthenticationInfo authenticationInfo, String sessionKey, boolean useCI, String attachment) {
        return new Builder(authenticationInfo, sessionKey, useCI, attachment);
    }

    private SimpleLogInPreInfo(Builder builder) {
        this.authenticationInfo = builder.authenticationInfo;
        this.sessionKey = builder.sessionKey;
        this.useCI = builder.useCI;
        this.attachment = builder.attachment;
        this.additionalData = builder.additionalData;
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }

    public String getAttachment() {
        return attachment;
    }

    public AuthenticationInfo getAuthenticationInfo() {
        return authenticationInfo;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isUseCI() {
        return useCI;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(authenticationInfo != null, "authenticationInfo is null");
        // TextUtils.isEmpty treats null and "" alike, so both fail with "sessionKey is invalid".
        Preconditions.checkArgument(!TextUtils.isEmpty(sessionKey), "sessionKey is invalid");
    }
}
