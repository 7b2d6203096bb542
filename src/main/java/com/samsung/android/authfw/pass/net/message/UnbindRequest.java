/*
 * Carries a request identified by a service user id, an event id, an authenticator type code and a
 * nested PartnerAuditSupport. The Builder constructor leaves svcEventId null, yet validate rejects
 * a null or empty event id, so setSvcEventId must be called before build(). fromJson parses first
 * and validates afterwards, outside its try block. toString returns the same JSON as toJson.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class UnbindRequest implements Message {
    private final String svcUserId;
    private final String svcEventId;
    private final int authnrType;
    private final PartnerAuditSupport partnerAuditSupport;

    public static final class Builder implements Message.Builder {
        private int authnrType;
        private PartnerAuditSupport partnerAuditSupport;
        private String svcEventId;
        private String svcUserId;

        /**
         * svcEventId starts as null and must be supplied through setSvcEventId, or build() fails
         * validation.
         */
        public Builder(String svcUserId, int authnrType, PartnerAuditSupport partnerAuditSupport) {
            this.svcUserId = svcUserId;
            this.svcEventId = null;
            this.authnrType = authnrType;
            this.partnerAuditSupport = partnerAuditSupport;
        }

        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }

        @Override
        public UnbindRequest build() {
            UnbindRequest ret = new UnbindRequest(this);
            ret.validate();
            return ret;
        }
    }

    private UnbindRequest(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.authnrType = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    public static UnbindRequest fromJson(String jsonStr) {
        UnbindRequest ret;
        try {
            ret = GsonHelper.fromJson(jsonStr, UnbindRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
        // Runs outside the try, so a validation failure is not wrapped again.
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(String svcUserId, int authnrType, PartnerAuditSupport partnerAuditSupport) {
        return new Builder(svcUserId, authnrType, partnerAuditSupport);
    }

    public int getAuthnrType() {
        return this.authnrType;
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

    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // The checks run in a fixed order, so the first failing field decides the message:
        // partnerAuditSupport, then svcUserId, svcEventId and authnrType.
        boolean valid = false;
        // Only null is checked for partnerAuditSupport; its own validate is not called from here.
        Checks.checkArgument("partnerAuditSupport is null", this.partnerAuditSupport != null);
        if (this.svcUserId != null && this.svcUserId.length() > 0) {
            valid = true;
        }
        Checks.checkArgument("svcUserId is null", valid);
        valid = this.svcEventId != null && this.svcEventId.length() > 0;
        Checks.checkArgument("svcEventId is null", valid);
        // authnrType must be a value that AuthenticatorType.contains accepts, and the rejected
        // number is included in the message.
        valid = AuthenticatorType.contains(this.authnrType);
        Checks.checkArgument("authnrType is Invalid(" + this.authnrType + ")", valid);
    }
}
