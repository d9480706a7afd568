/*
 * Holds one shared instance whose random source and current code persist between calls, so getCode
 * and createBitmap both refer to whatever createCode made last. A screen calls createCode and then
 * createBitmap to show a new code, and compares what the user types against getCode.
 */
package com.biz.app.ui.bind;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture code for the bind screen: createCode makes a new random code of four letters or digits,
 * createBitmap draws the current one with some noise lines, getCode returns its text.
 */
public class CodeUtils {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 240;
    private static final int HEIGHT = 80;
    private static final int LINE_COUNT = 4;

    private static CodeUtils codeUtils;

    private final Random random = new Random();
    private String code = "";

    /**
     * The lazy singleton means every caller shares one code; a new createCode anywhere replaces
     * the code all callers check against.
     */
    public static CodeUtils getInstance() {
        if (codeUtils == null) {
            synchronized (CodeUtils.class) {
                if (codeUtils == null) {
                    codeUtils = new CodeUtils();
                }
            }
        }
        return codeUtils;
    }

    public String createCode() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = builder.toString();
        return code;
    }

    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // Splits the 240-pixel width into five slots of 48 pixels, one per character plus margin.
        // Character i starts at 48*i + 24 plus up to 23 more, so the first lands at x 24 to 47 and
        // the fourth at 168 to 191.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            // Skew is one of -0.2, -0.1, 0, 0.1 or 0.2.
            paint.setTextSkewX(random.nextInt(5) / 10f - 0.2f);
            float x = step * i + step / 2f + random.nextInt(step / 2);
            // Baseline falls between 52 and 67 on the 80-pixel height, with text 48 pixels high.
            float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 5);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }

        paint.setStrokeWidth(2);
        // The noise lines are drawn after the text, so they cross over the characters.
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, keeping colours darker than the light grey background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
