/*
 * Carries an authentication request made up of the service user id, the service event id, the
 * authenticator type code, an optional OTP value and the partner audit settings. The Builder takes
 * the user id, type and audit settings up front. svcEventId starts null and must be supplied
 * through setSvcEventId, because validate requires it to be non-empty. Both build and fromJson
 * validate before returning, and toJson and toString produce the Gson form.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class AuthenticateRequest implements Message {
    private final int authnrType;
    private final String otpValue;
    private final PartnerAuditSupport partnerAuditSupport;
    private final String svcEventId;
    private final String svcUserId;

    private AuthenticateRequest(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.authnrType = builder.authnrType;
        this.otpValue = builder.otpValue;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    /**
     * Parse failures become IllegalArgumentException. The decoded message must then pass validate,
     * just as a built one does.
     */
    public static AuthenticateRequest fromJson(String str) {
        AuthenticateRequest message;
        try {
            message = GsonHelper.fromJson(str, AuthenticateRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        message.validate();
        return message;
    }

    /**
     * Equivalent to calling the public Builder constructor. svcEventId and otpValue begin as null.
     */
    public static Builder newBuilder(String svcUserId, int authnrType, PartnerAuditSupport partnerAuditSupport) {
        return new Builder(svcUserId, authnrType, partnerAuditSupport);
    }

    public int getAuthnrType() {
        return this.authnrType;
    }

    public String getOtpValue() {
        return this.otpValue;
    }

    public PartnerAuditSupport getPartnerAuditSupport() {
        return this.partnerAuditSupport;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getSvcUserId() {
        return this.svcUserId;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Both ids must be non-null and non-empty. An empty string fails too, even though the
        // message says "null".
        Checks.checkArgument("svcUserId is null", this.svcUserId != null && this.svcUserId.length() > 0);
        Checks.checkArgument("svcEventId is null", this.svcEventId != null && this.svcEventId.length() > 0);
        // authnrType must be a code that AuthenticatorType.contains accepts. The rejected value is
        // embedded in the message, for example "authnrType is Invalid(7)".
        Checks.checkArgument("authnrType is Invalid(" + this.authnrType + ")", AuthenticatorType.contains(this.authnrType));
        // otpValue is not checked, so it is optional and may stay null.
        Checks.checkArgument("partnerAuditSupport is null", this.partnerAuditSupport != null);
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        private int authnrType;
        private String otpValue;
        private PartnerAuditSupport partnerAuditSupport;
        private String svcEventId;
        private String svcUserId;

        public Builder(String svcUserId, int authnrType, PartnerAuditSupport partnerAuditSupport) {
            this.svcUserId = svcUserId;
            this.svcEventId = null;
            this.authnrType = authnrType;
            this.otpValue = null;
            this.partnerAuditSupport = partnerAuditSupport;
        }

        @Override
        public AuthenticateRequest build() {
            AuthenticateRequest message = new AuthenticateRequest(this);
            message.validate();
            return message;
        }

        public Builder setOtpValue(String otpValue) {
            this.otpValue = otpValue;
            return this;
        }

        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }
    }
}
