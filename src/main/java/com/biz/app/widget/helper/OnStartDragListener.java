package com.biz.app.widget.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Asked to start dragging a row, e.g. after a long press.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
