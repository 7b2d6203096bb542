/*
 * Holds the server's bind result. resultCode, resultMessage and authToken are required, while
 * accountKeyCert, deviceRootKeyCert and otpToken are optional. Builder takes the three required
 * values and offers chained setters for the optional ones, which otherwise stay null. validate
 * checks only the required fields, and both fromJson and build call it. toString lists every field
 * in a fixed order, with otpToken handed to KeyUtil.appendAndBuild last.
 */
package com.samsung.android.authfw.pass.net.message;

import util.KeyUtil;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class BindResponse implements Message {
    private final String accountKeyCert;
    private final String authToken;
    private final String deviceRootKeyCert;
    private final String otpToken;
    private final String resultCode;
    private final String resultMessage;

    private BindResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.authToken = builder.authToken;
        this.accountKeyCert = builder.accountKeyCert;
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
        this.otpToken = builder.otpToken;
    }

    /**
     * Parse errors are wrapped in IllegalArgumentException, and a null result from Gson (for
     * example on empty input) is rejected. The message is then validated, so any certificate or
     * OTP fields absent from the JSON are left null.
     */
    public static BindResponse fromJson(String str) {
        BindResponse message;
        try {
            message = GsonHelper.getGson().fromJson(str, BindResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        if (message == null) {
            throw new IllegalArgumentException("json is empty");
        }
        message.validate();
        return message;
    }

    /**
     * Only the required values are accepted here. The optional certificates and OTP token must be
     * added with the setters before build is called.
     */
    public static Builder newBuilder(String resultCode, String resultMessage, String authToken) {
        return new Builder(resultCode, resultMessage, authToken);
    }

    public String getAccountKeyCert() {
        return this.accountKeyCert;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getDeviceRootKeyCert() {
        return this.deviceRootKeyCert;
    }

    public String getOtpToken() {
        return this.otpToken;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // All fields except otpToken are appended directly. otpToken and the closing brace go to
        // KeyUtil.appendAndBuild as separate arguments.
        return KeyUtil.appendAndBuild(new StringBuilder("BindResponse{resultCode = ").append(this.resultCode)
                .append(", resultMessage = ").append(this.resultMessage).append(", authToken = ").append(this.authToken)
                .append(", accountKeyCert = ").append(this.accountKeyCert).append(", deviceRootKeyCert = ")
                .append(this.deviceRootKeyCert).append(", otpToken = "), this.otpToken, "}");
    }

    @Override
    public void validate() {
        // The required fields are checked in order and the first null one is reported. For
        // example, if only authToken is missing, the message is "authToken is null". The optional
        // fields may be null.
        if (this.resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        } else if (this.resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        } else if (this.authToken == null) {
            throw new IllegalArgumentException("authToken is null");
        }
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        private String accountKeyCert;
        private String authToken;
        private String deviceRootKeyCert;
        private String otpToken;
        private String resultCode;
        private String resultMessage;

        public Builder(String resultCode, String resultMessage, String authToken) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.authToken = authToken;
            this.accountKeyCert = null;
            this.deviceRootKeyCert = null;
            this.otpToken = null;
        }

        @Override
        public Message build() {
            BindResponse message = new BindResponse(this);
            message.validate();
            return message;
        }

        /**
         * Each setter returns the same builder so calls can be chained. None of them is checked by
         * validate.
         */
        public Builder setAccountKeyCert(String accountKeyCert) {
            this.accountKeyCert = accountKeyCert;
            return this;
        }

        public Builder setDeviceRootKeyCert(String deviceRootKeyCert) {
            this.deviceRootKeyCert = deviceRootKeyCert;
            return this;
        }

        public Builder setOtpToken(String otpToken) {
            this.otpToken = otpToken;
            return this;
        }
    }
}
