/*
 * Defines an immutable message that names an authentication operation, its phase type and a
 * request payload, and converts it to and from JSON. Objects come either from newBuilder followed
 * by Builder.build, or from fromJson. Both paths end in validate, so an instance whose code or
 * type is outside the fixed lists, or whose request is null or empty, is never returned; an
 * IllegalArgumentException is thrown instead. The two static lists are also read by
 * AuthenticationResponse, so they set the accepted values for both messages.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

import java.util.ArrayList;

public class AuthenticationRequest implements Message {

    /**
     * Annotation type used only to hold the accepted operation strings. Putting it on a parameter
     * does not restrict what is passed; the check that matters happens at runtime against
     * OPERATION_LIST in validate.
     */
    public @interface Operation {
        String AUTHENTICATION_SAAS_BIND = "authentication_saas_bind";
        String AUTHENTICATION_SAAS_AUTH = "authentication_saas_auth";
        String AUTHENTICATION_SAAS_UNBIND = "authentication_saas_unbind";
        String AUTHENTICATION_CI_AUTH = "authentication_ci_auth";
    }

    public @interface Type {
        String TYPE_PRE = "type_pre";
        String TYPE_POST = "type_post";
        String TYPE_ALL = "type_all";
    }

    /**
     * Both lists are filled once in the static block below and matched with equals in validate, so
     * the check is exact and case-sensitive. For example, "AUTHENTICATION_SAAS_BIND" is rejected
     * while "authentication_saas_bind" passes. A constant added to Operation or Type must also be
     * added here to be accepted.
     */
    static ArrayList<String> OPERATION_LIST = new ArrayList<String>();
    static ArrayList<String> TYPE_LIST = new ArrayList<String>();

    static {
        OPERATION_LIST.add(Operation.AUTHENTICATION_SAAS_BIND);
        OPERATION_LIST.add(Operation.AUTHENTICATION_SAAS_AUTH);
        OPERATION_LIST.add(Operation.AUTHENTICATION_SAAS_UNBIND);
        OPERATION_LIST.add(Operation.AUTHENTICATION_CI_AUTH);

        TYPE_LIST.add(Type.TYPE_PRE);
        TYPE_LIST.add(Type.TYPE_POST);
        TYPE_LIST.add(Type.TYPE_ALL);
    }

    /**
     * Operation code
     */
    private final String authenticationCode;

    /**
     * Authentication type
     */
    private final String type;

    /**
     * Request
     */
    private final String request;

    public static final class Builder implements Message.Builder {
        private final String authenticationCode;
        private final String type;
        private final String request;

        private Builder(@Operation String authenticationCode, @Type String type, String request) {
            this.authenticationCode = authenticationCode;
            this.type = type;
            this.request = request;
        }

        @Override
        public AuthenticationRequest build() {
            AuthenticationRequest instance = new AuthenticationRequest(this);
            instance.validate();
            return instance;
        }
    }

    /**
     * Parse errors from GsonHelper are rewrapped as IllegalArgumentException, the same type
     * validate throws, so callers handle one exception for both bad JSON and bad field values.
     */
    public static AuthenticationRequest fromJson(String json) {
        AuthenticationRequest instance;
        try {
            instance = GsonHelper.fromJson(json, AuthenticationRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    public static AuthenticationRequest.Builder newBuilder(@Operation String authenticationCode, @Type String type, String request) {
        return new AuthenticationRequest.Builder(authenticationCode, type, request);
    }

    private AuthenticationRequest(AuthenticationRequest.Builder builder) {
        this.authenticationCode = builder.authenticationCode;
        this.type = builder.type;
        this.request = builder.request;
    }

    @Operation
    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public String getRequest() {
        return request;
    }

    @Type
    public String getType() {
        return type;
    }

    @Override
    public String toJson() {
        Gson gson = GsonHelper.getGson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(OPERATION_LIST.contains(authenticationCode), "OperationCode is invalid [" + authenticationCode + "]");
        Preconditions.checkArgument(TYPE_LIST.contains(type), "Type is invalid [" + type + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(request), "request is invalid");
    }
}
