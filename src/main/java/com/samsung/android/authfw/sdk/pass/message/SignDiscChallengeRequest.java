/*
 * Wraps a single challenge byte array as a JSON message. Instances come from
 * newBuilder(challenge).build() or from fromJson, and each path runs validate on the finished
 * object. The constructor is private, so outside this class only those two calls produce
 * instances.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignDiscChallengeRequest implements Message {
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


    public static SignDiscChallengeRequest fromJson(String json) {
        SignDiscChallengeRequest request;

        try {
            request = GsonHelper.fromJson(json, SignDiscChallengeRequest.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        request.validate();

        return request;
    }

    private SignDiscChallengeRequest(Builder builder) {
        this.challenge = builder.challenge;
    }

    public static Builder newBuilder(byte[] challenge) {
        return new Builder(challenge);
    }

    public final static class Builder implements Message.Builder {
        private final byte[] challenge;

        /**
         * The array is kept by reference, so later changes by the caller show in the built
         * message.
         */
        public Builder(byte[] challenge) {
            this.challenge = challenge;
        }

        public SignDiscChallengeRequest build() {
            SignDiscChallengeRequest request = new SignDiscChallengeRequest(this);
            request.validate();

            return request;
        }
    }
}
