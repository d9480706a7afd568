/*
 * Binds a reorderable list of delivery orders, one of which can be selected. Long-pressing a row
 * asks the OnStartDragListener to start a drag. onItemMove and onItemDismiss swap or remove
 * entries in mList and notify the RecyclerView, and onItemClear redraws every row. Clicking a row
 * makes its order the selected one, redraws all rows and hands the row's layout position to the
 * click listener in the view's tag. Two getItemHeight helpers estimate heights from laid-out child
 * views.
 */
package com.biz.app.ui.order;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.biz.app.R;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.widget.helper.ItemTouchHelperAdapter;
import com.biz.app.widget.helper.OnStartDragListener;
import com.biz.base.BaseRecyclerViewAdapter;
import com.biz.base.BaseViewHolder;
import com.biz.util.Utils;

import java.util.Collections;

public class OrderTrackAdapter extends BaseRecyclerViewAdapter<OrderDetailInfo> implements ItemTouchHelperAdapter,
        OrderTrackViewHolder.OnItemClearCallback {

    private OnStartDragListener mDragStartListener;
    private View.OnClickListener mOnClickListener;
    /**
     * Selected order, passed to every row's bindData so each row can draw its state.
     */
    private OrderDetailInfo mSelectedOrder;

    public OrderTrackAdapter() {
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater(R.layout.item_order_track_layout, parent);
        return new OrderTrackViewHolder(itemView);
    }

    public void setSelected(OrderDetailInfo orderDetailInfo) {
        this.mSelectedOrder = orderDetailInfo;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        OrderTrackViewHolder viewHolder = (OrderTrackViewHolder) holder;
        final OrderDetailInfo orderDetailInfo = mList.get(position);
        // Only orders at or before STATUS_WAIT_DISTRIBUTION get this adapter as their clear
        // callback, which leads to onItemClear.
        if (orderDetailInfo != null && orderDetailInfo.deliveryStatus <= OrderDetailInfo.STATUS_WAIT_DISTRIBUTION) {
            viewHolder.setOnItemClearCallback(this);
        }
        viewHolder.bindData(orderDetailInfo, mSelectedOrder);

        viewHolder.itemView.setOnLongClickListener(v -> {
            if (mDragStartListener != null) {
                mDragStartListener.onStartDrag(viewHolder);
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });

        // A click marks the order selected and redraws every row. The row's position as laid out
        // now (a drag moves rows without binding them again) reaches the listener through the
        // view's tag.
        viewHolder.itemView.setOnClickListener(v -> {
            setSelected(orderDetailInfo);
            if (mOnClickListener != null) {
                v.setTag(viewHolder.getLayoutPosition());
                mOnClickListener.onClick(v);
            }
        });
    }

    public void setOnStartDragListener(OnStartDragListener dragListener) {
        this.mDragStartListener = dragListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (mList != null) {
            // Swaps the two entries instead of shifting a range; for example, moving from 2 to 3
            // exchanges those two orders. The move is always reported as handled.
            Collections.swap(mList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        if (mList != null) {
            // position must be a current index of mList. The removal is announced right after so
            // the RecyclerView stays in step with the list.
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public View getContentView(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.itemView;
    }

    @Override
    public int getMenuWidth(RecyclerView.ViewHolder viewHolder) {
        return 0;
    }

    // 获取实例高度
    public int getItemHeight(LinearLayout llItemHeight, int position, RecyclerView.LayoutManager manager) {
        // Starts from 163dp. Above API O_MR1 it subtracts the navigation bar height when the bar
        // is not shown; otherwise it keeps four fifths with integer division, so 489 px becomes
        // 489 / 5 * 4 = 388.
        int defaultHight = Utils.dip2px(getActivity(), 163);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1){
            if (!Utils.isNavigationBarShown(getActivity())) {
                defaultHight = defaultHight - Utils.getNavigatorHeight(getActivity());
            } else {
                defaultHight = defaultHight / 5 * 4;
            }
        }
        // Prefers the laid-out view at position, then llItemHeight once it has been measured, each
        // plus the base. When neither has a height it falls back to screen width minus 92dp.
        if (manager.findViewByPosition(position) != null) {
            return manager.findViewByPosition(position).getHeight() + defaultHight;
        } else if (llItemHeight.getHeight() > 0) {
            return llItemHeight.getHeight() + defaultHight;
        } else {
            return Utils.getScreenWidth(getActivity()) - Utils.dip2px(getActivity(), 92);
        }
    }

    public int getItemHeight(LinearLayoutManager linearLayoutManager ) {
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        int myItemViewHeight = 0;

        // Sums the heights of children laid out from position 0 to the last visible one, counting
        // off-screen rows as nothing. With nothing visible the position is -1, so the result is
        // just 56dp.
        for (int i=0; i<lastVisibleItem+1; i++) {
            if (linearLayoutManager.findViewByPosition(i) != null) {
                myItemViewHeight = myItemViewHeight + linearLayoutManager.findViewByPosition(i).getHeight(); // 获取RecycleView Child 的高度
            }
        }
        myItemViewHeight = myItemViewHeight + Utils.dip2px(56);
        return myItemViewHeight;
    }

    /**
     * 拖动结束后将Item设置为正常状态
     */
    @Override
    public void onItemClear() {
        // A full redraw after a drag binds every row again with its new position and the current
        // selection.
        notifyDataSetChanged();
    }
}
