/*
 * Model of the license server's reply to an activation request: result code, message, license key,
 * license policy and signature. It is created either by parsing JSON in fromJson or through
 * newBuilder(...).build(), and both paths call validate. Validate requires four fields to be
 * non-empty and the policy to be one that LicensePolicy.contains accepts. Every rejection is an
 * IllegalArgumentException.
 */
package com.samsung.android.authfw.common.license.net;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.license.operation.LicensePolicy;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * Response model of the license activation request.
 */

public final class AlResponse implements Message {
    /**
     * Response Code
     */
    private final String resultCode;
    /**
     * Response Message<br>
     * Detail description of Result Code
     */
    private final String resultMessage;
    /**
     * License Key
     */
    private final String licenseKey;
    /**
     * License Policy
     */
    private final String licensePolicy;
    /**
     * Signature Result
     */
    private final String signatureResult;

    /**
     * Copies builder values unchecked; build runs validate right afterwards.
     */
    private AlResponse(final Builder builder) {
        resultCode = builder.resultCode;
        resultMessage = builder.resultMessage;
        licenseKey = builder.licenseKey;
        licensePolicy = builder.licensePolicy;
        signatureResult = builder.signatureResult;
    }

    public static AlResponse fromJson(final String json) {
        AlResponse response;
        try {
            // Gson assigns the final fields from the JSON without going through the Builder, so
            // validate below is the only check on parsed data.
            response = GsonHelper.getGson().fromJson(json, AlResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parser failures are rewrapped so callers handle a single exception type for both
            // malformed and invalid input.
            throw new IllegalArgumentException(e);
        }
        response.validate();
        return response;
    }

    /**
     * Arguments are only stored here; nothing is checked until build.
     */
    public static Builder newBuilder(final String resultCode,
                                     final String resultMessage,
                                     final String licenseKey,
                                     final String licensePolicy,
                                     final String signatureResult) {
        return new Builder(resultCode, resultMessage, licenseKey, licensePolicy, signatureResult);
    }

    /**
     * Getter for License Key
     *
     * @return the License Key
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Getter for License Policy
     *
     * @return the License Policy
     */
    public String getLicensePolicy() {
        return licensePolicy;
    }

    /**
     * Getter for Response Code
     *
     * @return the Response Code
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * Getter for Response Message
     *
     * @return the Response Message
     */
    public String getResultMessage() {
        return resultMessage;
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
        return GsonHelper.toJson(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Same text as toJson, so logging the object prints the license key and signature.
        return toJson();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() {
        // Each check throws IllegalArgumentException with its own message at the first failure, so
        // the order decides which message a response with several bad fields reports. For example,
        // an empty resultCode together with an unknown policy reports "resultCode is invalid".
        Preconditions.checkArgument(!TextUtils.isEmpty(resultCode), "resultCode is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(resultMessage), "resultMessage is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(licenseKey), "licenseKey is invalid");
        // The policy is checked by membership in LicensePolicy rather than for emptiness, so a
        // non-empty string that LicensePolicy does not list is still rejected.
        Preconditions.checkArgument(LicensePolicy.contains(licensePolicy), "licensePolicy is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(signatureResult), "signatureResult is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String licenseKey;
        private final String licensePolicy;
        private final String signatureResult;

        private Builder(final String resultCode,
                        final String resultMessage,
                        final String licenseKey,
                        final String licensePolicy,
                        final String signatureResult) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.licenseKey = licenseKey;
            this.licensePolicy = licensePolicy;
            this.signatureResult = signatureResult;
        }

        @Override
        public AlResponse build() {
            // The response is validated before it is returned, so build never hands out an invalid
            // object.
            final AlResponse response = new AlResponse(this);
            response.validate();
            return response;
        }
    }
}
