/*
 * Carries the inputs of a credential-generation request as an immutable message. It has four
 * required values (saGuid, serviceName, hsmEncCredCert, challenge) and three optional ones
 * (sakCert, signature, encodedPublicKey). Callers get a Builder from newBuilder with the required
 * values, may add optional ones through its setters, then call build(), which constructs the
 * message and runs validate() before returning it. fromJson takes the reverse path: it parses JSON
 * through GsonHelper and runs the same validate(), so both entry points apply one set of checks.
 * toJson serializes the fields with the Gson instance from GsonHelper.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class KmxGenerateCredentialRequest implements Message {
    private final byte[] saGuid;
    private final byte[] serviceName;
    private final String hsmEncCredCert;
    private final byte[] challenge;
    private final String sakCert;
    private final byte[] signature;
    private final byte[] encodedPublicKey;

    /**
     * Copies each reference from the builder. Arrays are stored as the caller passed them, without
     * cloning, so later changes to those arrays show through the getters.
     */
    private KmxGenerateCredentialRequest(Builder builder) {
        saGuid = builder.saGuid;
        serviceName = builder.serviceName;
        hsmEncCredCert = builder.hsmEncCredCert;
        challenge = builder.challenge;
        sakCert = builder.sakCert;
        signature = builder.signature;
        encodedPublicKey = builder.encodedPublicKey;
    }

    public static KmxGenerateCredentialRequest.Builder newBuilder(byte[] saGuid, byte[] serviceName, String hsmEncCredCert, byte[] challenge) {
        return new Builder(saGuid, serviceName, hsmEncCredCert, challenge);
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public byte[] getEncodedPublicKey() {
        return encodedPublicKey;
    }

    public String getHsmEncCredCert() {
        return hsmEncCredCert;
    }

    public byte[] getSaGuid() {
        return saGuid;
    }

    public String getSakCert() {
        return sakCert;
    }

    public byte[] getServiceName() {
        return serviceName;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Each required field must be non-null and non-empty, and each condition goes to
     * ParcelHelper.checkArgument with a message naming the field. Optional fields are checked only
     * when set: null passes, but an empty value such as sakCert = "" is tested and gives a false
     * condition.
     */
    @Override
    public void validate() {
        ParcelHelper.checkArgument("saGuid is invalid", (null != saGuid) && (0 < saGuid.length));
        ParcelHelper.checkArgument("serviceName is invalid", (null != serviceName) && (0 < serviceName.length));
        ParcelHelper.checkArgument("hsmEncCredCert is invalid", (null != hsmEncCredCert) && (0 < hsmEncCredCert.length()));
        ParcelHelper.checkArgument("challenge is invalid", (null != challenge) && (0 < challenge.length));
        if (null != sakCert) {
            ParcelHelper.checkArgument("sakCert is invalid", (null != sakCert) && (0 < sakCert.length()));
        }
        if (null != signature) {
            ParcelHelper.checkArgument("signature is invalid", (null != signature) && (0 < signature.length));
        }
        if (null != encodedPublicKey) {
            ParcelHelper.checkArgument("encodedPublicKey is invalid", (null != encodedPublicKey) && (0 < encodedPublicKey.length));
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Parse failures from GsonHelper (syntax, I/O, null or cast errors) are rethrown as
     * IllegalArgumentException with the original as cause, so callers handle one exception type.
     * The parsed message then goes through validate().
     */
    public static KmxGenerateCredentialRequest fromJson(String json) {
        KmxGenerateCredentialRequest message;
        try {
            message = GsonHelper.fromJson(json, KmxGenerateCredentialRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        message.validate();
        return message;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] saGuid;
        private final byte[] serviceName;
        private final String hsmEncCredCert;
        private final byte[] challenge;
        private String sakCert;
        private byte[] signature;
        private byte[] encodedPublicKey;

        private Builder(byte[] saGuid, byte[] serviceName, String hsmEncCredCert, byte[] challenge) {
            this.saGuid = saGuid;
            this.serviceName = serviceName;
            this.hsmEncCredCert = hsmEncCredCert;
            this.challenge = challenge;
        }

        public KmxGenerateCredentialRequest.Builder setSakCert(String sakCert) {
            this.sakCert = sakCert;
            return this;
        }

        public KmxGenerateCredentialRequest.Builder setSignature(byte[] signature) {
            this.signature = signature;
            return this;
        }

        public KmxGenerateCredentialRequest.Builder setEncodedPublicKey(byte[] encodedPublicKey) {
            this.encodedPublicKey = encodedPublicKey;
            return this;
        }

        /**
         * Validation runs before the message is returned, so a builder with a missing or empty
         * required value yields no usable message.
         */
        @Override
        public KmxGenerateCredentialRequest build() {
            KmxGenerateCredentialRequest message = new KmxGenerateCredentialRequest(this);
            message.validate();
            return message;
        }
    }
}
