/*
 * Immutable message holding two UTC timestamp strings, built through its nested Builder, which
 * hands its values to the constructor and then runs validate(). Validation rejects either value
 * when it is null or does not parse with the pattern "yyyy-MM-dd HH:mm:ss", throwing
 * IllegalArgumentException through Preconditions. toJson() serializes the instance through the
 * shared Gson from GsonHelper.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UviDetail implements Message {

    /**
     * Both timestamps are kept as plain text; the format rule is enforced only by validate(), not
     * by the field type.
     */
    private final String uviRecentDatetimeUTC;
    private final String uviRegDatetimeUTC;

    UviDetail(Builder builder) {
        uviRecentDatetimeUTC = builder.uviRecentDatetimeUTC;
        uviRegDatetimeUTC = builder.uviRegDatetimeUTC;
    }

    private boolean isValidDateFormat(String date) {
        boolean ret = false;
        try {
            // Locale.US keeps parsing independent of the device locale, and a new formatter is
            // made on each call, so no formatter state is shared between calls.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // A string the pattern cannot read, such as "abc", makes parse throw ParseException,
            // which the empty catch turns into a false result.
            if (df.parse(date) != null) {
                ret = true;
            }
        } catch (ParseException e) {
        }
        return ret;
    }

    public static Builder newBuilder(String uviRecentDatetimeUTC, String uviRegDatetimeUTC) {
        return new Builder(uviRecentDatetimeUTC, uviRegDatetimeUTC);
    }

    public String getUviRecentDatetimeUTC() {
        return uviRecentDatetimeUTC;
    }

    public String getUviRegDatetimeUTC() {
        return uviRegDatetimeUTC;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "UviDetail{" +
                "uviRecentDatetimeUTC = " + uviRecentDatetimeUTC +
                ", uviRegDatetimeUTC = " + uviRegDatetimeUTC +
                '}';
    }

    @Override
    public void validate() {
        // Each null check runs before its format check, so a null value fails with its own message
        // and is never handed to the parser; the first failing check stops validation.
        Preconditions.checkArgument(uviRecentDatetimeUTC != null, "uviRecentDatetimeUTC is null");
        Preconditions.checkArgument(isValidDateFormat(uviRecentDatetimeUTC), "uviRecentDatetimeUTC format is wrong");

        Preconditions.checkArgument(uviRegDatetimeUTC != null, "uviRegDatetimeUTC is null");
        Preconditions.checkArgument(isValidDateFormat(uviRegDatetimeUTC), "uviRegDatetimeUTC format is wrong");
    }

    public static final class Builder implements Message.Builder {

        String uviRecentDatetimeUTC;
        String uviRegDatetimeUTC;

        public Builder(String uviRecentDatetimeUTC, String uviRegDatetimeUTC) {
            this.uviRecentDatetimeUTC = uviRecentDatetimeUTC;
            this.uviRegDatetimeUTC = uviRegDatetimeUTC;
        }

        @Override
        public UviDetail build() {
            // Validation runs before returning, so build() throws IllegalArgumentException instead
            // of returning an instance with a missing or malformed timestamp.
            UviDetail uviDetail = new UviDetail(this);
            uviDetail.validate();
            return uviDetail;
        }
    }
}
