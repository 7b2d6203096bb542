/*
 * Holds a timezone string and a setting type as an immutable message whose builder checks both
 * before returning it. validate accepts only a non-null 9-character timezone and a non-null
 * 2-character setting type; the characters themselves are not inspected. toJson hands the object
 * to GsonHelper's Gson.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class TimezoneDetail implements Message
{
    private final String timezone;
    private final String settingType;

    TimezoneDetail(Builder builder)
    {
        this.timezone = builder.timezone;
        this.settingType = builder.settingType;
    }

    /**
     * Stores both arguments unchecked; the checks happen in build.
     */
    public static Builder newBuilder(final String timezone,
                                     final String settingType)
    {
        return new Builder(timezone, settingType);
    }

    public String getSettingType()
    {
        return this.settingType;
    }

    public String getTimezone()
    {
        return this.timezone;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString()
    {
        return "TimezoneDetail{" +
                "timezone = " + timezone +
                ", settingType = " + settingType +
                "}";
    }

    @Override
    public void validate()
    {
        // Length is checked exactly: a 9-character string passes, while 8 or 10 characters, or
        // null, throw IllegalArgumentException with "Timezone is wrong".
        Preconditions.checkArgument(this.timezone != null && this.timezone.length() == 9,
                    "Timezone is wrong");
        Preconditions.checkArgument(this.settingType != null && this.settingType.length() == 2,
                "SettingType is wrong");
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        String timezone;
        String settingType;
    
        public Builder(String timezone, String settingType) {
            this.timezone = timezone;
            this.settingType = settingType;
        }
    
        @Override
        public TimezoneDetail build()
        {
            // validate runs before the instance is returned, so a wrong length fails here rather
            // than later.
            TimezoneDetail ret = new TimezoneDetail(this);
            ret.validate();
            return ret;
        }
    }
}
