/*
 * Carries a web authentication request as an immutable message that is either assembled through
 * the nested Builder or parsed from JSON, and serialized back with Gson. Both entry points end in
 * validate, so a returned instance has passed its field checks: a bounded svcEventId, a non-empty
 * siteId, a bounded siteUrlHashEnc, a known authenticator type and a non-null partnerAuditSupport.
 * needDeviceRootKeyCert is the one optional field, and it stays null unless the builder setter is
 * called.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class WebAuthRequest implements Message {
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHashEnc;
    private final Integer authnrType;
    private final PartnerAuditSupport partnerAuditSupport;
    private final Boolean needDeviceRootKeyCert;

    /**
     * Copies every builder field as is; the checking is left to validate, which build calls right
     * after this constructor.
     */
    private WebAuthRequest(Builder builder) {
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.authnrType = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
        this.needDeviceRootKeyCert = builder.needDeviceRootKeyCert;
    }

    /**
     * Wraps Gson parse failures in IllegalArgumentException so callers handle a single exception
     * type for malformed input, then validates the parsed object before returning it.
     */
    public static WebAuthRequest fromJson(String json) {
        WebAuthRequest webAuthRequest;
        try {
            webAuthRequest = GsonHelper.fromJson(json, WebAuthRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        webAuthRequest.validate();
        return webAuthRequest;
    }

    /**
     * The five arguments are the required fields; the optional flag is set on the returned builder
     * before build.
     */
    public static Builder newBuilder(String svcEventId, String siteId, String siteUrlHashEnc, int authnrType, PartnerAuditSupport partnerAuditSupport) {
        return new Builder(svcEventId, siteId, siteUrlHashEnc, authnrType, partnerAuditSupport);
    }

    public Integer getAuthnrType() {
        return this.authnrType;
    }

    public Boolean getNeedDeviceRootKeyCert() {
        return this.needDeviceRootKeyCert;
    }

    public PartnerAuditSupport getPartnerAuditSupport() {
        return this.partnerAuditSupport;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getSiteUrlHashEnc() {
        return this.siteUrlHashEnc;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    @Override // com.sec.android.fido.uaf.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public String toString() {
        return toJson();
    }

    @Override // com.sec.android.fido.uaf.message.Message
    public void validate() {
        // The length bound is exclusive: a 255-character id passes, while an empty id or one of
        // 256 characters is rejected.
        boolean isSvcEventIdValid = !TextUtils.isEmpty(this.svcEventId) && 256 > this.svcEventId.length();
        Checks.checkArgument("svcEventId is invalid", isSvcEventIdValid);
        Checks.checkArgument("siteId is invalid", !TextUtils.isEmpty(this.siteId));
        // Same pattern with a bound one higher, so siteUrlHashEnc may be 1 to 256 characters long.
        Checks.checkArgument("siteUrlHashEnc is invalid", !TextUtils.isEmpty(this.siteUrlHashEnc) && 257 > this.siteUrlHashEnc.length());
        // The value is unboxed here, so it must be present, and it must be one of the values
        // AuthenticatorType accepts.
        Checks.checkArgument("authnrType is invalid", AuthenticatorType.contains(this.authnrType.intValue()));
        Checks.checkArgument("partnerAuditSupport is invalid", this.partnerAuditSupport != null);
    }

    public static final class Builder implements Message.Builder {
        private final Integer authnrType;
        /**
         * Stays null unless setNeedDeviceRootKeyCert is called; validate does not check it, so
         * null is accepted.
         */
        private Boolean needDeviceRootKeyCert = null;
        private final PartnerAuditSupport partnerAuditSupport;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final String svcEventId;

        @Override // com.sec.android.fido.uaf.message.Message.Builder
        public WebAuthRequest build() {
            // Validates before returning, so an invalid combination of builder arguments is
            // rejected at build time.
            WebAuthRequest webAuthRequest = new WebAuthRequest(this);
            webAuthRequest.validate();
            return webAuthRequest;
        }

        public Builder(String svcEventId, String siteId, String siteUrlHashEnc, int authnrType, PartnerAuditSupport partnerAuditSupport) {
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.authnrType = Integer.valueOf(authnrType);
            this.partnerAuditSupport = partnerAuditSupport;
        }

        public Builder setNeedDeviceRootKeyCert(boolean needDeviceRootKeyCert) {
            this.needDeviceRootKeyCert = Boolean.valueOf(needDeviceRootKeyCert);
            return this;
        }
    }
}
