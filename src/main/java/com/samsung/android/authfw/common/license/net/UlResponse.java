/*
 * Holds a result code and message, plus an optional license type and policy, and converts to and
 * from JSON through GsonHelper. Both fromJson() and Builder.build() run validate(), which requires
 * only a non-empty resultCode and resultMessage. newBuilder takes just those two values, so
 * licenseType and licensePolicy stay null unless the Builder's own setters fill them.
 */
package com.samsung.android.authfw.common.license.net;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public final class UlResponse implements Message {

    /**
     * May be null in a valid instance, because validate() does not check it.
     */
    private final String licensePolicy;
    /**
     * May be null in a valid instance, because validate() does not check it.
     */
    private final String licenseType;
    private final String resultCode;
    private final String resultMessage;

    private UlResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.licenseType = builder.licenseType;
        this.licensePolicy = builder.licensePolicy;
    }

    public static UlResponse fromJson(String json) {
        UlResponse message;
        try {
            message = GsonHelper.getGson().fromJson(json, UlResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        message.validate();
        return message;
    }

    public static Builder newBuilder(String resultCode, String resultMessage) {
        return new Builder(resultCode, resultMessage);
    }

    public String getLicensePolicy() {
        return this.licensePolicy;
    }

    public String getLicenseType() {
        return this.licenseType;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public String toString() {
        return toJson();
    }

    /**
     * Unlike UlRequest, type and policy are not checked here, so a response with neither field
     * still passes.
     */
    public void validate() {
        Preconditions.checkArgument(!TextUtils.isEmpty(this.resultCode), "resultCode is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.resultMessage), "resultMessage is invalid");
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        /**
         * Defaults to null, so build() without the setter yields a response with no policy.
         */
        private String licensePolicy = null;
        private String licenseType = null;
        private final String resultCode;
        private final String resultMessage;

        private Builder(String resultCode, String resultMessage) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        private Builder setLicensePolicy(String licensePolicy) {
            this.licensePolicy = licensePolicy;
            return this;
        }

        private Builder setLicenseType(String licenseType) {
            this.licenseType = licenseType;
            return this;
        }

        public UlResponse build() {
            UlResponse message = new UlResponse(this);
            message.validate();
            return message;
        }
    }
}
