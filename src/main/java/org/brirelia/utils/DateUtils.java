package org.brirelia.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Shared date formats of the meeting screens.
 */
public class DateUtils {
    /** Weekday and full date, e.g. "Monday\n12 May 2025", the form of the meeting list's day header. */
    public static final DateFormat sdf = new SimpleDateFormat("EEEE\ndd MMMM yyyy");
}
