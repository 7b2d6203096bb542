/*
 * Holds a result code, result message and encoded auth token, and converts it to and from JSON.
 * fromJson deserializes through the shared Gson instance, and validate then requires all three
 * fields to be non-empty. Builder.build runs the same checks before returning. Fields and checks
 * match MwbiResponse without deviceRootKeyCert, and toString prints a labelled list rather than
 * JSON.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class MwciResponse implements Message {
    private final String resultCode;

    private final String resultMessage;

    private final String authTokenEnc;

    private MwciResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.authTokenEnc = builder.authTokenEnc;
    }

    /**
     * Gson failures are rewrapped as IllegalArgumentException, the type validate also throws.
     */
    public static MwciResponse fromJson(String json) {
        MwciResponse response;
        try {
            response = GsonHelper.getGson().fromJson(json, MwciResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        response.validate();

        return response;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String authTokenEnc) {
        return new Builder(resultCode, resultMessage, authTokenEnc);
    }

    public String getAuthTokenEnc() {
        return this.authTokenEnc;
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
        // Concatenation prints null fields as the text null.
        return "MwciResponse{" +
                "resultCode = " + resultCode +
                ", resultMessage = " + resultMessage +
                ", authTokenEnc = " + authTokenEnc +
                "}";
    }

    @Override
    public void validate() {
        // Passes only for a non-null string of length one or more; an empty resultCode fails.
        com.google.common.base.Preconditions.checkArgument(!(this.resultCode == null || resultCode.length() <= 0),
                "resultCode is invalid");
        com.google.common.base.Preconditions.checkArgument(!(this.resultMessage == null || resultMessage.length() <= 0),
                "resultMessage is null");
        // The same non-empty rule applies to authTokenEnc.
        com.google.common.base.Preconditions.checkArgument(!(this.authTokenEnc == null || authTokenEnc.length() <= 0),
                "resultMessage is null");
    }

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String authTokenEnc;

        public Builder(String resultCode, String resultMessage, String authTokenEnc) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.authTokenEnc = authTokenEnc;
        }

        @Override
        public Message build() {
            MwciResponse response = new MwciResponse(this);
            response.validate();
            return response;
        }
    }
}
