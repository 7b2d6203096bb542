/*
 * Carries six optional string values and turns them into JSON and back again. A caller chains the
 * Builder setters and then calls build(), or parses text with fromJson. validate() checks nothing,
 * so any mix of set and null values is accepted, even all null. toString returns the JSON form
 * itself.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public final class OcspAdditionalData implements Arguments {

    private final String bankCode;
    private final String bankId;
    private final String commandCode;
    private final String appId;
    private final String authenticator;
    private final String authToken;

    /**
     * Copies the builder's current values, so setters called on the same builder later do not
     * change an object that was already built.
     */
    private OcspAdditionalData(OcspAdditionalData.Builder builder) {
        bankCode = Builder.getBankCode(builder);
        bankId = Builder.getBankId(builder);
        commandCode = Builder.getCommandCode(builder);
        appId = Builder.getAppId(builder);
        authenticator = Builder.getAuthenticator(builder);
        authToken = Builder.getAuthToken(builder);
    }

    public static OcspAdditionalData fromJson(String json) {
        OcspAdditionalData data;
        try {
            // Gson sets the final fields by reflection without going through the builder, and
            // missing JSON keys stay null.
            data = JsonHelper.fromJson(json, OcspAdditionalData.class);
        } catch (JsonSyntaxException e) {
            // Every parse failure is turned into IllegalArgumentException with the original as
            // cause.
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // This call currently has no effect because validate() is empty, but it keeps the parse
        // path the same as the other argument classes.
        data.validate();

        return data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getAuthenticator() {
        return this.authenticator;
    }

    public String getBankCode() {
        return this.bankCode;
    }

    public String getBankId() {
        return this.bankId;
    }

    public String getCommandCode() {
        return this.commandCode;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Gson leaves out null fields by default, so with only bankCode set the output is a
        // one-key object such as {"bankCode":"001"}.
        return toJson();
    }

    @Override
    public void validate() {
    }

    /**
     * Fields start as null and are mutable. Each setter returns this so calls can be chained, and
     * one builder can build several objects.
     */
    public static final class Builder implements Arguments.Builder {

        private String bankCode;
        private String bankId;
        private String commandCode;
        private String appId;
        private String authenticator;
        private String authToken;

        private Builder() {
        }

        static String getAppId(Builder builder) {
            return builder.appId;
        }

        static String getAuthToken(Builder builder) {
            return builder.authToken;
        }

        static String getAuthenticator(Builder builder) {
            return builder.authenticator;
        }

        static String getBankCode(Builder builder) {
            return builder.bankCode;
        }

        static String getBankId(Builder builder) {
            return builder.bankId;
        }

        static String getCommandCode(Builder builder) {
            return builder.commandCode;
        }

        @Override
        public OcspAdditionalData build() {
            // Even though validate() is empty, build() still calls it, following the same
            // build-then-validate order as the sibling classes.
            OcspAdditionalData data = new OcspAdditionalData(this);
            data.validate();
            return data;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder setAuthenticator(String authenticator) {
            this.authenticator = authenticator;
            return this;
        }

        public Builder setBankCode(String bankCode) {
            this.bankCode = bankCode;
            return this;
        }

        public Builder setBankId(String bankId) {
            this.bankId = bankId;
            return this;
        }

        public Builder setCommandCode(String commandCode) {
            this.commandCode = commandCode;
            return this;
        }
    }
}
