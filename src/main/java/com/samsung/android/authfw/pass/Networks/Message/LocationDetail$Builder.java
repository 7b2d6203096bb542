package com.samsung.android.authfw.pass.Networks.Message;

public final class LocationDetail$Builder implements com.sec.android.fido.uaf.message.Message.Builder
{
    String location;
    String locationSrc;
    
    public LocationDetail$Builder(String location, String locationSrc) {
        this.location = location;
        this.locationSrc = locationSrc;
    }
    
    @Override
    public LocationDetail build()
    {
        // validate runs on every instance built here before it is returned to the caller.
        LocationDetail ret = new LocationDetail(this);
        ret.validate();
        return ret;
    }
}
