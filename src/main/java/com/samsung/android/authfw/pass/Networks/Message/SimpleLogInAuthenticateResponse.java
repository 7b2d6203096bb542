/*
 * Carries a login authentication response from the server: a result code, a result message and an
 * encrypted auth token. fromJson parses text with the shared Gson instance and then validates it.
 * newBuilder plus Builder.build assemble an instance from values and validate it. validate
 * requires all three strings to be non-empty.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class SimpleLogInAuthenticateResponse implements Message {

    private final String resultCode;
    private final String resultMessage;
    private final String authTokenEnc;

    private SimpleLogInAuthenticateResponse(Builder builder) {
        this.resultCode         = builder.resultCode;
        this.resultMessage      = builder.resultMessage;
        this.authTokenEnc       = builder.authTokenEnc;
    }

    public static SimpleLogInAuthenticateResponse fromJson(String json){
        SimpleLogInAuthenticateResponse message = null;
        try {
            // Gson returns null rather than throwing when given empty input, so the parse can
            // succeed without producing an object.
            message = GsonHelper.getGson().fromJson(json, SimpleLogInAuthenticateResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Turns that null result into an IllegalArgumentException with a clear message, instead of
        // a NullPointerException from the validate call below.
        Preconditions.checkArgument(message != null, "json is empty");
        message.validate();

        return message;
    }

    /**
     * Create a builder for response
     * @param resultCode     : String
     * @param resultMessage  : String
     * @param authTokenEnc   : String
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder(String    resultCode, String    resultMessage,
                                     String authTokenEnc) {

        // Only stores the values; validation waits until build.
        return new Builder(resultCode, resultMessage, authTokenEnc);
    }

    public String getAuthTokenEnc() {
        return authTokenEnc;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public String toJson() {
        // Serializes all three fields, including the encrypted token, through GsonHelper.toJson.
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder("SimpleLogInAuthenticateResponse{");
        // Reads values through the getters, so the output shows the same strings callers see.
        strBuilder.append("resultCode = " + getResultCode()).append(",").append(" ");
        strBuilder.append("resultMessage = " + getResultMessage()).append(",").append(" ");
        strBuilder.append("authTokenEnc = " + getAuthTokenEnc());
        strBuilder.append("}");
        return strBuilder.toString();
    }

    @Override
    public void validate() {
        // Each string must be non-empty. Both null and "" fail, while a single character passes.
        Preconditions.checkArgument(this.resultCode != null && this.resultCode.length() > 0,
                "resultCode is invalid");
        Preconditions.checkArgument(this.resultMessage != null && this.resultMessage.length() > 0,
                "resultMessage is null");
        Preconditions.checkArgument(this.authTokenEnc != null && this.authTokenEnc.length() > 0,
                "resultMessage is null");
    }

    public static final class Builder implements Message.Builder {

        private final String resultCode;
        private final String resultMessage;
        private final String authTokenEnc;

        public Builder(String resultCode, String resultMessage, String authTokenEnc) {

            this.resultCode     = resultCode;
            this.resultMessage  = resultMessage;
            this.authTokenEnc    = authTokenEnc;
        }

        @Override
        public Message build() {
            // Construction and validation happen together here, so a Builder holding bad values
            // throws only when build is called.
            SimpleLogInAuthenticateResponse message = new SimpleLogInAuthenticateResponse(this);
            message.validate();
            return message;
        }
    }
}
