/*
 * Holds an immutable request with a service event id, site id, siteUrlHashEnc, authenticator type
 * and partner audit support, and converts it to and from JSON. Instances come from one of two
 * paths. Builder.build copies the builder's fields through the private constructor, and fromJson
 * lets GsonHelper fill the fields. Both paths end in validate, so an instance is returned only
 * after its checks pass. Failures on either path surface as IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class MwbiAuthRequest implements Message {
    private final String svcEventId;

    private final String siteId;

    private final String siteUrlHashEnc;

    /**
     * Never null on the builder path, because the builder takes a primitive int; only fromJson can
     * leave it unset.
     */
    private final Integer authnrType;

    private final PartnerAuditSupport partnerAuditSupport;

    /**
     * Private, so construction goes through Builder.build, which validates right after this copy.
     */
    private MwbiAuthRequest(Builder builder) {
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.authnrType = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    /**
     * Gson parse errors, and NullPointerException or ClassCastException raised while mapping, are
     * rewrapped as IllegalArgumentException. That is the same type Guava's checkArgument throws
     * from validate, so one catch covers both bad syntax and failed checks.
     */
    public static MwbiAuthRequest fromJson(String json) {
        MwbiAuthRequest message;
        try {
            message = GsonHelper.fromJson(json, MwbiAuthRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Validation runs here because parsed fields never pass through the builder.
        message.validate();

        return message;
    }

    /**
     * Argument order is siteId, siteUrlHashEnc, svcEventId, while MwciRequest.newBuilder takes
     * svcEventId first; all three are Strings, so a swap still compiles.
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
        // Serializes the private fields through the shared Gson instance from GsonHelper.
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Returns the same JSON text as toJson, so every field appears in the string form.
        return toJson();
    }

    @Override
    public void validate() {
        // Lengths 1 to 255 pass: a 255-character id passes because 256 > 255, while 256 characters
        // fail because 256 > 256 is false.
        com.google.common.base.Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0 && 256 > this.svcEventId.length(),
                "svcEventId is invalid");
        // siteId only needs to be non-null and non-empty; no upper length is checked.
        com.google.common.base.Preconditions.checkArgument(this.siteId != null && this.siteId.length() > 0, "siteId is invalid");
        // Allows 1 to 256 characters, one more than svcEventId.
        com.google.common.base.Preconditions.checkArgument(this.siteUrlHashEnc != null && this.siteUrlHashEnc.length() > 0 && 257 > this.siteUrlHashEnc
                .length(), "siteUrlHashEnc is invalid");
        // Accepted numbers are whatever AuthenticatorType.contains reports.
        com.google.common.base.Preconditions.checkArgument(AuthenticatorType.contains(this.authnrType), "authnrType is invalid");
        com.google.common.base.Preconditions.checkArgument(partnerAuditSupport != null, "partnerAuditSupport is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final Integer authnrType;
        private final PartnerAuditSupport partnerAuditSupport;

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
        public MwbiAuthRequest build() {
            // Checks run on the built request, not on the builder, so a builder holding bad values
            // can exist and only build throws.
            MwbiAuthRequest request = new MwbiAuthRequest(this);
            request.validate();
            return request;
        }
    }
}
