/*
 * Carries a request holding an app id and a challenge, both byte arrays. newBuilder takes the two
 * values, and build constructs and validates the message. fromJson parses JSON through GsonHelper
 * and then validates, so either path yields two non-null, non-empty arrays.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class BioChallengeRequest implements Message {
    private final byte[] appId;
    private final byte[] challenge;

    public static final class Builder implements Message.Builder<BioChallengeRequest> {
        private final byte[] appId;
        private final byte[] challenge;

        /**
         * Both arguments are byte[], so swapping appId and challenge in the newBuilder call is
         * caught neither by the compiler nor by validate.
         */
        private Builder(byte[] appId, byte[] challenge) {
            this.appId = appId;
            this.challenge = challenge;
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public BioChallengeRequest build() {
            BioChallengeRequest bioChallengeRequest = new BioChallengeRequest(this);
            bioChallengeRequest.validate();
            return bioChallengeRequest;
        }
    }

    private BioChallengeRequest(Builder builder) {
        this.appId = builder.appId;
        this.challenge = builder.challenge;
    }

    public static BioChallengeRequest fromJson(String json) {
        BioChallengeRequest bioChallengeRequest;
        try {
            bioChallengeRequest = GsonHelper.fromJson(json, BioChallengeRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Any of the listed parse failures becomes IllegalArgumentException carrying the
            // original exception as cause.
            throw new IllegalArgumentException(e);
        }
        bioChallengeRequest.validate();
        return bioChallengeRequest;
    }

    public static Builder newBuilder(byte[] appId, byte[] challenge) {
        return new Builder(appId, challenge);
    }

    public byte[] getAppId() {
        return this.appId;
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        // Serializes through the same GsonHelper that fromJson parses with.
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        // A zero-length array is rejected just like null, for both values.
        byte[] appId = this.appId;
        ParcelHelper.check("appId is invalid", appId != null && appId.length > 0);
        byte[] challenge = this.challenge;
        ParcelHelper.check("challenge is invalid", challenge != null && challenge.length > 0);
    }
}
