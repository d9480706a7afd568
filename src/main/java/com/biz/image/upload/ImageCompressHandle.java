package com.biz.image.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.biz.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function5;

/**
 * Prepares a photo for upload: scales it down so its long side is at most {@link #MAX_SIDE} px,
 * turns it upright from its EXIF rotation, stamps the three texts on it (one line each, empty ones
 * skipped; the delivery photo passes the time, latitude and longitude) and writes it as a JPEG
 * named objectName into the cache directory.
 * <p>
 * The result's src is that file, or "" when the source can't be read or written. Its degree is 0
 * because the pixels are already upright.
 */
public class ImageCompressHandle implements Function5<String, String, String, String, String, ImageCompressEntity> {
    public static final int MAX_SIDE = 1600;
    private static final int QUALITY = 80;

    public ImageCompressHandle() {
    }

    @Override
    public ImageCompressEntity apply(String imagePath, String objectName, String text1, String text2, String text3) {
        ImageCompressEntity entity = new ImageCompressEntity();
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            return entity;
        }
        Bitmap bitmap = decode(imagePath);
        if (bitmap == null) {
            return entity;
        }
        int degree = ExifInterfaceUtil.readPictureDegree(imagePath);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        stamp(bitmap, text1, text2, text3);

        File out = new File(getOutDir(), TextUtils.isEmpty(objectName) ? "IMG_" + System.currentTimeMillis() + ".jpg" : objectName);
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                return entity;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return entity;
        } finally {
            bitmap.recycle();
        }
        entity.src = out.getAbsolutePath();
        entity.degree = 0;
        return entity;
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        int longSide = Math.max(options.outWidth, options.outHeight);
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void stamp(Bitmap bitmap, String... texts) {
        List<String> lines = new ArrayList<>();
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                lines.add(text);
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 24f));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        Canvas canvas = new Canvas(bitmap);
        float lineHeight = paint.getTextSize() * 1.3f;
        float x = paint.getTextSize() / 2;
        float y = bitmap.getHeight() - lineHeight * (lines.size() - 1) - paint.getTextSize() / 2;
        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }
    }

    private static File getOutDir() {
        Context context = BaseApplication.getAppContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
