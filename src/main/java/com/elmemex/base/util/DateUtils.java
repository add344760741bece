/*
 * Formats a millisecond timestamp as year-month-day and hour:minute:second.millisecond text in the
 * device's time zone.
 */
package com.elmemex.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatDateForName(long millis) {
        // A new formatter is built on every call because SimpleDateFormat instances cannot be
        // shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(millis));
    }
}
