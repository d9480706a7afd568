package com.biz.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Toolbar whose title sits in its own TextView, so an icon can be shown left of it (the location
 * pin before the depot name). setTitle and setTitleTextColor go to that view.
 */
public class Toolbar extends android.support.v7.widget.Toolbar {

    /**
     * Created on first use: the super constructor may already set a title from XML. Not given an
     * initialiser, so that value is not reset after the super constructor.
     */
    private TextView mTitleView;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView getTitleView() {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setSingleLine();
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setGravity(Gravity.CENTER_VERTICAL);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTitleView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics()));
            addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL));
        }
        return mTitleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        getTitleView().setText(title);
    }

    @Override
    public CharSequence getTitle() {
        return mTitleView == null ? null : mTitleView.getText();
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        getTitleView().setTextColor(color);
    }

    /**
     * Shows the drawable left of the title.
     */
    public void setTextDrawableLeft(@DrawableRes int resId) {
        getTitleView().setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
