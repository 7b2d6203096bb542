/*
 * Formats a supplied time as yyyy-MM-dd HH:mm:ss and stores it as both uviRecentDatetimeUTC and
 * uviRegDatetimeUTC, then validates both. uvis and matchScore start as null and nothing here
 * assigns them. toString returns the same JSON as toJson.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UviDetail implements Message {
    private String uvis = null;
    private Integer matchScore = null;
    private final String uviRecentDatetimeUTC;
    private final String uviRegDatetimeUTC;

    public UviDetail(long serverTime) {
        this.uviRecentDatetimeUTC = getDateTimeString(serverTime);
        // Objects built by this constructor always have equal recent and registration times.
        this.uviRegDatetimeUTC = this.uviRecentDatetimeUTC;
        validate();
    }

    private String getDateTimeString(long serverTime) {
        // SimpleDateFormat uses the default time zone, so the string is the wall-clock time for
        // serverTime in that zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(serverTime));
    }

    private boolean isValidDateFormat(String dateTime) {
        boolean valid = false;
        try {
            // parse either returns a Date or throws ParseException, so any string it can read
            // yields true. It is lenient by default and reads only a leading match, so
            // out-of-range fields or trailing text can still pass.
            if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime) != null) {
                valid = true;
            }
        } catch (ParseException e) {
        }
        return valid;
    }

    public Integer getMatchScore() {
        return this.matchScore;
    }

    public String getUvis() {
        return this.uvis;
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
        // The emptiness check comes before the format check, so null or "" fails here with its own
        // message.
        Checks.checkArgument("uviRecentDatetimeUTC is null", !TextUtils.isEmpty(this.uviRecentDatetimeUTC));
        Checks.checkArgument("uviRecentDatetimeUTC format is wrong", isValidDateFormat(this.uviRecentDatetimeUTC));
        Checks.checkArgument("uviRegDatetimeUTC is null", !TextUtils.isEmpty(this.uviRegDatetimeUTC));
        Checks.checkArgument("uviRegDatetimeUTC format is wrong", isValidDateFormat(this.uviRegDatetimeUTC));
    }
}
