/*
 * Bundles the inputs of a full signing request: nonce, avt, an int policy, access token, attest
 * key handle and plain data. The six values go into the Builder together, and build() passes them
 * to the private constructor and validates. fromJson parses the same shape from JSON and validates
 * it too. toJson writes all fields through GsonHelper's shared Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignFullReqeust implements Message {
    /**
     * The array fields keep the caller's references unchanged, and the getters hand back those
     * same arrays.
     */
    private final byte[] nonce;
    private final byte[] avt;
    /**
     * validate has no check for policy, so any int value passes.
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
        final boolean precondition_nonce = nonce != null && nonce.length > 0;
        final boolean precondition_avt = avt != null && avt.length > 0;
        final boolean precondition_accessToken = accessToken != null && accessToken.length > 0;
        final boolean precondition_attestKeyKeyHandle = attestKeyKeyHandle != null && attestKeyKeyHandle.length > 0;
        final boolean precondition_plainData = plainData != null && plainData.length > 0;

        ParcelHelper.checkArgument("nonce is invalid", precondition_nonce);
        ParcelHelper.checkArgument("avt is invalid", precondition_avt);
        ParcelHelper.checkArgument("accessToken is invalid", precondition_accessToken);
        ParcelHelper.checkArgument("attestKeyKeyHandle is invalid", precondition_attestKeyKeyHandle);
        ParcelHelper.checkArgument("plainData is invalid", precondition_plainData);
    }

    public byte[] getNonce() { return nonce; }
    public byte[] getAvt() { return avt; }
    public int getPolicy() { return policy; }
    public byte[] getAccessToken() { return accessToken; }
    public byte[] getAttestKeyKeyHandle() { return  attestKeyKeyHandle; }
    public byte[] getPlainData() { return plainData; }

    public static SignFullReqeust fromJson(String json) {
        SignFullReqeust request;

        try {
            request = GsonHelper.fromJson(json, SignFullReqeust.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Applies the Builder's checks to parsed input, since parsing does not go through build().
        request.validate();

        return request;
    }

    private SignFullReqeust(Builder builder) {
        this.nonce = builder.nonce;
        this.avt = builder.avt;
        this.policy = builder.policy;
        this.accessToken = builder.accessToken;
        this.attestKeyKeyHandle = builder.attestKeyKeyHandle;
        this.plainData = builder.plainData;

    }

    /**
     * All six arguments are required up front, because the Builder has no setters.
     */
    public static Builder newBuilder(byte[] nonce, byte[] avt, int policy, byte[] accessToken, byte[] attestKeyKeyHandle, byte[] plainData) {
        return new Builder(nonce, avt, policy, accessToken, attestKeyKeyHandle,plainData);
    }

    public final static class Builder implements Message.Builder {
        private final byte[] nonce;
        private final byte[] avt;
        private final int policy;
        private final byte[] accessToken;
        private final byte[] attestKeyKeyHandle;
        private final byte[] plainData;

        public Builder(byte[] nonce, byte[] avt, int policy, byte[] accessToken, byte[] attestKeyKeyHandle, byte[] plainData) {
            this.nonce = nonce;
            this.avt = avt;
            this.policy = policy;
            this.accessToken = accessToken;
            this.attestKeyKeyHandle = attestKeyKeyHandle;
            this.plainData = plainData;
        }

        public SignFullReqeust build() {
            SignFullReqeust request = new SignFullReqeust(this);
            request.validate();

            return request;
        }
    }
}
