/*
 * Represents a typed string value, built through Builder or parsed by fromJson. Both routes run
 * validate, so a returned token has a type accepted by TokenType and a non-empty value.
 */
package com.sec.android.fido.uaf.message.transport;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class Token implements Message {
    private final String type;
    private final String value;

    private Token(Builder builder) {
        type = builder.type;
        value = builder.value;
    }

    /**
     * Gson errors, null and cast failures become IllegalArgumentException. A null parse result is
     * then rejected before validate runs.
     */
    public static Token fromJson(String str) {
        Token token = null;

        try {
            token = GsonHelper.fromJson(str, Token.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Checks.checkArgument("gson.fromJson() return NULL", (null != token));
        token.validate();

        return token;
    }

    public static Builder newBuilder(String type, String value) {
        return new Builder(type, value);
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Token{");
        sb.append("type='").append(type).append('\'');
        sb.append(", value='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * The type is checked for null before TokenType.contains, and the value for null before
     * isEmpty, so the later checks never see null. A value of "" is rejected.
     */
    @Override
    public void validate() {
        Checks.checkArgument((null != type), "type is NULL.");
        Checks.checkArgument(TokenType.contains(type), "type is invalid(" + type + ")");
        Checks.checkArgument((null != value), "value is NULL.");
        Checks.checkArgument((!value.isEmpty()), "value is EMPTY.");
    }

    public static final class Builder implements Message.Builder {
        private String type;
        private String value;

        /**
         * Stores both arguments unchecked; they are validated in build.
         */
        private Builder(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public Token build() {
            Token token = new Token(this);
            token.validate();
            return token;
        }
    }
}
