/*
 * Carries a request to create a data exchange key: a user id, a device id named dvcId, and a
 * challenge byte array. newBuilder with build, or fromJson, both lead to validate. That check uses
 * Checks.checkArgument rather than ParcelHelper and demands positive ids and a challenge of
 * exactly 32 bytes. Zero or negative ids fail, and so does a challenge of any other length.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import text.Strings;

public class CreateDataExchangeKeyRequest implements Message {
    private final long userId;
    private final long dvcId;
    private final byte[] challenge;

    public static final class Builder implements Message.Builder<CreateDataExchangeKeyRequest> {
        private final byte[] challenge;
        private final long dvcId;
        private final long userId;

        private Builder(long userId, long dvcId, byte[] challenge) {
            this.userId = userId;
            this.dvcId = dvcId;
            this.challenge = challenge;
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public CreateDataExchangeKeyRequest build() {
            CreateDataExchangeKeyRequest createDataExchangeKeyRequest = new CreateDataExchangeKeyRequest(this);
            createDataExchangeKeyRequest.validate();
            return createDataExchangeKeyRequest;
        }
    }

    private CreateDataExchangeKeyRequest(Builder builder) {
        this.userId = builder.userId;
        this.dvcId = builder.dvcId;
        this.challenge = builder.challenge;
    }

    public static CreateDataExchangeKeyRequest fromJson(String json) {
        CreateDataExchangeKeyRequest createDataExchangeKeyRequest;
        try {
            createDataExchangeKeyRequest = GsonHelper.fromJson(json, CreateDataExchangeKeyRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Unlike the other messages here, the parse exception is not kept as cause. The JSON
            // text itself is put into the message instead, so the caller sees what failed to
            // parse.
            throw new IllegalArgumentException(Strings.concat("CreateDataExchangeKeyRequest fromJson failed : ", json));
        }
        createDataExchangeKeyRequest.validate();
        return createDataExchangeKeyRequest;
    }

    public static Builder newBuilder(long userId, long dvcId, byte[] challenge) {
        return new Builder(userId, dvcId, challenge);
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    public long getDvcId() {
        return this.dvcId;
    }

    public long getUserId() {
        return this.userId;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        // Each message string is built before its check runs so it carries the tested value. For
        // example, a userId of 0 gives "user id is invalid:0".
        StringBuilder userIdMessage = new StringBuilder("user id is invalid:");
        long userId = this.userId;
        Checks.checkArgument(userIdMessage.append(userId).toString(), userId > 0);
        StringBuilder dvcIdMessage = new StringBuilder("device id is invalid:");
        long dvcId = this.dvcId;
        Checks.checkArgument(dvcIdMessage.append(dvcId).toString(), dvcId > 0);
        // This null check must stay ahead of the length message below, which reads
        // challenge.length and would dereference a null challenge.
        Checks.checkArgument("challenge is null", this.challenge != null);
        StringBuilder lengthMessage = new StringBuilder("challenge length is invalid: ");
        lengthMessage.append(this.challenge.length);
        // Only exactly 32 bytes pass. A 31-byte challenge fails with "challenge length is invalid:
        // 31", and 33 bytes likewise.
        Checks.checkArgument(lengthMessage.toString(), this.challenge.length == 32);
    }
}
