package com.valrobex.lupingds.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** A time span as minutes and seconds, "mm:ss". */
    public static String formatTimeIntervalMinSecMills(long millis) {
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    /** A date that is readable and also fits in a file name: "2024-05-01_12-30-05". */
    public static String formatDateForName(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(millis));
    }
}
