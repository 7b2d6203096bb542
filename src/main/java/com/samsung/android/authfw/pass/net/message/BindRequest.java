/*
 * Carries a bind request: service user and event ids, the authenticator type and certificate,
 * three flags and the partner audit settings. Instances come from newBuilder or the Builder
 * constructor plus setSvcEventId, or from fromJson, and validate runs on every path. No getters
 * are declared, so the values leave the object only through toJson and toString.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class BindRequest implements Message {
    private final String authnrCert;
    private final int authnrType;
    /**
     * The three flags are copied through unchanged and are not examined by validate.
     */
    private final boolean needAccountKeyCert;
    private final boolean needDeviceRootKeyCert;
    private final boolean needOtpTokenProvision;
    private final PartnerAuditSupport partnerAuditSupport;
    private final String svcEventId;
    private final String svcUserId;

    private BindRequest(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.authnrType = builder.authnrType;
        this.authnrCert = builder.authnrCert;
        this.needAccountKeyCert = builder.needAccountKeyCert;
        this.needDeviceRootKeyCert = builder.needDeviceRootKeyCert;
        this.needOtpTokenProvision = builder.needOtpTokenProvision;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    /**
     * Parse and cast failures are wrapped in IllegalArgumentException, and the decoded message is
     * then validated.
     */
    public static BindRequest fromJson(String str) {
        BindRequest message;
        try {
            message = GsonHelper.fromJson(str, BindRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        message.validate();
        return message;
    }

    /**
     * newBuilder takes needOtpTokenProvision before needDeviceRootKeyCert, while the Builder
     * constructor takes them the other way round. The call below reorders them so each flag
     * reaches the field of the same name. A caller that switches between the two entry points must
     * swap those arguments.
     */
    public static Builder newBuilder(String svcUserId, int authnrType, String authnrCert, boolean needAccountKeyCert, boolean needOtpTokenProvision, boolean needDeviceRootKeyCert, PartnerAuditSupport partnerAuditSupport) {
        return new Builder(svcUserId, authnrType, authnrCert, needAccountKeyCert, needDeviceRootKeyCert, needOtpTokenProvision, partnerAuditSupport);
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
        // Both ids must be non-null and non-empty. svcEventId is null until setSvcEventId is
        // called, so build fails without that call.
        Checks.checkArgument("svcUserId is null", this.svcUserId != null && this.svcUserId.length() > 0);
        Checks.checkArgument("svcEventId is null", this.svcEventId != null && this.svcEventId.length() > 0);
        // The code must be accepted by AuthenticatorType.contains. The rejected value appears in
        // the message, for example "authnrType is Invalid(7)".
        Checks.checkArgument("authnrType is Invalid(" + this.authnrType + ")", AuthenticatorType.contains(this.authnrType));
        // authnrCert only has to be non-null, so an empty certificate string passes.
        Checks.checkArgument("authnrCert is null", this.authnrCert != null);
        Checks.checkArgument("partnerAuditSupport is null", this.partnerAuditSupport != null);
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        private String authnrCert;
        private int authnrType;
        private boolean needAccountKeyCert;
        private boolean needDeviceRootKeyCert;
        private boolean needOtpTokenProvision;
        private PartnerAuditSupport partnerAuditSupport;
        private String svcEventId;
        private String svcUserId;

        public Builder(String svcUserId, int authnrType, String authnrCert, boolean needAccountKeyCert, boolean needDeviceRootKeyCert, boolean needOtpTokenProvision, PartnerAuditSupport partnerAuditSupport) {
            this.svcUserId = svcUserId;
            this.svcEventId = null;
            this.authnrType = authnrType;
            this.authnrCert = authnrCert;
            this.needAccountKeyCert = needAccountKeyCert;
            this.needDeviceRootKeyCert = needDeviceRootKeyCert;
            this.needOtpTokenProvision = needOtpTokenProvision;
            this.partnerAuditSupport = partnerAuditSupport;
        }

        @Override
        public BindRequest build() {
            BindRequest message = new BindRequest(this);
            message.validate();
            return message;
        }

        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }
    }
}
