/*
 * Holds the fields of a request message and checks them before handing an instance out. Instances
 * come from one of two paths. Builder.build() copies its values through the private constructor.
 * fromJson lets GsonHelper fill the fields from JSON. Both paths call validate before returning,
 * so any request they return has passed its checks. toJson and toString only read the final
 * fields.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class TidRequest implements Message {
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHash;
    private final Integer authnrType;
    private final Boolean needTid;
    private final String fwNonce;
    private final PartnerAuditSupport partnerAuditSupport;

    public static final class Builder implements Message.Builder {
        private final Integer authnrType;
        private final Boolean needTid;
        private final PartnerAuditSupport partnerAuditSupport;
        private final String fwNonce;
        private final String siteId;
        private final String siteUrlHash;
        private final String svcEventId;

        public Builder(String svcEventId, String siteId, String siteUrlHash, int authnrType, Boolean needTid, String fwNonce, PartnerAuditSupport partnerAuditSupport) {
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHash = siteUrlHash;
            // The int argument is boxed here so the builder path always stores a non-null
            // authnrType in the Integer field that validate later unboxes.
            this.authnrType = Integer.valueOf(authnrType);
            this.needTid = needTid;
            this.fwNonce = fwNonce;
            this.partnerAuditSupport = partnerAuditSupport;
        }

        @Override
        public Message build() {
            TidRequest request = new TidRequest(this);
            // Validation runs on the finished object, not in the Builder constructor, so bad
            // arguments surface as IllegalArgumentException from build().
            request.validate();
            return request;
        }
    }

    private TidRequest(Builder builder) {
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHash = builder.siteUrlHash;
        this.authnrType = builder.authnrType;
        this.needTid = builder.needTid;
        this.fwNonce = builder.fwNonce;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    public static Builder newBuilder(String svcEventId, String siteId, String siteUrlHash, int authnrType, Boolean needTid, String fwNonce, PartnerAuditSupport partnerAuditSupport) {
        return new Builder(svcEventId, siteId, siteUrlHash, authnrType, needTid, fwNonce, partnerAuditSupport);
    }

    public static TidRequest fromJson(String json) {
        TidRequest request;
        try {
            // Gson fills the final fields by reflection without calling the private constructor,
            // so validate below is the only check parsed data goes through.
            request = GsonHelper.fromJson(json, TidRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        request.validate();
        return request;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public Integer getAuthnrType() {
        return this.authnrType;
    }

    public PartnerAuditSupport getPartnerAuditSupport() {
        return this.partnerAuditSupport;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getSiteUrlHash() {
        return this.siteUrlHash;
    }

    @Override
    public String toJson() {
        // Serializes the current field values with the Gson instance GsonHelper supplies; nothing
        // is validated on the way out.
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "TidRequest{svcEventId = " + this.svcEventId + ", siteId = " + this.siteId + ", siteUrlHash = " + this.siteUrlHash + ", authnrType = " + this.authnrType + ", needTid = " + this.needTid + ", fwNonce = " + this.fwNonce + ", partnerAuditSupport = " + this.partnerAuditSupport + '}';
    }

    @Override
    public void validate() {
        boolean siteUrlHashValid = true;
        // svcEventId must hold 1 to 255 characters. A 255-character id passes, while an empty id
        // or one of exactly 256 characters throws IllegalArgumentException with this message.
        com.google.common.base.Preconditions.checkArgument((this.svcEventId == null || this.svcEventId.length() <= 0 || 256 <= this.svcEventId.length()) ? false : true, "svcEventId is invalid");
        // siteId here, and siteUrlHash below, only need to be non-null and non-empty; no upper
        // length limit applies to either.
        com.google.common.base.Preconditions.checkArgument((this.siteId == null || this.siteId.length() <= 0) ? false : true, "siteId is invalid");
        if (this.siteUrlHash == null || this.siteUrlHash.length() <= 0) {
            siteUrlHashValid = false;
        }
        com.google.common.base.Preconditions.checkArgument(siteUrlHashValid, "siteUrlHash is invalid");
        // Passes only when AuthenticatorType.contains accepts the unboxed value.
        com.google.common.base.Preconditions.checkArgument(AuthenticatorType.contains(this.authnrType.intValue()), "authnrType is invalid");
        // needTid and partnerAuditSupport must be present, but any value is accepted. fwNonce is
        // not checked at all, so it may be null.
        com.google.common.base.Preconditions.checkArgument(this.needTid != null, "needTid is invalid");
        com.google.common.base.Preconditions.checkArgument(this.partnerAuditSupport != null, "partnerAuditSupport is invalid");
    }
}
