package com.samsung.android.authfw.pass.Networks.Message;

import com.sec.android.fido.uaf.message.Message;

public final class TransactionResponse$Builder implements com.sec.android.fido.uaf.message.Message.Builder
{
    String resultCode;
    String resultMessage;
    String seId;
    String serverCert;
    String serviceRootCert;
    
    public TransactionResponse$Builder(String resultCode, String resultMessage, String seId, String serverCert, String serviceRootCert) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.seId = seId;
        this.serverCert = serverCert;
        this.serviceRootCert = serviceRootCert;
    }
    
    /**
     * Declared to return Message, so callers that need TransactionResponse must cast. The instance
     * is validated before it is returned.
     */
    @Override
    public Message build()
    {
        TransactionResponse ret = new TransactionResponse(this);
        ret.validate();
        return ret;
    }
}
