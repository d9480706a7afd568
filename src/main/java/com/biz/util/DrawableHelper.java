package com.biz.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Drawable helpers.
 */
public class DrawableHelper {
    /**
     * Android 6.0 (M) or later: status bar colour and light status bar are available.
     */
    public static final boolean M_GT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * A rectangle filled with fillColor and outlined with strokeColor, strokeWidth px wide.
     */
    public static Drawable createShapeWithStrokeDrawable(int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A drawable or colour resource as a Drawable.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
