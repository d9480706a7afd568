package com.biz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the device's time zone.
 */
public class TimeUtil {
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Millis of the text read with the pattern (lenient: "2024-3-5" fits "yyyy-MM-dd"); 0 when it
     * can't be read.
     */
    public static long parse(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
