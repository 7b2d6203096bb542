/*
 * Bundles the inputs of a continuous signing request: a continuous nonce, avt, an int policy, an
 * access token, an attest key handle and the plain data. The Builder takes all six values at once,
 * and build() copies them into the private constructor and then validates. fromJson deserializes
 * with Gson and runs the same validate, so both routes apply the same rules. toJson serializes the
 * fields through the shared Gson instance from GsonHelper.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignContinuousReqeust implements Message {
    /**
     * The byte array fields hold the references passed to the Builder, and no copy is made here.
     * The getters return the same arrays, so later changes to them by a caller appear in the
     * message.
     */
    private final byte[] continuousNonce;
    private final byte[] avt;
    /**
     * policy is never checked, so any int, including negatives, is accepted.
     */
    private final int policy;
    private final byte[] accessToken;
    private final byte[] attestKeyKeyHandle;
    private final byte[] plainData;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        final boolean precondition_continuousNonce = continuousNonce != null && continuousNonce.length > 0;
        final boolean precondition_avt = avt != null && avt.length > 0;
        final boolean precondition_accessToken = accessToken != null && accessToken.length > 0;
        final boolean precondition_attestKeyKeyHandle = attestKeyKeyHandle != null && attestKeyKeyHandle.length > 0;
        final boolean precondition_plainData = plainData != null && plainData.length > 0;

        ParcelHelper.checkArgument("continuousNonce is invalid", precondition_continuousNonce);
        ParcelHelper.checkArgument("avt is invalid", precondition_avt);
        ParcelHelper.checkArgument("accessToken is invalid", precondition_accessToken);
        ParcelHelper.checkArgument("attestKeyKeyHandle is invalid", precondition_attestKeyKeyHandle);
        ParcelHelper.checkArgument("plainData is invalid", precondition_plainData);
    }

    public byte[] getContinuousNonce() { return continuousNonce; }
    public byte[] getAvt() { return avt; }
    public int getPolicy() { return policy; }
    public byte[] getAccessToken() { return accessToken; }
    public byte[] getAttestKeyKeyHandle() { return  attestKeyKeyHandle; }
    public byte[] getPlainData() { return plainData; }

    public static SignContinuousReqeust fromJson(String json) {
        SignContinuousReqeust request;

        try {
            request = GsonHelper.fromJson(json, SignContinuousReqeust.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        request.validate();

        return request;
    }

    private SignContinuousReqeust(Builder builder) {
        this.continuousNonce = builder.continuousNonce;
        this.avt = builder.avt;
        this.policy = builder.policy;
        this.accessToken = builder.accessToken;
        this.attestKeyKeyHandle = builder.attestKeyKeyHandle;
        this.plainData = builder.plainData;

    }

    public static Builder newBuilder(byte[] continuousNonce, byte[] avt, int policy, byte[] accessToken, byte[] attestKeyKeyHandle, byte[] plainData) {
        return new Builder(continuousNonce, avt, policy, accessToken, attestKeyKeyHandle,plainData);
    }

    public final static class Builder implements Message.Builder {
        private final byte[] continuousNonce;
        private final byte[] avt;
        private final int policy;
        private final byte[] accessToken;
        private final byte[] attestKeyKeyHandle;
        private final byte[] plainData;

        public Builder(byte[] continuousNonce, byte[] avt, int policy, byte[] accessToken, byte[] attestKeyKeyHandle, byte[] plainData) {
            this.continuousNonce = continuousNonce;
            this.avt = avt;
            this.policy = policy;
            this.accessToken = accessToken;
            this.attestKeyKeyHandle = attestKeyKeyHandle;
            this.plainData = plainData;
        }

        public SignContinuousReqeust build() {
            SignContinuousReqeust request = new SignContinuousReqeust(this);
            request.validate();

            return request;
        }
    }
}
