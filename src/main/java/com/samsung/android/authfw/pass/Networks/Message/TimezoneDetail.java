package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * Timezone description in which both fields must be present and of a fixed length.
 */
public class TimezoneDetail implements Message
{
    private final String timezone;
    private final String settingType;

    TimezoneDetail(TimezoneDetail$Builder builder)
    {
        this.timezone = builder.timezone;
        this.settingType = builder.settingType;
    }

    public static TimezoneDetail$Builder newBuilder(final String timezone,
                                     final String settingType)
    {
        return new TimezoneDetail$Builder(timezone, settingType);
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
        // Length is counted in chars: timezone must be exactly 9 and settingType exactly 2. The
        // content itself is not inspected.
        Preconditions.checkArgument(this.timezone != null && this.timezone.length() == 9,
                    "Timezone is wrong");
        Preconditions.checkArgument(this.settingType != null && this.settingType.length() == 2,
                "SettingType is wrong");
    }
}
