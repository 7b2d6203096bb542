/*
 * Captures the device's UTC offset at a given instant and whether automatic time is on. Both
 * values are computed once in the constructor and then validated. The offset is taken for the
 * supplied time in the default time zone, so a daylight-saving shift in effect at that instant is
 * reflected.
 */
package com.samsung.android.authfw.pass.net.message;

import android.provider.Settings;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.pass.PassInjection;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimezoneDetail implements Message {
    private final String timezone;
    private final String settingType;

    public TimezoneDetail(long serverTime) {
        this.timezone = getTimeZone(serverTime);
        this.settingType = getTimeSettingType();
        validate();
    }

    private String getTimeSettingType() {
        // Reads the global auto_time setting and maps "1" to "01" and any other value to "02".
        return Settings.Global.getString(PassInjection.getAppContext().getContentResolver(), "auto_time").equals("1") ? "01" : "02";
    }

    private String getTimeZone(long serverTime) {
        // The pattern XXX gives an ISO offset such as +09:00 or -05:30, but Z for a zero offset.
        String offset = new SimpleDateFormat("XXX", Locale.US).format(new Date(serverTime));
        // Rewriting Z keeps every result in the form UTC±HH:MM, for example UTC+00:00 instead of
        // UTCZ.
        if (offset.equals("Z")) {
            offset = "+00:00";
        }
        return "UTC".concat(offset);
    }

    public String getSettingType() {
        return this.settingType;
    }

    public String getTimezone() {
        return this.timezone;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Nine characters matches the UTC±HH:MM form that getTimeZone builds, for example
        // UTC+05:30.
        Checks.checkArgument("Timezone is invalid {" + this.timezone + "}", (this.timezone == null || this.timezone.length() != 9) ? false : true);
        // Two characters matches the "01" and "02" codes that getTimeSettingType produces.
        Checks.checkArgument("SettingType is invalid {" + this.settingType + "}", (this.settingType == null || this.settingType.length() != 2) ? false : true);
    }
}
