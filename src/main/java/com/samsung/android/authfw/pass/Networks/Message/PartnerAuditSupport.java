/*
 * Bundles an event id, a service code and three nested detail messages (location, timezone, user
 * verification) into one immutable message. Each nested detail is built and checked by its own
 * builder first; this class's validate only requires that the details and the service code are
 * non-null. Builder.build creates the object and runs validate, so an instance returned by build
 * has all four references set. toString relies on this when it calls toString on each nested
 * detail. toJson hands the whole object, nested details included, to GsonHelper's Gson.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class PartnerAuditSupport implements Message
{
    private final long fwAuthEventId;
    private final String svcBizCode;
    private final LocationDetail locationDetail;
    private final TimezoneDetail timezoneDetail;
    private final UviDetail uviDetail;

    PartnerAuditSupport(Builder builder)
    {
        this.fwAuthEventId = builder.fwAuthEventId;
        this.svcBizCode = builder.svcBizCode;
        this.locationDetail = builder.locationDetail;
        this.timezoneDetail = builder.timezoneDetail;
        this.uviDetail = builder.uviDetail;
    }


    /**
     * Captures all five values in a Builder without checking them; the checks happen in build.
     */
    public static Builder newBuilder(final long fwAuthEventId
                                     , final String svcBizCode
                                     , final LocationDetail locationDetail
                                     , final TimezoneDetail timezoneDetail
                                     , final UviDetail uviDetail)
    {
        return new Builder(fwAuthEventId, svcBizCode, locationDetail, timezoneDetail
                            , uviDetail);
    }

    public long getFwAuthEventId()
    {
        return this.fwAuthEventId;
    }

    public LocationDetail getLocationDetail()
    {
        return this.locationDetail;
    }

    public String getSvcBizCode()
    {
        return this.svcBizCode;
    }

    public TimezoneDetail getTimezoneDetail()
    {
        return this.timezoneDetail;
    }

    public UviDetail getUviDetail()
    {
        return this.uviDetail;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString()
    {
        // Calls toString on each nested detail, so they must be non-null, which validate ensures
        // for built objects.
        return "PartnerAuditSupport{" +
                "fwAuthEventId = " + fwAuthEventId +
                ", svcBizCode = " + svcBizCode +
                ", locationDetail = " + locationDetail.toString() +
                ", timezoneDetail = " + timezoneDetail.toString() +
                ", uviDetail = " + uviDetail.toString() +
                "}";
    }

    @Override
    public void validate() 
    {
        // fwAuthEventId is a primitive long, so it can never be null and gets no check here; a
        // zero value passes.
        Preconditions.checkArgument(this.svcBizCode != null, "Service biz code is null");
        Preconditions.checkArgument(this.locationDetail != null, "Location detail is null");
        Preconditions.checkArgument(this.timezoneDetail != null, "timezone detail is null");
        Preconditions.checkArgument(this.uviDetail != null, "uvi detail is null");
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        long fwAuthEventId;
        String svcBizCode;
        LocationDetail locationDetail;
        TimezoneDetail timezoneDetail;
        UviDetail uviDetail;
    
        public Builder(long fwAuthEventId, String svcBizCode, LocationDetail locationDetail, TimezoneDetail timezoneDetail, UviDetail uviDetail) {
            this.fwAuthEventId = fwAuthEventId;
            this.svcBizCode = svcBizCode;
            this.locationDetail = locationDetail;
            this.timezoneDetail = timezoneDetail;
            this.uviDetail = uviDetail;
        }
    
        @Override
        public PartnerAuditSupport build()
        {
            // A null service code or a null detail makes validate throw IllegalArgumentException
            // here, so no half-filled instance is returned.
            PartnerAuditSupport ret = new PartnerAuditSupport(this);
            ret.validate();
            return ret;
        }
    }
}
