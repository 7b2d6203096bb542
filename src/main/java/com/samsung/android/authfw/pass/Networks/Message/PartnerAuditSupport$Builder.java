package com.samsung.android.authfw.pass.Networks.Message;

public final class PartnerAuditSupport$Builder implements com.sec.android.fido.uaf.message.Message.Builder
{
    long fwAuthEventId;
    String svcBizCode;
    LocationDetail locationDetail;
    TimezoneDetail timezoneDetail;
    UviDetail uviDetail;
    
    /**
     * All five values come only through this constructor. There are no setters, so the builder is
     * configured once.
     */
    public PartnerAuditSupport$Builder(long fwAuthEventId, String svcBizCode, LocationDetail locationDetail, TimezoneDetail timezoneDetail, UviDetail uviDetail) {
        this.fwAuthEventId = fwAuthEventId;
        this.svcBizCode = svcBizCode;
        this.locationDetail = locationDetail;
        this.timezoneDetail = timezoneDetail;
        this.uviDetail = uviDetail;
    }
    
    @Override
    public PartnerAuditSupport build()
    {
        // validate runs before the instance is returned.
        PartnerAuditSupport ret = new PartnerAuditSupport(this);
        ret.validate();
        return ret;
    }
}
