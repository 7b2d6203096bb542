/*
 * Holds relying-party fields: user name, device id, registration data, transaction data and an
 * optional Token. Every field is optional, and validate checks only the token, passing it to
 * Token.validate when one is present. Instances come from the fluent Builder or from fromJson, and
 * both run validate before returning. Context also parses its rpContext string through fromJson as
 * a check.
 */
package com.sec.android.fido.uaf.message.transport.context;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.transport.Token;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class RpContext implements Message {
    private final String userName;
    private final String deviceId;
    private final String registrationData;
    private final String transactionData;
    private final Token  token;

    private RpContext(Builder builder) {
        userName = builder.userName;
        deviceId = builder.deviceId;
        registrationData = builder.registrationData;
        transactionData = builder.transactionData;
        token = builder.token;
    }

    /**
     * Parse, null and cast errors become IllegalArgumentException. A null Gson result is rejected,
     * then validate runs, so problems in an embedded token surface here.
     */
    public static RpContext fromJson(String str) {
        RpContext rpContext = null;

        try {
            rpContext = GsonHelper.fromJson(str, RpContext.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Checks.checkArgument("gson.fromJson() return NULL", (null != rpContext));
        rpContext.validate();

        return rpContext;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRegistrationData() {
        return registrationData;
    }

    public Token getToken() {
        return token;
    }

    public String getTransactionData() {
        return transactionData;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RpContext{");
        sb.append("userName='").append(userName).append('\'');
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append(", registrationData='").append(registrationData).append('\'');
        sb.append(", transactionData='").append(transactionData).append('\'');
        sb.append(", token=").append(token);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Without a token, any combination of the string fields passes, including all null or empty
     * strings. A present token must satisfy Token.validate wherever it was built.
     */
    @Override
    public void validate() {
        if (null != token) {
            token.validate();
        }
    }

    public static final class Builder implements Message.Builder {
        /**
         * Every field defaults to null, so newBuilder().build() yields an object with all fields
         * absent, and that object passes validate.
         */
        private String userName         = null;
        private String deviceId         = null;
        private String registrationData = null;
        private String transactionData  = null;
        private Token  token            = null;

        private Builder() {
        }

        @Override
        public RpContext build() {
            RpContext rpContext = new RpContext(this);
            rpContext.validate();
            return rpContext;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setRegistrationData(String data) {
            this.registrationData = data;
            return this;
        }

        /**
         * The token is stored as given and checked again at build, so a token made by its own
         * builder is validated twice.
         */
        public Builder setToken(Token token) {
            this.token = token;
            return this;
        }

        public Builder setTransactionData(String data) {
            this.transactionData = data;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }
}
