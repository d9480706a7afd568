package com.biz.widget.recyclerview;

/**
 * Called by SuperRecyclerView when the list is scrolled near its end.
 */
public interface OnMoreListener {
    /**
     * @param overallItemsCount      items in the adapter
     * @param itemsBeforeMore        items left after the last visible one
     * @param maxLastVisiblePosition position of the last visible item
     */
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
