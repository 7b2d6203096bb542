/*
 * Builds and parses an immutable bind request that carries the same five fields as MwbiAuthRequest
 * plus a needDeviceRootKeyCert flag. The builder fixes the five required fields at construction
 * and lets the flag change afterwards through a chained setter, defaulting it to false.
 * Builder.build and fromJson both finish with validate, so every returned instance has all six
 * fields checked. Both bad JSON and failed checks surface as IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class MwbiBindRequest implements Message {
    private final String svcEventId;

    private final String siteId;

    private final String siteUrlHashEnc;

    private final Integer authnrType;

    private final PartnerAuditSupport partnerAuditSupport;

    /**
     * Boxed Boolean that validate rejects when null, so the builder's false default matters; on
     * the fromJson path the value comes only from the JSON.
     */
    private final Boolean needDeviceRootKeyCert;

    /**
     * Copies all six fields from the builder; validation follows in build.
     */
    private MwbiBindRequest(Builder builder) {
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.authnrType = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
        this.needDeviceRootKeyCert = builder.needDeviceRootKeyCert;
    }

    /**
     * Mapping failures from Gson are rewrapped as IllegalArgumentException, the same type
     * checkArgument throws from validate, so one catch handles both.
     */
    public static MwbiBindRequest fromJson(String json) {
        MwbiBindRequest message;
        try {
            message = GsonHelper.fromJson(json, MwbiBindRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Parsed fields skip the builder and its false default, so the full check runs here.
        message.validate();

        return message;
    }

    /**
     * There is no flag parameter here; call setNeedDeviceRootKeyCert on the returned builder
     * before build to ask for true. Argument order matches MwbiAuthRequest, not MwciRequest.
     */
    public static Builder newBuilder(String siteId,
            String siteUrlHashEnc,
            String svcEventId,
            int authnrType,
            PartnerAuditSupport partnerAuditSupport) {
        return new Builder(siteId, siteUrlHashEnc, svcEventId, authnrType, partnerAuditSupport);
    }

    public Integer getAuthnrType() {
        return this.authnrType;
    }

    public Boolean getNeedDeviceRootKeyCert() {
        return this.needDeviceRootKeyCert;
    }

    public PartnerAuditSupport getPartnerAuditSupport() {
        return partnerAuditSupport;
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
        // Accepts 1 to 255 characters; for example, length 255 passes and 256 fails.
        com.google.common.base.Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0 && 256 > this.svcEventId.length(),
                "svcEventId is invalid");
        com.google.common.base.Preconditions.checkArgument(this.siteId != null && this.siteId.length() > 0, "siteId is invalid");
        // Accepts 1 to 256 characters.
        com.google.common.base.Preconditions.checkArgument(this.siteUrlHashEnc != null && this.siteUrlHashEnc.length() > 0 && 257 > this.siteUrlHashEnc
                .length(), "siteUrlHashEnc is invalid");
        // Accepted values are whatever AuthenticatorType.contains reports.
        com.google.common.base.Preconditions.checkArgument(AuthenticatorType.contains(this.authnrType), "authnrType is invalid");
        com.google.common.base.Preconditions.checkArgument(this.partnerAuditSupport != null, "partnerAuditSupport is invalid");
        // Passing null to setNeedDeviceRootKeyCert replaces the false default and makes build
        // throw here.
        com.google.common.base.Preconditions.checkArgument(this.needDeviceRootKeyCert != null, "needDeviceRootKeyCert is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final Integer authnrType;
        private final PartnerAuditSupport partnerAuditSupport;
        /**
         * Not final, so the setter can change it after construction; it starts false, so a build
         * that never calls the setter still passes validate.
         */
        private Boolean needDeviceRootKeyCert = false;

        public Builder(String siteId,
                String siteUrlHashEnc,
                String svcEventId,
                int authnrType,
                PartnerAuditSupport partnerAuditSupport) {
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.authnrType = authnrType;
            this.partnerAuditSupport = partnerAuditSupport;
        }

        @Override
        public MwbiBindRequest build() {
            // Fields are read from this builder at this point, so setter calls must come before
            // build.
            MwbiBindRequest request = new MwbiBindRequest(this);
            request.validate();
            return request;
        }

        /**
         * Returns this builder so the call can be chained before build.
         */
        public Builder setNeedDeviceRootKeyCert(Boolean needDeviceRootKeyCert) {
            this.needDeviceRootKeyCert = needDeviceRootKeyCert;
            return this;
        }
    }
}
