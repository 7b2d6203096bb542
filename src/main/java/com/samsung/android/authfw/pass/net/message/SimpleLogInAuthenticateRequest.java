/*
 * Models a request message for simple log-in authentication: a service event id, a site id,
 * siteUrlHashEnc, an authenticator type and a PartnerAuditSupport value. It is built through
 * Builder or parsed with GsonHelper in fromJson. validate runs on both paths, so every instance
 * obtained from them meets the field limits. toJson writes it back with GsonHelper's Gson.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

@SuppressWarnings("unused")
public class SimpleLogInAuthenticateRequest implements Message {
    private final String        svcEventId;
    private final String        siteId;
    private final String        siteUrlHashEnc;
    private final Integer       authnrType;
    private final PartnerAuditSupport partnerAuditSupport;

    private SimpleLogInAuthenticateRequest(Builder builder) {
        this.svcEventId      = builder.svcEventId;
        this.siteId          = builder.siteId;
        this.siteUrlHashEnc  = builder.siteUrlHashEnc;
        this.authnrType      = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    /**
     * Any of the four parse exceptions becomes IllegalArgumentException, the same type validate
     * throws, so one catch covers both malformed JSON and bad field values.
     */
    public static SimpleLogInAuthenticateRequest fromJson(String json) {
        final SimpleLogInAuthenticateRequest result;
        try {
            result = GsonHelper.fromJson(json, SimpleLogInAuthenticateRequest.class);
        } catch (final JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        result.validate();
        return result;
    }

    /**
     * Shortcut for the public Builder constructor. authnrType is passed as int and boxed, so a
     * built request never has a null type.
     */
    public static Builder newBuilder(String svcEventId, String siteId, String siteUrlHashEnc, int authnrType, PartnerAuditSupport partnerAuditSupport) {
        return new Builder(svcEventId, siteId, siteUrlHashEnc, authnrType, partnerAuditSupport);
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
        return "SimpleLogInAuthenticateRequest{" +
                "svcEventId = " + svcEventId +
                ", siteId = " + siteId +
                ", siteUrlHashEnc = " + siteUrlHashEnc +
                ", authnrType = " + authnrType +
                ", partnerAuditSupport = " + partnerAuditSupport +
                "}";
    }

    /**
     * All checks throw IllegalArgumentException through checkArgument, stopping at the first
     * failure.
     */
    @Override
    public void validate() {
        // svcEventId must be 1 to 255 characters long: a 255-character id passes, while 256 fails
        // because 256 > 256 is false.
        Preconditions.checkArgument(svcEventId != null && svcEventId.length() > 0 && 256 > svcEventId.length(), "svcEventId is invalid");
        // siteId only needs to be non-empty; unlike the fields around it, it has no upper length
        // bound.
        Preconditions.checkArgument(siteId != null && siteId.length() > 0, "siteId is invalid");
        // siteUrlHashEnc allows one more character than svcEventId, 1 to 256, so a 256-character
        // value passes and 257 fails.
        Preconditions.checkArgument(siteUrlHashEnc != null && siteUrlHashEnc.length() > 0 && 257 > siteUrlHashEnc.length(), "siteUrlHashEnc is invalid");
        Preconditions.checkArgument(AuthenticatorType.contains(authnrType), "authnrType is invalid");
        Preconditions.checkArgument(partnerAuditSupport != null, "partnerAuditSupport is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String        svcEventId;
        private final String        siteId;
        private final String        siteUrlHashEnc;
        private final Integer       authnrType;
        private final PartnerAuditSupport partnerAuditSupport;

        public Builder(String svcEventId, String siteId, String siteUrlHashEnc, int authnrType, PartnerAuditSupport partnerAuditSupport) {
            this.svcEventId         = svcEventId;
            this.siteId             = siteId;
            this.siteUrlHashEnc     = siteUrlHashEnc;
            this.authnrType         = authnrType;
            this.partnerAuditSupport = partnerAuditSupport;
        }

        /**
         * Returns the value as the library Message interface, so callers that need the concrete
         * getters must cast.
         */
        @Override
        public com.sec.android.fido.uaf.message.Message build() {
            final SimpleLogInAuthenticateRequest request = new SimpleLogInAuthenticateRequest(this);
            request.validate();
            return request;
        }
    }
}
