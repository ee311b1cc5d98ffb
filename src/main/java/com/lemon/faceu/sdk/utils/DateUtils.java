package com.lemon.faceu.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Reads the day from a dated file name such as "Fu_20240131.flog": after the prefix (when
     * present) and any non-digits, the first 8 digits are parsed as yyyyMMdd. Returns null when
     * the name holds no such date.
     */
    public static Date parseDate(String prefix, String fileName) {
        String rest = fileName.startsWith(prefix) ? fileName.substring(prefix.length()) : fileName;
        int start = 0;
        // Skips to the first digit. A digit before the date, as in "v2_20240131", makes the 8
        // digits taken wrong, and the parse fails.
        while (start < rest.length() && !Character.isDigit(rest.charAt(start))) {
            start++;
        }
        if (start + 8 > rest.length()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing, so "20241332" is rejected instead of rolling over into the next year.
        format.setLenient(false);
        try {
            return format.parse(rest.substring(start, start + 8));
        } catch (ParseException e) {
            return null;
        }
    }
}
