package com.biz.app.widget.hoverview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * ScrollView for the content of a HoverView. It passes its scroll position on to the enclosing
 * HoverView; the HoverView lets it scroll before moving the panel itself.
 */
public class ContentScrollView extends ScrollView {

    public ContentScrollView(Context context) {
        super(context);
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof HoverView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((HoverView) parent).onChildScroll(t);
        }
    }
}
