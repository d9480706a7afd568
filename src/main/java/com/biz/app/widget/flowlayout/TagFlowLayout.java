/*
 * Fills the flow layout with one child view per adapter item, in adapter order.
 */
package com.biz.app.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FlowLayout whose children come from a TagAdapter.
 */
public class TagFlowLayout extends FlowLayout {
    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces all children with one view per adapter item.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        // Existing children are removed first, so another call replaces the tags; a null adapter
        // leaves the layout empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Views without MarginLayoutParams are given them by FlowLayout's layout-params
            // overrides.
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
