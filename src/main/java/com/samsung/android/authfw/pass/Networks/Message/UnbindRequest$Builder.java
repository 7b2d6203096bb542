package com.samsung.android.authfw.pass.Networks.Message;

import com.sec.android.fido.uaf.message.Message;

public final class UnbindRequest$Builder implements com.sec.android.fido.uaf.message.Message.Builder
{
    String svcUserId;
    String svcEventId;
    int authnrType;
    PartnerAuditSupport partnerAuditSupport;
    
    
    public UnbindRequest$Builder(String svcUserId, int authnrType, PartnerAuditSupport partnerAuditSupport) {
        this.svcUserId = svcUserId;
        // svcEventId starts null and validate requires it to be non-empty, so setSvcEventId must
        // be called before build.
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
    
    public UnbindRequest$Builder setSvcEventId(String svcEventId) {
        this.svcEventId = svcEventId;
        return this;
    }
}
