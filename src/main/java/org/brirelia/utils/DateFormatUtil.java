/*
 * Hands out shared SimpleDateFormat instances, one per getter. Each is created on its first call
 * with the locale UserPreferences returns at that moment, then cached in a static field. Every
 * caller gets the same instance back, so a setting changed on it, such as its time zone, applies
 * to all later callers. A later change of locale does not reach formats already created. Two
 * getters use the pattern dd MMMM yyyy but keep separate instances.
 */
package org.brirelia.utils;

import java.text.SimpleDateFormat;

import org.brirelia.UserPreferences;

public class DateFormatUtil {

    private static SimpleDateFormat sFormatTimeHMm;
    private static SimpleDateFormat sFormatTime;
    private static SimpleDateFormat sFormatHhMmSs;
    private static SimpleDateFormat sFormatDdMmYyyyHhMmSs;
    private static SimpleDateFormat sFormatYyyyMMddEEEEHmm;
    private static SimpleDateFormat sFormatYyyyMMddEeee;
    private static SimpleDateFormat sFormatEeee;
    private static SimpleDateFormat sFormatDate;
    private static SimpleDateFormat sFormatDdMmHhMm;
    private static SimpleDateFormat sFormatNewDdMmYyyy;
    private static SimpleDateFormat sFormatDdMmYyyy;
    private static SimpleDateFormat sFormatdMy;
    private static SimpleDateFormat sFormatddMMMMyyyy;
    private static SimpleDateFormat sFotmatHmmddMMMyyyy;
    private static SimpleDateFormat sFormatDdMmmYyyy;
    private static SimpleDateFormat sFormatddMMyy;
    private static SimpleDateFormat sFormatDdMmYyyySlash;
    private static SimpleDateFormat sFormatEventddMMMMyyyy;
    private static SimpleDateFormat sFormatDdMmmm;
    private static SimpleDateFormat sFormatDdMmmmYyyyHhMm;
    private static SimpleDateFormat sFormatDdMmmYyyyHmm;

    /**
     * H is the unpadded 24-hour clock, so 9:05 prints as 9:05.
     */
    public static SimpleDateFormat getHMmDateFormat() {
        if (sFormatTimeHMm == null)
            sFormatTimeHMm = new SimpleDateFormat("H:mm", UserPreferences.getLocale());
        return sFormatTimeHMm;
    }

    /**
     * HH pads the hour, so 9:05 prints as 09:05.
     */
    public static SimpleDateFormat getHhMmDateFormat() {
        if (sFormatTime == null)
            sFormatTime = new SimpleDateFormat("HH:mm", UserPreferences.getLocale());
        return sFormatTime;
    }

    /**
     * Single letters drop zero padding, so day 5 of month 3 prints as 5/3 followed by the year; a
     * lone y prints the full year.
     */
    public static SimpleDateFormat getdMyDateFormat() {
        if (sFormatdMy == null)
            sFormatdMy = new SimpleDateFormat("d/M/y", UserPreferences.getLocale());
        return sFormatdMy;
    }

    /**
     * Zero-padded 24-hour time with seconds, so 9:05:07 prints as 09:05:07.
     */
    public static SimpleDateFormat getHHMmSsDateFormat() {
        if (sFormatHhMmSs == null)
            sFormatHhMmSs = new SimpleDateFormat("HH:mm:ss", UserPreferences.getLocale());
        return sFormatHhMmSs;
    }

    /**
     * Day, month and year are joined by hyphens, followed by zero-padded time with seconds.
     */
    public static SimpleDateFormat getDdMmYyyyHhMmSsDateFormat() {
        if (sFormatDdMmYyyyHhMmSs == null)
            sFormatDdMmYyyyHhMmSs = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", UserPreferences.getLocale());
        return sFormatDdMmYyyyHhMmSs;
    }

    /**
     * HH is the zero-padded 24-hour clock, so 14:05 prints as 14:05.
     */
    public static SimpleDateFormat getDdMmmmYyyyHhMmDateFormat() {
        if (sFormatDdMmmmYyyyHhMm == null)
            sFormatDdMmmmYyyyHhMm = new SimpleDateFormat("dd MMMM yyyy HH:mm", UserPreferences.getLocale());
        return sFormatDdMmmmYyyyHhMm;
    }


    /**
     * Year first with dots, then the full weekday name in the cached locale, then an unpadded
     * hour.
     */
    public static SimpleDateFormat getYyyyMMddEEEEHmmDateFormat() {
        if (sFormatYyyyMMddEEEEHmm == null)
            sFormatYyyyMMddEEEEHmm = new SimpleDateFormat("yyyy.MM.dd EEEE H:mm", UserPreferences.getLocale());
        return sFormatYyyyMMddEEEEHmm;
    }

    /**
     * Same pattern as getDdMMMMyyyy but a separate cached instance, so settings changed on one do
     * not affect the other.
     */
    public static SimpleDateFormat getDdMmmmYyyyDateFormat() {
        if (sFormatYyyyMMddEeee == null)
            sFormatYyyyMMddEeee = new SimpleDateFormat("dd MMMM yyyy", UserPreferences.getLocale());
        return sFormatYyyyMMddEeee;
    }

    public static SimpleDateFormat getEeeeDateFormat() {
        if (sFormatEeee == null)
            sFormatEeee = new SimpleDateFormat("EEEE", UserPreferences.getLocale());
        return sFormatEeee;
    }

    public static SimpleDateFormat getDdMmYyyyDateFormat() {
        if (sFormatDdMmYyyy == null)
            sFormatDdMmYyyy = new SimpleDateFormat("dd-MM-yyyy", UserPreferences.getLocale());
        return sFormatDdMmYyyy;
    }

    /**
     * MMM gives the locale's short month name, while the MMMM in getDdMmmmDateFormat gives the
     * full one.
     */
    public static SimpleDateFormat getDdMmmDateFormat() {
        if (sFormatDate == null)
            sFormatDate = new SimpleDateFormat("dd MMM", UserPreferences.getLocale());
        return sFormatDate;
    }

    public static SimpleDateFormat getDdMmmmDateFormat() {
        if (sFormatDdMmmm == null)
            sFormatDdMmmm = new SimpleDateFormat("dd MMMM", UserPreferences.getLocale());
        return sFormatDdMmmm;
    }

    public static SimpleDateFormat getDdMMMMyyyy() {
        if (sFormatddMMMMyyyy == null)
            sFormatddMMMMyyyy = new SimpleDateFormat("dd MMMM yyyy", UserPreferences.getLocale());
        return sFormatddMMMMyyyy;
    }

    /**
     * yy keeps only the last two digits of the year, with dots between the padded day and month.
     */
    public static SimpleDateFormat getDdMmYy() {
        if (sFormatddMMyy == null)
            sFormatddMMyy = new SimpleDateFormat("dd.MM.yy", UserPreferences.getLocale());
        return sFormatddMMyy;
    }

    /**
     * Like getDdMMMMyyyy, with a comma before the year.
     */
    public static SimpleDateFormat getEventDdMMMMyyyy() {
        if (sFormatEventddMMMMyyyy == null)
            sFormatEventddMMMMyyyy = new SimpleDateFormat("dd MMMM, yyyy", UserPreferences.getLocale());
        return sFormatEventddMMMMyyyy;
    }

    /**
     * The time comes first with an unpadded hour, then a comma, padded day, short month and year.
     */
    public static SimpleDateFormat getHmmDdMmmYyyy() {
        if (sFotmatHmmddMMMyyyy == null)
            sFotmatHmmddMMMyyyy = new SimpleDateFormat("H:mm, dd MMM yyyy", UserPreferences.getLocale());
        return sFotmatHmmddMMMyyyy;
    }

    /**
     * Short month name, with commas after the day and after the year, and an unpadded hour at the
     * end.
     */
    public static SimpleDateFormat getsEventDdMMMYYYY() {
        if (sFormatDdMmmYyyyHmm == null)
            sFormatDdMmmYyyyHmm = new SimpleDateFormat("dd, MMM yyyy, H:mm", UserPreferences.getLocale());
        return sFormatDdMmmYyyyHmm;
    }

    public static SimpleDateFormat getDdMmmYyyy() {
        if (sFormatDdMmmYyyy == null)
            sFormatDdMmmYyyy = new SimpleDateFormat("dd MMM yyyy", UserPreferences.getLocale());
        return sFormatDdMmmYyyy;
    }

    public static SimpleDateFormat getDdMmYyyy() {
        if (sFormatDdMmYyyySlash == null)
            sFormatDdMmYyyySlash = new SimpleDateFormat("dd/MM/yyyy", UserPreferences.getLocale());
        return sFormatDdMmYyyySlash;
    }

    /**
     * Uses the full month name and an unpadded hour, so 9:05 prints as 9:05 after the month.
     */
    public static SimpleDateFormat getDdMmHhMm() {
        if (sFormatDdMmHhMm == null)
            sFormatDdMmHhMm = new SimpleDateFormat("dd MMMM H:mm", UserPreferences.getLocale());
        return sFormatDdMmHhMm;
    }

    public static SimpleDateFormat geNewtDdMmYyyy() {
        if (sFormatNewDdMmYyyy == null)
            sFormatNewDdMmYyyy = new SimpleDateFormat("dd.MM.yyyy", UserPreferences.getLocale());
        return sFormatNewDdMmYyyy;
    }

}
