package com.samsung.android.authfw.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of the pass service's records: milliseconds, and the base text form, in UTC with
 * milliseconds and a numeric offset (the form the key and ticket rows store).
 */
public final class TimeUtil {
    private static final String BASE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private TimeUtil() {
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeFormatString() {
        return convertTimeToBaseFormatString(getCurrentTimeMillis());
    }

    public static String convertTimeToBaseFormatString(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat(BASE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(timeMillis);
    }

    /** The start of the current day on the device's clock. */
    public static long getTodayTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
