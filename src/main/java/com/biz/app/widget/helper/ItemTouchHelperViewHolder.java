package com.biz.app.widget.helper;

/**
 * View holder side of ItemTouchHelperCallback, told when its row is picked up and put down.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
