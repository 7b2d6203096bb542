/*
 * Holds the inputs for verifying an auth token: server and service root certificates as strings, a
 * signature, an event id, a nonce, the token and an optional continuousNonce. Instances are made
 * through newBuilder(...).build() or fromJson, and both paths end in validate. toJson serializes
 * the same fields with GsonHelper's Gson. The builder and the message keep the arrays passed in,
 * and the getters hand those same arrays back, so later writes to an array show through.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class VerifyAuthAuthTokenRequest implements Message {

    private String serverCert;
    private String serviceRootCert;
    private byte[] aatSignature;
    private String eventId;
    private byte[] nonce;
    private byte[] authToken;
    /**
     * Not checked by validate, so it may be null or empty.
     */
    private byte[] continuousNonce;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * A string field passes when TextUtils.isEmpty is false, meaning it is neither null nor "". A
     * byte array must be non-null with at least one byte, so new byte[0] fails just like null. The
     * string messages append the value, so a null eventId gives "eventId is invalid : null".
     */
    @Override
    public void validate() {
        ParcelHelper.check("serverCert is invalid : " + this.serverCert,
                !TextUtils.isEmpty(this.serverCert));
        ParcelHelper.check("serviceRootCert is invalid : " + this.serviceRootCert,
                !TextUtils.isEmpty(this.serviceRootCert));
        ParcelHelper.check("aatSignature is invalid",
                this.aatSignature != null && this.aatSignature.length > 0);
        ParcelHelper.check("nonce is invalid",
                this.nonce != null && this.nonce.length > 0);
        ParcelHelper.check("authToken is invalid",
                this.authToken != null && this.authToken.length > 0);
        ParcelHelper.check("eventId is invalid : " + this.eventId,
                !TextUtils.isEmpty(this.eventId));
    }

    /**
     * Only parsing sits inside the try, so syntax and I/O errors from Gson, and null or type
     * mismatches during parsing, reach the caller as IllegalArgumentException. Validation runs
     * afterwards, outside the try, so whatever it throws is not wrapped.
     */
    public static VerifyAuthAuthTokenRequest fromJson(String json) {
        VerifyAuthAuthTokenRequest instance;
        try {
            instance = GsonHelper.fromJson(json, VerifyAuthAuthTokenRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException |
                JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private VerifyAuthAuthTokenRequest(Builder builder) {
        this.serverCert = builder.serverCert;
        this.serviceRootCert = builder.serviceRootCert;
        this.aatSignature = builder.aatSignature;
        this.eventId = builder.eventId;
        this.nonce = builder.nonce;
        this.authToken = builder.authToken;
        this.continuousNonce = builder.continuousNonce;
    }

    /**
     * All seven values are passed at once, and nothing is checked until build.
     */
    public static Builder newBuilder(String serverCert, String serviceRootCert,
            byte[] aatSignature, String eventId, byte[] nonce, byte[] authToken,
            byte[] continuousNonce) {
        return new Builder(serverCert, serviceRootCert, aatSignature, eventId, nonce, authToken,
                continuousNonce);
    }

    public static final class Builder implements Message.Builder {
        private String serverCert;
        private String serviceRootCert;
        private byte[] aatSignature;
        private String eventId;
        private byte[] nonce;
        private byte[] authToken;
        private byte[] continuousNonce;

        private Builder(String serverCert, String serviceRootCert, byte[] aatSignature,
                String eventId, byte[] nonce, byte[] authToken, byte[] continuousNonce) {
            this.serverCert = serverCert;
            this.serviceRootCert = serviceRootCert;
            this.aatSignature = aatSignature;
            this.eventId = eventId;
            this.nonce = nonce;
            this.authToken = authToken;
            this.continuousNonce = continuousNonce;
        }

        /**
         * Runs validate on the new instance before handing it back, the same check that fromJson
         * applies after parsing.
         */
        @Override
        public VerifyAuthAuthTokenRequest build() {
            VerifyAuthAuthTokenRequest instance = new VerifyAuthAuthTokenRequest(this);
            instance.validate();
            return instance;
        }

    }

    public String getServerCert() {
        return this.serverCert;
    }

    public String getServiceRootCert() {
        return this.serviceRootCert;
    }

    /**
     * Returns the stored array itself, so writes to it change this message.
     */
    public byte[] getAatSignature() {
        return this.aatSignature;
    }

    public String getEventId() {
        return this.eventId;
    }

    public byte[] getNonce() {
        return this.nonce;
    }

    public byte[] getAuthToken() {
        return this.authToken;
    }

    public byte[] getContinuousNonce() {
        return this.continuousNonce;
    }

}
