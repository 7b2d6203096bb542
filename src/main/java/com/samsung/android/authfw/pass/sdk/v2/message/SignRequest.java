/*
 * Carries the inputs for a sign operation: relying-party info, a token, the raw bytes to sign and
 * additional data. Construction goes through newBuilder(...).build() or fromJson, and both call
 * validate before returning. toJson serializes via GsonHelper; unlike the pass request and
 * response, toString is not overridden here.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.google.common.base.Preconditions;

public class SignRequest implements Message {
    public static final String KEY_SIGN_RESPONSE = "key_sign_response";

    private final RpInfo rpInfo;

    private final String token;

    /**
     * Stored as the same array passed to the builder, and getPlainData returns that array, so
     * later changes by the caller show through.
     */
    private final byte[] plainData;

    /**
     * Not checked by validate, so it may be null.
     */
    private final AdditionalData additionalData;

    public static final class Builder implements Message.Builder {
        private final RpInfo rpInfo;
        private final String token;
        private final byte[] plainData;
        private final AdditionalData additionalData;

        private Builder(RpInfo rpInfo, String token, byte[] plainData, AdditionalData additionalData) {
            this.rpInfo = rpInfo;
            this.token = token;
            this.plainData = plainData;
            this.additionalData = additionalData;
        }

        @Override
        public SignRequest build() {
            // Validating here means build throws IllegalArgumentException for a null rpInfo, an
            // empty token or null plainData.
            final SignRequest SignRequest = new SignRequest(this);
            SignRequest.validate();
            return SignRequest;
        }
    }

    public static SignRequest fromJson(String dataPack) {
        SignRequest ret;
        try {
            ret = GsonHelper.fromJson(dataPack, SignRequest.class);
        } catch (JsonSyntaxException
                | NullPointerException
                | ClassCastException
                | JsonIOException e) {
            // Parse errors are wrapped in IllegalArgumentException, the same type validate throws.
            throw new IllegalArgumentException(e);
        }
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(RpInfo rpInfo, String token, byte[] plainData, AdditionalData additionalData) {
        return new Builder(rpInfo, token, plainData, additionalData);
    }

    private SignRequest(Builder builder) {
        this.rpInfo = builder.rpInfo;
        this.token = builder.token;
        this.plainData = builder.plainData;
        this.additionalData = builder.additionalData;
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }

    public byte[] getPlainData() {
        return plainData;
    }

    public RpInfo getRpInfo() {
        return rpInfo;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(rpInfo != null, "RpInfo is null");
        // TextUtils.isEmpty rejects both null and "", so the token must have at least one
        // character.
        Preconditions.checkArgument(!TextUtils.isEmpty(token), "Token is invalid");
        // An empty array passes; only null is rejected.
        Preconditions.checkArgument(plainData != null, "PlainData is null");
    }
}
