/*
 * Holds one string, encCryptoVerifyToken, as a JSON message converted by GsonHelper; unlike the
 * byte-array responses, its token is text. Both newBuilder(...).build() and fromJson call
 * validate, which needs TextUtils.isEmpty to be false, so null and "" both fail its condition.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class VerifyCryptoAuthTokenResponse implements Message {

    private String encCryptoVerifyToken;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // The value is appended to the message, so an empty token reads "encCryptoVerifyToken is
        // invalid : ".
        ParcelHelper.check("encCryptoVerifyToken is invalid : " + this.encCryptoVerifyToken,
                !TextUtils.isEmpty(this.encCryptoVerifyToken));
    }

    /**
     * Only parsing is inside the try, and its Gson and runtime errors are rethrown as
     * IllegalArgumentException.
     */
    public static VerifyCryptoAuthTokenResponse fromJson(String json) {
        VerifyCryptoAuthTokenResponse instance;
        try {
            instance = GsonHelper.fromJson(json, VerifyCryptoAuthTokenResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException |
                JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private VerifyCryptoAuthTokenResponse(Builder builder) {
        this.encCryptoVerifyToken = builder.encCryptoVerifyToken;
    }

    public static Builder newBuilder(String encCryptoVerifyToken) {
        return new Builder(encCryptoVerifyToken);
    }

    public static final class Builder implements Message.Builder {
        private String encCryptoVerifyToken;

        private Builder(String encCryptoVerifyToken) {
            this.encCryptoVerifyToken = encCryptoVerifyToken;
        }

        /**
         * Calls validate before returning, as fromJson does.
         */
        @Override
        public VerifyCryptoAuthTokenResponse build() {
            VerifyCryptoAuthTokenResponse instance = new VerifyCryptoAuthTokenResponse(this);
            instance.validate();
            return instance;
        }

    }

    public String getEncCryptoVerifyToken() {
        return this.encCryptoVerifyToken;
    }

}
