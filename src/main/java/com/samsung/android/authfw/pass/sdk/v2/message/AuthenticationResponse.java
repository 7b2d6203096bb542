/*
 * Holds the answer to an authentication operation and converts it to and from JSON: the operation
 * code and type it answers, an integer error code and a result string. Both build and fromJson
 * finish with validate. That check covers only the code and type, against the lists owned by
 * AuthenticationRequest. errorCode and authenticationResult are accepted as given, including a
 * null result.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class AuthenticationResponse implements Message {

    public static final class Builder implements Message.Builder {
        private final String authenticationCode;
        private final String type;
        private final int errorCode;
        private final String authenticationResult;

        private Builder(String authenticationCode, String type, int errorCode, String authenticationResult) {
            this.authenticationCode = authenticationCode;
            this.type = type;
            this.errorCode = errorCode;
            this.authenticationResult = authenticationResult;
        }

        @Override
        public AuthenticationResponse build() {
            AuthenticationResponse instance = new AuthenticationResponse(this);
            instance.validate();
            return instance;
        }
    }

    /**
     * Operation code
     */
    private final String authenticationCode;

    /**
     * Type
     */
    private final String type;

    /**
     * Error code
     */
    private final int errorCode;

    /**
     * Authentication result
     */
    private final String authenticationResult;

    /**
     * Bad JSON and rejected fields both surface as IllegalArgumentException: Gson parse failures
     * are rewrapped here, and validate throws the same type through Preconditions.
     */
    public static AuthenticationResponse fromJson(String json) {
        AuthenticationResponse instance;
        try {
            instance = GsonHelper.fromJson(json, AuthenticationResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    public static AuthenticationResponse.Builder newBuilder(String authenticationCode, String type, int errorCode, String authenticationResult) {
        return new AuthenticationResponse.Builder(authenticationCode, type, errorCode, authenticationResult);
    }

    private AuthenticationResponse(AuthenticationResponse.Builder builder) {
        this.authenticationCode = builder.authenticationCode;
        this.type = builder.type;
        this.errorCode = builder.errorCode;
        this.authenticationResult = builder.authenticationResult;
    }

    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public String getAuthenticationResult() {
        return authenticationResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toJson() {
        Gson gson = GsonHelper.getGson();
        return gson.toJson(this);
    }

    @Override
    public void validate() {
        // Uses the request's lists, so a response is accepted only for operation codes and types a
        // request could carry. For example, a type of "type_pre" passes, but null or "TYPE_PRE"
        // fails because contains compares with equals. Unlike the request, these messages do not
        // echo the bad value.
        Preconditions.checkArgument(AuthenticationRequest.OPERATION_LIST.contains(authenticationCode), "authenticationCode is invalid");
        Preconditions.checkArgument(AuthenticationRequest.TYPE_LIST.contains(type), "type is invalid");
    }
}
