/*
 * Carries three byte arrays as one JSON message: mobileIdDocMgtPubKey, sig1 and sig2. The Builder
 * and fromJson both fill all three and then call validate, which requires each one to be non-null
 * and non-empty. toJson serializes the three fields through GsonHelper's shared Gson instance. The
 * public constructor takes a Builder but does not validate by itself; only build() and fromJson
 * call validate.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignInstChallengeResponse implements Message {
    private final byte[] mobileIdDocMgtPubKey;
    private final byte[] sig1;
    private final byte[] sig2;

    public byte[] getMobileIdDocMgtPubKey() {
        return this.mobileIdDocMgtPubKey;
    }
    public byte[] getSig1() {
        return this.sig1;
    }
    public byte[] getSig2() {
        return this.sig2;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        final boolean precondition_resultMobileIdDocMgtPubKey = mobileIdDocMgtPubKey != null && mobileIdDocMgtPubKey.length > 0;
        final boolean precondition_resultSig1 = sig1 != null && sig1.length > 0;
        final boolean precondition_resultSig2 = sig2 != null && sig2.length > 0;
        ParcelHelper.checkArgument("resultMobileIdDocMgtPubKey is invalid", precondition_resultMobileIdDocMgtPubKey);
        ParcelHelper.checkArgument("resultSig1 is invalid", precondition_resultSig1);
        ParcelHelper.checkArgument("resultSig2 is invalid", precondition_resultSig2);
    }

    public static SignInstChallengeResponse fromJson(String json) {
        SignInstChallengeResponse response;

        try {
            response = GsonHelper.fromJson(json, SignInstChallengeResponse.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        response.validate();

        return response;
    }

    public SignInstChallengeResponse(Builder builder) {
        this.mobileIdDocMgtPubKey = builder.mobileIdDocMgtPubKey;
        this.sig1 = builder.sig1;
        this.sig2 = builder.sig2;
    }

    public static Builder newBuilder(byte[] mobileIdDocMgtPubKey, byte[] sig1, byte[] sig2) {
        return new Builder(mobileIdDocMgtPubKey, sig1, sig2);
    }

    public final static class Builder implements Message.Builder {
        private final byte[] mobileIdDocMgtPubKey;
        private final byte[] sig1;
        private final byte[] sig2;

        /**
         * Stores all three references as given, and no array is copied.
         */
        public Builder(byte[] mobileIdDocMgtPubKey, byte[] sig1, byte[] sig2) {
            this.mobileIdDocMgtPubKey = mobileIdDocMgtPubKey;
            this.sig1 =sig1;
            this.sig2 = sig2;
        }

        public SignInstChallengeResponse build() {
            SignInstChallengeResponse response = new SignInstChallengeResponse(this);
            response.validate();

            return response;
        }
    }
}
