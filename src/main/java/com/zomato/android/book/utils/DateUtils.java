/*
 * Parses and formats dates with a pattern in the default locale, logging any failure instead of
 * throwing it.
 */
package com.zomato.android.book.utils;

import com.zomato.logging.CrashReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Date parseDate(String format, String date) {
        Date dateObj = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            dateObj = dateFormat.parse(date);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // Returns null when parsing fails, for example on an unparseable string or a bad pattern.
        return dateObj;
    }

    public static String formatDate(String format, Date date) {
        String dateObj = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            dateObj = dateFormat.format(date);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // Returns an empty string on failure, for example when the date is null.
        return dateObj;
    }
}
