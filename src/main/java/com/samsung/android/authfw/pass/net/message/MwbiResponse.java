/*
 * Holds a result code, result message, encoded auth token and optional device root key
 * certificate, and converts it to and from JSON. fromJson deserializes through the shared Gson
 * instance, and validate then requires non-empty resultCode, resultMessage and authTokenEnc.
 * deviceRootKeyCert is carried but not checked, so it may be null or empty. Builder.build runs the
 * same checks and returns the instance typed as Message.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class MwbiResponse implements Message {
    private final String resultCode;

    private final String resultMessage;

    private final String authTokenEnc;

    /**
     * Not checked by validate, so readers of getDeviceRootKeyCert must handle null or empty.
     */
    private final String deviceRootKeyCert;

    private MwbiResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.authTokenEnc = builder.authTokenEnc;
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
    }

    /**
     * Gson parse and mapping failures are rewrapped as IllegalArgumentException, the same type
     * validate throws through checkArgument.
     */
    public static MwbiResponse fromJson(String json) {
        MwbiResponse response;
        try {
            response = GsonHelper.getGson().fromJson(json, MwbiResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        response.validate();

        return response;
    }

    public static Builder newBuilder(String resultCode,
            String resultMessage,
            String authTokenEnc,
            String deviceRootKeyCert) {
        return new Builder(resultCode, resultMessage, authTokenEnc, deviceRootKeyCert);
    }

    public String getAuthTokenEnc() {
        return this.authTokenEnc;
    }

    public String getDeviceRootKeyCert() {
        return deviceRootKeyCert;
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
        return toJson();
    }

    @Override
    public void validate() {
        // The negated null-or-empty test passes only for a string of one or more characters.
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
        private final String deviceRootKeyCert;

        public Builder(String resultCode, String resultMessage, String authTokenEnc, String deviceRootKeyCert) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.authTokenEnc = authTokenEnc;
            this.deviceRootKeyCert = deviceRootKeyCert;
        }

        @Override
        public Message build() {
            MwbiResponse response = new MwbiResponse(this);
            response.validate();
            return response;
        }
    }
}
