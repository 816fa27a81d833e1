/*
 * Writes and reads dates as UTC text of the form yyyy-MM-dd HH:mm:ss and renders a parsed date
 * relative to now.
 */
package com.mivorio.dev295341.app767228;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date text stored in the feed provider (pubdate, last_update): UTC, sortable as text.
 */
public final class DateFormatter {

    /**
     * A new format per call, so no SimpleDateFormat, which is not thread-safe, is shared between
     * callers.
     */
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String format(Date date) {
        return utcFormat().format(date);
    }

    public static String getCurrentDateString() {
        return format(new Date());
    }

    public static Date parseDate(String text) {
        try {
            return utcFormat().parse(text);
        } catch (ParseException e) {
            // Unparseable text yields null, which callers such as GridAdapter leave as no date.
            return null;
        }
    }

    public static String getRelativeTime(Date date, Date now) {
        // Minute resolution: spans are never given in seconds.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
