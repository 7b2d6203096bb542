/*
 * Model of an activate-license request carrying the client package name, license type, device
 * identifier, challenge, two certificate chains and a signature. It is built with
 * newBuilder(...).build() or parsed with fromJson, and both paths finish in validate. So an
 * instance handed out has every field non-empty and a license type that LicenseType.contains
 * accepts. AlNetworkOperation turns it into the request body through toJson.
 */
package com.samsung.android.authfw.common.license.net;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.license.LicenseType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * Request model for activating a license.
 */

public final class AlRequest implements Message {
    /**
     * Package Name of the Client
     */
    private final String requestAppPkgName;
    /**
     * Type of the License
     */
    private final String licenseType;
    /**
     * Knox Device Identifier
     */
    private final String knoxDeviceId;
    /**
     * Challenge
     */
    private final String challenge;
    /**
     * Device Root Certificate Chain
     */
    private final String deviceRootKeyCert;
    /**
     * Verify Key Certificate Chain of signature value
     */
    private final String onceVerifyKeyCert;
    /**
     * Signature Result
     */
    private final String signatureResult;

    private AlRequest(final Builder builder) {
        requestAppPkgName = builder.requestAppPkgName;
        licenseType = builder.licenseType;
        knoxDeviceId = builder.knoxDeviceId;
        challenge = builder.challenge;
        deviceRootKeyCert = builder.deviceRootKeyCert;
        onceVerifyKeyCert = builder.onceVerifyKeyCert;
        signatureResult = builder.signatureResult;
    }

    /**
     * Turns JSON into a request, throwing IllegalArgumentException both for text Gson cannot parse
     * and for a parsed object that fails validate.
     */
    public static AlRequest fromJson(final String json) {
        AlRequest request;
        try {
            // Gson sets the final fields itself, bypassing the private constructor and Builder, so
            // a field absent from the JSON stays null until validate rejects it.
            request = GsonHelper.getGson().fromJson(json, AlRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Needed because Gson checks no content; without it a request with an empty challenge
        // could go on to the server.
        request.validate();
        return request;
    }

    /**
     * All seven values are required; the builder only stores them, and checking waits until build.
     */
    public static Builder newBuilder(final String requestAppPkgName,
                                     final String licenseType,
                                     final String knoxDeviceId,
                                     final String challenge,
                                     final String deviceRootKeyCert,
                                     final String onceVerifyKeyCert,
                                     final String signatureResult) {

        return new Builder(requestAppPkgName,
                licenseType,
                knoxDeviceId,
                challenge,
                deviceRootKeyCert,
                onceVerifyKeyCert,
                signatureResult);
    }

    /**
     * Getter for challenge
     *
     * @return the challenge
     */
    public String getChallenge() {
        return challenge;
    }

    /**
     * Getter for Device Root Certificate Chain
     *
     * @return the Device Root Certificate Chain
     */
    public String getDeviceRootKeyCert() {
        return deviceRootKeyCert;
    }

    /**
     * Getter for Knox Device Identifier
     *
     * @return the Knox Device Identifier
     */
    public String getKnoxDeviceId() {
        return knoxDeviceId;
    }

    /**
     * Getter for License Type
     *
     * @return the License Type
     */
    public String getLicenseType() {
        return licenseType;
    }

    /**
     * Getter for Verify Key Certificate Chain of signature
     *
     * @return the Verify Key Certificate Chain of signature
     */
    public String getOnceVerifyKeyCert() {
        return onceVerifyKeyCert;
    }

    /**
     * Getter for Package Name of the Client
     *
     * @return the Package Name of the Client
     */
    public String getRequestAppPkgName() {
        return requestAppPkgName;
    }

    /**
     * Getter for Signature Result
     *
     * @return the Signature Result
     */
    public String getSignatureResult() {
        return signatureResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toJson() {
        // Produces the body that AlNetworkOperation sends, which LicenseNetworkOperation also logs
        // before sending.
        return GsonHelper.toJson(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Same output as toJson, so concatenating or logging a request shows every field,
        // signature and certificates included.
        return toJson();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() {
        // TextUtils.isEmpty is true for null and "", so each of these fields needs at least one
        // character. Checks run in field order and the first failure throws: an empty package name
        // together with a bad license type reports only "requestAppPkgName is invalid".
        Preconditions.checkArgument(!TextUtils.isEmpty(requestAppPkgName), "requestAppPkgName is invalid");
        // The license type is checked with LicenseType.contains instead of for emptiness, so a
        // non-empty value that LicenseType does not list still fails.
        Preconditions.checkArgument(LicenseType.contains(licenseType), "licenseType is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(knoxDeviceId), "knoxDeviceId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(challenge), "challenge is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(deviceRootKeyCert), "deviceRootKeyCert is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(onceVerifyKeyCert), "onceVerifyKeyCert is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(signatureResult), "signatureResult is invalid");
    }

    /**
     * Immutable: every value is fixed at construction through newBuilder, since the constructor is
     * private and there are no setters.
     */
    public static final class Builder implements Message.Builder {
        private final String requestAppPkgName;
        private final String licenseType;
        private final String knoxDeviceId;
        private final String challenge;
        private final String deviceRootKeyCert;
        private final String onceVerifyKeyCert;
        private final String signatureResult;

        private Builder(final String requestAppPkgName,
                        final String licenseType,
                        final String knoxDeviceId,
                        final String challenge,
                        final String deviceRootKeyCert,
                        final String onceVerifyKeyCert,
                        final String signatureResult) {
            this.requestAppPkgName = requestAppPkgName;
            this.licenseType = licenseType;
            this.knoxDeviceId = knoxDeviceId;
            this.challenge = challenge;
            this.deviceRootKeyCert = deviceRootKeyCert;
            this.onceVerifyKeyCert = onceVerifyKeyCert;
            this.signatureResult = signatureResult;
        }

        @Override
        public AlRequest build() {
            // Validation runs after construction because validate is an instance method of
            // AlRequest; an invalid request is created but never returned.
            final AlRequest request = new AlRequest(this);
            request.validate();
            return request;
        }
    }
}
