package com.biz.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Locale;

/**
 * Amounts are long fen (1/100 yuan).
 */
public class PriceUtil {
    /**
     * "¥12.50" for 1250.
     */
    public static String formatRMB(long fen) {
        return "¥" + format(fen);
    }

    /**
     * Null counts as 0.
     */
    public static String formatRMB(Long fen) {
        return formatRMB(fen == null ? 0L : fen.longValue());
    }

    /**
     * The yuan amount with two decimals: "12.50" for 1250.
     */
    public static String format(long fen) {
        return String.format(Locale.US, "%.2f", fen / 100.0);
    }

    /**
     * The time in bold followed by the plain suffix, e.g. "14:30 送达".
     */
    public static CharSequence formatTimeStyle(String time, String suffix) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (time != null) {
            builder.append(time);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (suffix != null) {
            builder.append(suffix);
        }
        return builder;
    }
}
