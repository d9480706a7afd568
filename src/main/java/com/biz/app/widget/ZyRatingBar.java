/*
 * Draws five stars in a row from a star path and fills a share of them given by a float. setStar
 * clamps the value and asks for a redraw. onDraw paints each star in the off colour, then clips it
 * to the filled share and paints it again in the on colour.
 */
package com.biz.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.biz.app.R;

/**
 * Display-only bar of five stars. setStar fills that many stars; a fraction fills part of the next
 * one from the left.
 */
public class ZyRatingBar extends View {
    private static final int STAR_COUNT = 5;

    private final Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    /**
     * 16dp per star and 4dp between stars; at density 2 that is 32px and 8px.
     */
    private final int mStarSize;
    private final int mStarSpace;
    /**
     * Always between 0 and 5 after setStar.
     */
    private float mStar;

    public ZyRatingBar(Context context) {
        this(context, null);
    }

    public ZyRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZyRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mStarSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mOnPaint.setColor(ContextCompat.getColor(context, R.color.widget_star_on));
        mOffPaint.setColor(ContextCompat.getColor(context, R.color.widget_star_off));
    }

    /**
     * Number of filled stars, from 0 to 5.
     */
    public void setStar(float count) {
        // setStar(7) stores 5 and setStar(-1) stores 0.
        mStar = Math.max(0f, Math.min(STAR_COUNT, count));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 this gives 5 * 32 + 4 * 8 = 192px plus the horizontal padding.
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarSpace;
        int height = getPaddingTop() + getPaddingBottom() + mStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row vertically when the view is taller than one star.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mStarSize) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (mStarSize + mStarSpace);
            buildStar(left, top);
            // The off colour is drawn first so the part of the star left outside the clip below
            // still shows.
            canvas.drawPath(mStarPath, mOffPaint);
            // With mStar 3.4: stars 0 to 2 get 1, star 3 gets 0.4 and star 4 gets 0.
            float fill = Math.max(0f, Math.min(1f, mStar - i));
            if (fill > 0f) {
                // Saving and restoring keeps this star's clip from cutting off the stars after it.
                canvas.save();
                // Clips to the left share of the star's square, so 0.4 fills its left 40%.
                canvas.clipRect(left, top, left + mStarSize * fill, top + mStarSize);
                canvas.drawPath(mStarPath, mOnPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Five-pointed star inside the square at (left, top).
     */
    private void buildStar(float left, float top) {
        mStarPath.reset();
        float r = mStarSize / 2f;
        float cx = left + r;
        float cy = top + r;
        // Points alternate between the outer radius and this inner one, which sets how sharp the
        // points are.
        float inner = r * 0.4f;
        for (int k = 0; k < 10; k++) {
            // Ten points 36 degrees apart, starting straight up. y is subtracted because screen y
            // grows downward.
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = k % 2 == 0 ? r : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (k == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }
}
