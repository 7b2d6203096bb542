package com.samsung.android.authfw.pass.Networks.Message;

import com.sec.android.fido.uaf.message.Message;

public final class UnbindResponse$Builder implements com.sec.android.fido.uaf.message.Message.Builder
{
    String resultCode;
    String resultMessage;
    String authToken;
    
    public UnbindResponse$Builder(String resultCode, String resultMessage, String authToken) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.authToken = authToken;
    }
    
    /**
     * Returns Message rather than UnbindResponse. A null field makes validate throw
     * IllegalArgumentException before the instance is returned.
     */
    @Override
    public Message build()
    {
        UnbindResponse ret = new UnbindResponse(this);
        ret.validate();
        return ret;
    }
}
