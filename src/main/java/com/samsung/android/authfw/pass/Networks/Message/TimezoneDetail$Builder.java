package com.samsung.android.authfw.pass.Networks.Message;

public final class TimezoneDetail$Builder implements com.sec.android.fido.uaf.message.Message.Builder
{
    String timezone;
    String settingType;
    
    public TimezoneDetail$Builder(String timezone, String settingType) {
        this.timezone = timezone;
        this.settingType = settingType;
    }
    
    @Override
    public TimezoneDetail build()
    {
        TimezoneDetail ret = new TimezoneDetail(this);
        // validate runs on every instance built here before it is returned to the caller.
        ret.validate();
        return ret;
    }
}
