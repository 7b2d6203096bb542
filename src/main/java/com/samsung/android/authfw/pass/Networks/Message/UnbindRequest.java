/*
 * Describes a request carrying a service user id, a service event id, an authenticator type flag
 * and a PartnerAuditSupport block, as an immutable message. It is made in one of two ways. The
 * first is newBuilder, which takes the user id, the type and the audit block, followed by
 * setSvcEventId and build. The second is fromJson, which reads JSON text. Both paths run validate.
 * It requires both ids to be non-empty and authnrType to be one of the single-bit values in
 * SupportedAuthenticator, and the audit block must be present.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class UnbindRequest implements Message
{
    private final String svcUserId;
    private final String svcEventId;
    private final int authnrType;
    private final PartnerAuditSupport partnerAuditSupport;

    UnbindRequest(Builder builder)
    {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.authnrType = builder.authnrType;
        this.partnerAuditSupport = builder.partnerAuditSupport;
    }

    /**
     * Turns the four caught parse errors into IllegalArgumentException. The parsed object skips
     * Builder.build, so validate is called here to apply the same rules.
     */
    public static UnbindRequest fromJson(final String json) {
        UnbindRequest ret;
        try {
            ret = GsonHelper.fromJson(json, UnbindRequest.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException invalid) {
            throw new IllegalArgumentException(invalid);
        }

        // Validate required fields
        ret.validate();

        return ret;
    }


    public static Builder newBuilder(final String svcUserId,
                                     final int authnrType,
                                     final PartnerAuditSupport partnerAuditSupport)
    {
        return new Builder(svcUserId, authnrType, partnerAuditSupport);
    }

    public int getAuthnrType()
    {
        return this.authnrType;
    }

    public PartnerAuditSupport getPartnerAuditSupport()
    {
        return this.partnerAuditSupport;
    }

    public String getSvcEventId()
    {
        return this.svcEventId;
    }

    public String getSvcUserId()
    {
        return this.svcUserId;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString()
    {
        // Calls partnerAuditSupport.toString, so the audit block must be non-null, as validate
        // ensures.
        return "UnbindRequest{" +
                "svcUserId = " + svcUserId +
                ", svcEventId = " + svcEventId +
                ", authnrType = " + authnrType +
                ", partnerAuditSupport = " + partnerAuditSupport.toString() +
                "}";
    }

    @Override
    public void validate() 
    {
        // Empty strings fail these checks too, with the same message as null.
        Preconditions.checkArgument(this.svcUserId != null && this.svcUserId.length() > 0,
                "svcUserId is null");
        Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0,
                "svcEventId is null");
        // The type must be exactly one flag, such as 0x2; a combined value like 0x6 fails with
        // "authnrType is Invalid(6)".
        Preconditions.checkArgument(SupportedAuthenticator.contains(this.authnrType),
                "authnrType is Invalid(" + this.authnrType + ")");
        Preconditions.checkArgument(this.partnerAuditSupport != null, "partnerAuditSupport is null");
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        String svcUserId;
        String svcEventId;
        int authnrType;
        PartnerAuditSupport partnerAuditSupport;
    
    
        public Builder(String svcUserId, int authnrType, PartnerAuditSupport partnerAuditSupport) {
            this.svcUserId = svcUserId;
            // svcEventId starts null, and validate rejects null. setSvcEventId must therefore be
            // called with a non-empty value before build, or build throws.
            this.svcEventId = null;
            this.authnrType = authnrType;
            this.partnerAuditSupport = partnerAuditSupport;
        }
    
        @Override
        public Message build()
        {
            UnbindRequest ret = new UnbindRequest(this);
            ret.validate();
            return ret;
        }
    
        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }
    }
}
