/*
 * Holds an immutable request with a service event id, site id, siteUrlHashEnc, authenticator type
 * and partner audit support, and converts it to and from JSON. Instances are made either by
 * Builder.build, which copies the builder through the private constructor, or by fromJson, which
 * fills fields through GsonHelper. Both run validate before returning. Unlike the Mwbi requests,
 * toString prints a labelled field list rather than JSON, and the builder takes svcEventId as its
 * first argument.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class MwciRequest implements Message {
    private final String svcEventId;

    private final String siteId;

    private final String siteUrlHashEnc;

    /**
     * Never null when built, because the builder takes a primitive int; only fromJson can leave it
     * unset.
     */
    private final Integer authnrType;

    private final PartnerAuditSupport partnerAuditSupport;

    /**
     * Private, so construction goes through build, where validate runs next.
     */
    private MwciRequest(Builder builder) {
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.authnrType = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    /**
     * Gson parse and mapping errors become IllegalArgumentException, matching what validate
     * throws, so one catch handles both.
     */
    public static MwciRequest fromJson(String json) {
        MwciRequest request;
        try {
            request = GsonHelper.fromJson(json, MwciRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        request.validate();

        return request;
    }

    /**
     * Order here is svcEventId, siteId, siteUrlHashEnc, which differs from the Mwbi request
     * builders; all three are Strings, so a swap compiles silently.
     */
    public static Builder newBuilder(String svcEventId, String siteId, String siteUrlHashEnc, int authnrType, PartnerAuditSupport partnerAuditSupport) {
        return new Builder(svcEventId, siteId, siteUrlHashEnc, authnrType, partnerAuditSupport);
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
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null and uses partnerAuditSupport's
        // own toString.
        return "MwciRequest{" +
                "svcEventId = " + svcEventId +
                ", siteId = " + siteId +
                ", siteUrlHashEnc = " + siteUrlHashEnc +
                ", authnrType = " + authnrType +
                ", partnerAuditSupport = " + partnerAuditSupport +
                "}";
    }

    @Override
    public void validate() {
        // Accepts 1 to 255 characters; for example, 255 passes because 256 > 255, and 256 fails.
        com.google.common.base.Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0 && 256 > this.svcEventId.length(),
                "svcEventId is invalid");
        com.google.common.base.Preconditions.checkArgument(this.siteId != null && this.siteId.length() > 0, "siteId is invalid");
        // Accepts 1 to 256 characters, one more than svcEventId.
        com.google.common.base.Preconditions.checkArgument(this.siteUrlHashEnc != null && this.siteUrlHashEnc.length() > 0 && 257 > this.siteUrlHashEnc.length(), "siteUrlHashEnc is invalid");
        // Accepted values are whatever AuthenticatorType.contains reports.
        com.google.common.base.Preconditions.checkArgument(AuthenticatorType.contains(this.authnrType), "authnrType is invalid");
        com.google.common.base.Preconditions.checkArgument(partnerAuditSupport != null, "partnerAuditSupport is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final Integer authnrType;
        private final PartnerAuditSupport partnerAuditSupport;

        public Builder(String svcEventId, String siteId, String siteUrlHashEnc, int authnrType, PartnerAuditSupport partnerAuditSupport) {
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.authnrType = authnrType;
            this.partnerAuditSupport = partnerAuditSupport;
        }

        @Override
        public Message build() {
            MwciRequest request = new MwciRequest(this);
            request.validate();
            return request;
        }
    }
}
