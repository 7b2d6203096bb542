/*
 * Holds a location value and a code naming where it came from, as an immutable message made
 * through Builder.build, which checks both fields before returning it. validate requires a
 * non-null location and a source code that LocationSrc.contains accepts. toJson passes the object
 * to the Gson instance GsonHelper returns.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class LocationDetail implements Message
{
    private final String location;
    private final String locationSrc;

    LocationDetail(Builder builder)
    {
        this.location = builder.location;
        this.locationSrc = builder.locationSrc;
    }

    /**
     * Only stores the two arguments; no checks run until build.
     */
    public static Builder newBuilder(final String location
                                    , final String locationSrc)
    {
        return new Builder(location, locationSrc);
    }

    public String getLocation()
    {
        return this.location;
    }

    public String getLocationSrc()
    {
        return this.locationSrc;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString()
    {
        return "LocationDetail{" +
                "location = " + location +
                ", locationSrc = " + locationSrc +
                "}";
    }

    @Override
    public void validate()
    {
        Preconditions.checkArgument(this.location != null, "Location is null");
        // The source must be one of the codes in LocationSrc, compared as whole strings, so "01"
        // passes while "1" or "GPS" throws IllegalArgumentException.
        Preconditions.checkArgument(this.locationSrc != null && LocationSrc.contains(locationSrc),
                "locationSrc is wrong");
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        String location;
        String locationSrc;
    
        public Builder(String location, String locationSrc) {
            this.location = location;
            this.locationSrc = locationSrc;
        }
    
        @Override
        public LocationDetail build()
        {
            LocationDetail ret = new LocationDetail(this);
            ret.validate();
            return ret;
        }
    }
}
