/*
 * Builds an immutable network message with five fields, either through newBuilder and then build,
 * or by parsing JSON with fromJson. Both paths end in validate, which throws
 * IllegalArgumentException on the first bad field, so every instance they return has passed the
 * checks. toJson serializes the object itself with the shared Gson instance.
 */
package com.samsung.android.authfw.pass.net.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class IdvStatusRequest implements Message {

    /**
     * fromJson fills these final fields through Gson rather than the constructor, so the values
     * are unchecked until validate runs.
     */
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHashEnc;
    /**
     * The field is boxed, so a parsed document lacking this key leaves it null. The Builder always
     * supplies a value from its int parameter.
     */
    private final Integer authnrType;
    private final PartnerAuditSupport partnerAuditSupport;

    public static final class Builder implements Message.Builder {

        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final Integer authnrType;
        private final PartnerAuditSupport partnerAuditSupport;

        public Builder(String svcEventId, String siteId,
                       String siteUrlHashEnc, int authnrType,
                       PartnerAuditSupport partnerAuditSupport) {
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.authnrType = authnrType;
            this.partnerAuditSupport = partnerAuditSupport;
        }

        @Override
        public Message build() {
            Message idvStatusRequest = new IdvStatusRequest(this);
            // Because validate throws on an invalid field, build either returns a checked message
            // or fails.
            idvStatusRequest.validate();
            return idvStatusRequest;
        }
    }

    private IdvStatusRequest(Builder builder) {
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.authnrType = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    public static Builder newBuilder(String svcEventId, String siteId,
                                     String siteUrlHashEnc, int authnrType,
                                     PartnerAuditSupport partnerAuditSupport) {
        return new Builder(svcEventId, siteId, siteUrlHashEnc, authnrType, partnerAuditSupport);
    }

    public static IdvStatusRequest fromJson(String json) {
        IdvStatusRequest idvStatusRequest;
        try {
            idvStatusRequest = GsonHelper.fromJson(json, IdvStatusRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Gson failures are rethrown as IllegalArgumentException, the same type validate
            // throws, so callers handle a single exception type.
            throw new IllegalArgumentException(e);
        }
        // The parsed fields bypassed the constructor, so the same checks as build are applied
        // here.
        idvStatusRequest.validate();
        return idvStatusRequest;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // svcEventId must have 1 to 255 characters and siteUrlHashEnc 1 to 256. For example, a
        // 256-character svcEventId fails while a 256-character siteUrlHashEnc passes. siteId only
        // needs to be non-empty.
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(svcEventId)
                && 256 > svcEventId.length(),
                "svcEventId is invalid");
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(siteId), "siteId is invalid");
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(siteUrlHashEnc)
                && 257 > siteUrlHashEnc.length(),
                "siteUrlHashEnc is invalid");
        com.google.common.base.Preconditions.checkArgument(AuthenticatorType.contains(authnrType), "authnrType is invalid");
        com.google.common.base.Preconditions.checkArgument(partnerAuditSupport != null, "partnerAuditSupport is invalid");
    }

    @Override
    public String toString() {
        return "IdvStatusRequest { svcEventId = " + svcEventId + ", siteId = " + siteId +
                ", siteUrlHashEnc = " + siteUrlHashEnc + ", authnrType = " + authnrType +
                ", partnerAuditSupport = " + partnerAuditSupport + "}";
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteUrlHashEnc() {
        return siteUrlHashEnc;
    }

    public Integer getAuthnrType() {
        return authnrType;
    }

    public PartnerAuditSupport getPartnerAuditSupport() {
        return partnerAuditSupport;
    }
}
