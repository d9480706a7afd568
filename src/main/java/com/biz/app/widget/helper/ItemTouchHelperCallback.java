/*
 * Tells ItemTouchHelper which moves each row allows and passes moves and removals on to the
 * adapter. Swipes are drawn by sliding only the adapter's content view within the menu width, and
 * clearView slides it back. View holders that implement ItemTouchHelperViewHolder are told when
 * their row is picked up and put down.
 */
package com.biz.app.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Vertical drag (started by the caller through ItemTouchHelper.startDrag, never by a long press)
 * and a start-ward swipe that slides only the row's content view, at most by the adapter's menu
 * width.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Answers every per-row question: menu width, content view, moves and removals.
     */
    private final ItemTouchHelperAdapter mAdapter;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every row can be dragged up and down.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Rows without a menu do not swipe.
        int swipeFlags = mAdapter.getMenuWidth(viewHolder) > 0 ? ItemTouchHelper.START : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's answer is returned, so it can refuse the move.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Reached only when ItemTouchHelper treats the swipe as complete.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View content = mAdapter.getContentView(viewHolder);
            int menuWidth = mAdapter.getMenuWidth(viewHolder);
            if (content != null) {
                // Clamped between the menu width and 0: with a 200px menu, dX -350 gives -200 and
                // dX 30 gives 0. The base drawing is skipped, so the row itself stays put.
                content.setTranslationX(Math.max(-menuWidth, Math.min(0f, dX)));
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Called for both drag and swipe starts, not for the return to idle.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        View content = mAdapter.getContentView(viewHolder);
        if (content != null) {
            // Undoes the swipe offset so the row shows closed when the interaction ends.
            content.setTranslationX(0f);
        }
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
