package org.brirelia.taxi.utility.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Ride times: the server keeps them in UTC, as epoch seconds and as "HH:mm" / "yyyy-MM-dd" text.
 */
public class TimeUtil {

    public static String localTimeInUtc() {
        return format("HH:mm", new Date());
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getDate() {
        return format("yyyy-MM-dd", new Date());
    }

    public static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
