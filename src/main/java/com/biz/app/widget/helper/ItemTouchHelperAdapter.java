package com.biz.app.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adapter side of ItemTouchHelperCallback: moves and removes items, and names the part of a row
 * that slides open over a swipe menu.
 */
public interface ItemTouchHelperAdapter {

    /**
     * An item was dragged from one position to another; true accepts the move.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * An item was swiped away.
     */
    void onItemDismiss(int position);

    /**
     * The view of the row that moves when it is swiped.
     */
    View getContentView(RecyclerView.ViewHolder viewHolder);

    /**
     * Width of the menu behind the row; 0 means the row has no menu and does not slide.
     */
    int getMenuWidth(RecyclerView.ViewHolder viewHolder);
}
