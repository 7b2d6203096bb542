/*
 * Request message carrying a service user id, an optional event id, an authenticator type, and
 * extension data with its signature, converted to and from JSON through GsonHelper. Both ways in,
 * the builder and fromJson, end in validate, so any instance they return has passed its checks.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class AuthRequest implements Message {
    private final String svcUserId;
    /**
     * The only field validate leaves unchecked; the builder keeps it null unless setSvcEventId is
     * called.
     */
    private final String svcEventId;
    private final int authnrType;
    private final String extData;
    private final String extDataSignature;

    private AuthRequest(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.authnrType = builder.authnrType;
        this.extData = builder.extData;
        this.extDataSignature = builder.extDataSignature;
    }

    /**
     * Gson sets the final fields by reflection and bypasses the builder, so validation runs here.
     * Parse failures of the listed kinds are rethrown as IllegalArgumentException with the
     * original as the cause.
     */
    public static AuthRequest fromJson(String json) {
        AuthRequest authRequest;
        try {
            authRequest = GsonHelper.fromJson(json, AuthRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException jsonSyntaxException) {
            throw new IllegalArgumentException(jsonSyntaxException);
        }

        authRequest.validate();
        return authRequest;
    }

    public static Builder newBuilder(String svcUserId, int authnrType,
                                     String extData, String extDataSignature)
    {
        return new Builder(svcUserId, authnrType, extData, extDataSignature);
    }

    public int getAuthnrType() {
        return authnrType;
    }

    public String getExtData() {
        return extData;
    }

    public String getExtDataSignature() {
        return extDataSignature;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSvcUserId() {
        return svcUserId;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Throws IllegalArgumentException at the first failing rule in this order: a null user id, an
     * authnrType not in AuthenticatorType, then null extension data or a null signature. Empty
     * strings pass.
     */
    @Override
    public void validate() {
        if (svcUserId == null) {
            throw new IllegalArgumentException("svcUserId is null");
        }

        if (!AuthenticatorType.contains(authnrType)) {
            throw new IllegalArgumentException("authnrType is Invalid(" + authnrType + ")");
        }

        if (extData == null) {
            throw new IllegalArgumentException("extData is null");
        }

        if (extDataSignature == null) {
            throw new IllegalArgumentException("extDataSignature is null");
        }
    }

    public static final class Builder implements Message.Builder {
        private final String svcUserId;
        private String svcEventId;
        private final int authnrType;
        private final String extData;
        private final String extDataSignature;

        private Builder(String svcUserId, int authnrType, String extData, String extDataSignature) {
            this.svcUserId = svcUserId;
            this.svcEventId = null;
            this.authnrType = authnrType;
            this.extData = extData;
            this.extDataSignature = extDataSignature;
        }

        /**
         * Returns this builder so the call can be chained before build.
         */
        public Builder setSvcEventId(String val) {
            this.svcEventId = val;
            return this;
        }

        /**
         * Validates before returning, so a missing field fails here rather than later at
         * serialization.
         */
        @Override
        public AuthRequest build() {
            AuthRequest authRequest = new AuthRequest(this);
            authRequest.validate();
            return authRequest;
        }
    }
}
