/*
 * Carries a login authentication request: a service event id, a site id, an encrypted site URL
 * hash, an authenticator type and a partner audit support object. An instance comes either from
 * fromJson, which parses with GsonHelper, or from newBuilder and Builder.build. Both paths call
 * validate, which uses Guava Preconditions to throw IllegalArgumentException on the first rule
 * broken. toJson serializes all five fields with the shared Gson instance.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class SimpleLogInAuthenticateRequest implements Message {

    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHashEnc;
    /**
     * Boxed so that a parsed message lacking this field holds null, which validate can detect. The
     * builder accepts a primitive int, so built messages never hold null here.
     */
    private final Integer authnrType;
    private final PartnerAuditSupport partnerAuditSupport;

    private SimpleLogInAuthenticateRequest(Builder builder) {
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.authnrType = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    public static SimpleLogInAuthenticateRequest fromJson(String json) {
        SimpleLogInAuthenticateRequest message;
        try {
            // Any of the caught parse failures becomes an IllegalArgumentException that carries
            // the original exception as its cause.
            message = GsonHelper.fromJson(json, SimpleLogInAuthenticateRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        message.validate();

        return message;
    }

    /**
     * Create a builder for request
     * @param svcEventId : String
     * @param siteId     : String
     * @param siteUrlHash     : String
     * @param authnrType : int
     * @param auditSupport : PartnerAuditSupport
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder(String svcEventId, String siteId, String siteUrlHash,
                                     int authnrType, PartnerAuditSupport auditSupport) {

        // The siteUrlHash argument is stored as siteUrlHashEnc. No checks run until build.
        return new Builder(svcEventId, siteId, siteUrlHash, authnrType, auditSupport);
    }

    public Integer getAuthnrType() {
        return authnrType;
    }

    public PartnerAuditSupport getPartnerAuditSupport() {
        return partnerAuditSupport;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteUrlHashEnc() {
        return siteUrlHashEnc;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder("SimpleLogInAuthenticateRequest{");
        strBuilder.append("svcEventId = " + this.svcEventId).append(",").append(" ");
        strBuilder.append("siteId = " + this.siteId).append(",").append(" ");
        strBuilder.append("siteUrlHashEnc = " + this.siteUrlHashEnc).append(",").append(" ");
        strBuilder.append("authnrType = " + this.authnrType).append(",").append(" ");
        strBuilder.append("partnerAuditSupport = " + this.partnerAuditSupport);
        strBuilder.append("}");
        return strBuilder.toString();
    }

    @Override
    public void validate() {
        // The length must be 1 to 255. A 255-character id passes, while a 256-character one fails
        // because 256 > 256 is false.
        Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0 && 256 > this.svcEventId.length(),
                "svcEventId is invalid");
        // Only non-empty is required; no upper length bound applies to siteId.
        Preconditions.checkArgument(this.siteId != null && this.siteId.length() > 0,
                "siteId is invalid");
        // Allows 1 to 256 characters, one more than svcEventId: 256 passes and 257 fails.
        Preconditions.checkArgument(this.siteUrlHashEnc != null && this.siteUrlHashEnc.length() > 0 && 257 > this.siteUrlHashEnc.length(),
                "siteUrlHashEnc is invalid");
        // The null test comes first, so intValue is never called on null. The value must then be
        // one that AuthenticatorType.contains accepts.
        Preconditions.checkArgument(this.authnrType != null && AuthenticatorType.contains(this.authnrType.intValue()),
                "authnrType is invalid");
        // Only presence is checked; the contents of the audit support object are not validated
        // here.
        Preconditions.checkArgument(this.partnerAuditSupport != null, "partnerAuditSupport is invalid");
    }

    public static final class Builder implements Message.Builder {

        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final Integer authnrType;
        private final PartnerAuditSupport partnerAuditSupport;

        public Builder(String svcEventId, String siteId, String siteUrlHashEnc,
                       int authnrType, PartnerAuditSupport partnerAuditSupport) {
            this.svcEventId         = svcEventId;
            this.siteId             = siteId;
            this.siteUrlHashEnc     = siteUrlHashEnc;
            // Autoboxing the int argument means this field is never null in a builder.
            this.authnrType         = authnrType;
            this.partnerAuditSupport    = partnerAuditSupport;
        }

        @Override
        public Message build() {
            SimpleLogInAuthenticateRequest message = new SimpleLogInAuthenticateRequest(this);
            // Invalid values make build throw, so a Builder can be constructed with any values and
            // fail only at this point.
            message.validate();
            return message;
        }
    }
}
