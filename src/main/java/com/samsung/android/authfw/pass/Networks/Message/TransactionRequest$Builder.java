package com.samsung.android.authfw.pass.Networks.Message;

public final class TransactionRequest$Builder implements com.sec.android.fido.uaf.message.Message.Builder
{
    int txCode;
    String svcUserId;
    String svcEventId;
    boolean needServerCert;
    
    /**
     * Both ids start null and are set only by the optional setters. build accepts them while they
     * are still null.
     */
    public TransactionRequest$Builder(int txCode, boolean needServerCert) {
        this.txCode = txCode;
        this.svcUserId = null;
        this.svcEventId = null;
        this.needServerCert = needServerCert;
    }
    
    @Override
    public TransactionRequest build()
    {
        TransactionRequest ret = new TransactionRequest(this);
        // An unknown txCode makes validate throw IllegalArgumentException before anything is
        // returned.
        ret.validate();
        return ret;
    }
    
    public TransactionRequest$Builder setSvcEventId(String svcEventId) {
        this.svcEventId = svcEventId;
        return this;
    }
    
    public TransactionRequest$Builder setSvcUserId(String svcUserId) {
        this.svcUserId = svcUserId;
        return this;
    }
}
