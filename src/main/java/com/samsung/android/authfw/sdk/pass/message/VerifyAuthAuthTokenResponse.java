/*
 * Wraps a single byte-array authVerifyToken as a JSON message. Both build and fromJson finish by
 * running validate on the new instance. Its only rule is that the token is non-null with a length
 * above zero.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class VerifyAuthAuthTokenResponse implements Message {

    private byte[] authVerifyToken;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        ParcelHelper.check("authVerifyToken is invalid",
                this.authVerifyToken != null && this.authVerifyToken.length > 0);
    }

    /**
     * Only parsing sits in the try, and failures there become IllegalArgumentException with the
     * cause attached.
     */
    public static VerifyAuthAuthTokenResponse fromJson(String json) {
        VerifyAuthAuthTokenResponse instance;
        try {
            instance = GsonHelper.fromJson(json, VerifyAuthAuthTokenResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException |
                JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private VerifyAuthAuthTokenResponse(Builder builder) {
        this.authVerifyToken = builder.authVerifyToken;
    }

    public static Builder newBuilder(byte[] authVerifyToken) {
        return new Builder(authVerifyToken);
    }

    public static final class Builder implements Message.Builder {
        private byte[] authVerifyToken;

        private Builder(byte[] authVerifyToken) {
            this.authVerifyToken = authVerifyToken;
        }

        /**
         * A token of new byte[0] fails the length check just as null does.
         */
        @Override
        public VerifyAuthAuthTokenResponse build() {
            VerifyAuthAuthTokenResponse instance = new VerifyAuthAuthTokenResponse(this);
            instance.validate();
            return instance;
        }

    }

    /**
     * Returns the same array held by the message, not a copy.
     */
    public byte[] getAuthVerifyToken() {
        return this.authVerifyToken;
    }

}
