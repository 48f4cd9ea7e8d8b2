package com.miverex.mood.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns dates and the server's date strings into display text.
 */
public class DateFormatUtils {

    /**
     * Formats the date with the given pattern.
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Reads a server date that starts with "yyyy-MM-dd" (any time part after it is ignored) and
     * formats it with the given pattern, e.g. "2017-03-05" and "yyyy年MM月dd日" give
     * "2017年03月05日". Text that is not such a date comes back unchanged.
     */
    public static String formatDate(String date, String pattern) {
        return reformat(date, "yyyy-MM-dd", pattern);
    }

    /**
     * Reads a server time "yyyy-MM-dd HH:mm:ss" and formats it with the given pattern, e.g.
     * "2017-03-05 08:00:00" and "dd" give "05". Text that is not such a time comes back unchanged.
     */
    public static String formatYMDHMSDate(String date, String pattern) {
        return reformat(date, "yyyy-MM-dd HH:mm:ss", pattern);
    }

    /**
     * "yyyy-MM-dd" for the given year, month (1 to 12) and day, e.g. 2017, 3, 5 give
     * "2017-03-05".
     */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    private static String reformat(String date, String fromPattern, String toPattern) {
        try {
            Date d = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(d);
        } catch (ParseException e) {
            return date;
        }
    }
}
