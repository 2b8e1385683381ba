// Stands in for the maker's amberutils library (not served by any registry): date helpers.
package com.renrafen.amberutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final String ymd = "yyyy-MM-dd";

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * True when the given time falls on another calendar day than now (0 means never).
     */
    public static boolean isNewDay(long lastTime) {
        return !formatDate(lastTime, ymd).equals(formatDate(System.currentTimeMillis(), ymd));
    }
}
