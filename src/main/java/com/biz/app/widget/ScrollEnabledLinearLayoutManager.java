/*
 * LinearLayoutManager whose vertical scrolling can be switched off through a chainable setter; the
 * flag is checked on each canScrollVertically call.
 */
package com.biz.app.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * 可控制滑动的LinearLayoutManager
 */

public class ScrollEnabledLinearLayoutManager extends LinearLayoutManager {

    /**
     * Defaults to true, so it scrolls like a plain LinearLayoutManager until turned off.
     */
    private boolean isScrollEnabled = true;

    public ScrollEnabledLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollEnabledLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollEnabledLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns this for chaining.
     */
    public ScrollEnabledLinearLayoutManager setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
        return this;
    }

    /**
     * 是否可以滑动
     */
    @Override
    public boolean canScrollVertically() {
        // Both must hold; in horizontal orientation super returns false, so the flag changes
        // nothing there.
        return isScrollEnabled && super.canScrollVertically();
    }
}
