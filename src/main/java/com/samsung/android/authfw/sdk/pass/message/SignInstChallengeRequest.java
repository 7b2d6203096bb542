/*
 * Wraps a single challenge byte array as a JSON message. Builder.build() and fromJson both
 * construct the object and then call validate. The constructor is private, so outside this class
 * those two calls are the only ways to create one.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignInstChallengeRequest implements Message {
    private final byte[] challenge;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        final boolean precondition_challenge = challenge != null && challenge.length > 0;
        ParcelHelper.checkArgument("challenge is invalid", precondition_challenge);
    }

    public byte[] getChallenge() { return challenge; }


    public static SignInstChallengeRequest fromJson(String json) {
        SignInstChallengeRequest request;

        try {
            request = GsonHelper.fromJson(json, SignInstChallengeRequest.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        request.validate();

        return request;
    }

    private SignInstChallengeRequest(Builder builder) {
        this.challenge = builder.challenge;
    }

    public static Builder newBuilder(byte[] challenge) {
        return new Builder(challenge);
    }

    public final static class Builder implements Message.Builder {
        private final byte[] challenge;

        /**
         * The array reference is stored as given, with no copy.
         */
        public Builder(byte[] challenge) {
            this.challenge = challenge;
        }

        public SignInstChallengeRequest build() {
            SignInstChallengeRequest request = new SignInstChallengeRequest(this);
            request.validate();

            return request;
        }
    }
}
