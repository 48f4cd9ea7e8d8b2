package com.miverex.mood.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String checks and date/number formatting used across the app.
 */
public class StringUtils {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlankOrNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Formats the date with the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm".
     */
    public static String dateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Parses the text with the given pattern; null when it does not match.
     */
    public static Date convertToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A mainland China mobile number: 11 digits starting with 1 and a second digit 3 to 9.
     */
    public static boolean isMobileNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * An amount with the given number of decimals and thousands separators, e.g. 1234.5 and 2
     * give "1,234.50".
     */
    public static String moneyFormat(double money, int scale) {
        return new DecimalFormat("#,##0" + decimals(scale)).format(money);
    }

    /**
     * A number with the given number of decimals and no separators, e.g. 1234.5 and 2 give
     * "1234.50".
     */
    public static String numFormat(double num, int scale) {
        return new DecimalFormat("0" + decimals(scale)).format(num);
    }

    private static String decimals(int scale) {
        StringBuilder sb = new StringBuilder();
        if (scale > 0) {
            sb.append('.');
            for (int i = 0; i < scale; i++) {
                sb.append('0');
            }
        }
        return sb.toString();
    }
}
