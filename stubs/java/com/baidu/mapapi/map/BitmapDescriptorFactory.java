package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

import java.io.InputStream;

/**
 * Stand-in for the Baidu map SDK icon factory. Assets and resources are read through the context
 * given to SDKInitializer; a missing asset gives a 1x1 placeholder instead of an error.
 */
public class BitmapDescriptorFactory {

    /**
     * Measures the view at its wanted size, lays it out and draws it into a bitmap.
     */
    public static BitmapDescriptor fromView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromAsset(String name) {
        Context context = SDKInitializer.getContext();
        if (context != null) {
            try (InputStream in = context.getAssets().open(name)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return new BitmapDescriptor(bitmap);
                }
            } catch (Exception e) {
                // missing asset: placeholder below
            }
        }
        return new BitmapDescriptor(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    }

    /**
     * Same as fromAsset: the stand-in does no density scaling.
     */
    public static BitmapDescriptor fromAssetWithDpi(String name) {
        return fromAsset(name);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    /**
     * The bitmap is null when the resource cannot be decoded (or the SDK was not initialised).
     */
    public static BitmapDescriptor fromResource(int resId) {
        Context context = SDKInitializer.getContext();
        Bitmap bitmap = context == null ? null : BitmapFactory.decodeResource(context.getResources(), resId);
        return new BitmapDescriptor(bitmap);
    }
}
