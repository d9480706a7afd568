/*
 * Shows order rows in a RecyclerView and supports filtering by keeping two lists. filterList holds
 * every order loaded through setList and addList, while mList holds what is shown. OrderFilter
 * builds its result from a copy of filterList taken under the adapter's lock. publishResults puts
 * that result into mList through setSuperList, leaving filterList untouched so the next filter
 * starts again from all orders. Each bound row opens the order detail screen; history rows with a
 * coupon can post a TicketApplyEvent, and current rows open SetAddressActivity from their address
 * area.
 */
package com.biz.app.ui.order;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.biz.app.R;
import com.biz.app.event.TicketApplyEvent;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.guide.SetAddressActivity;
import com.biz.app.ui.home.SearchOrderListFragment;
import com.biz.app.ui.order.detail.OrderDetailFragment;
import com.biz.base.BaseFragment;
import com.biz.base.BaseRecyclerViewAdapter;
import com.biz.base.BaseViewHolder;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 订单适配器
 */
public class OrderAdapter extends BaseRecyclerViewAdapter<OrderDetailInfo> implements Filterable {

    /**
     * Source list for filtering; it is replaced or appended only while the adapter's lock is held.
     */
    public List<OrderDetailInfo> filterList = Lists.newArrayList();
    private Filter filter;
    /**
     * History mode shows the coupon apply button, skips the delivery styling and leaves the
     * address read-only.
     */
    private boolean isHisOrder = false;
    /**我的订单 */
    private boolean isMyOrderList = false;
    /**
     * Row layout; 0, as left by the one-argument constructor, selects R.layout.item_order_layout.
     */
    @LayoutRes
    private int resId;

    public OrderAdapter(BaseFragment fragment) {
        this.mList = Lists.newArrayList();
        setFragment(fragment);
    }

    public OrderAdapter(BaseFragment fragment, @LayoutRes int resId) {
        this.mList = Lists.newArrayList();
        this.resId = resId;
        setFragment(fragment);
    }

    /**
     * 设置是否为历史订单
     */
    public void setIsHisOrder(boolean mIsHisOrder) {
        isHisOrder = mIsHisOrder;
    }

    public void setMyOrderList(boolean myOrder) {
        isMyOrderList = myOrder;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = resId <= 0 ? R.layout.item_order_layout : resId;
        View itemView = inflater(id, parent);
        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
        OrderDetailInfo item = getItem(position);
        orderViewHolder.bindData(item);
        orderViewHolder.setDeliveryStatus(item);
        // 订单配送视图状态
        if (!isHisOrder && item.deliveryStatus >= OrderDetailInfo.STATUS_WAIT_DISTRIBUTION) {
            orderViewHolder.changeItemViewBgColor(item);
            orderViewHolder.text_delivery_order.setText(String.format(getString(R.string.text_de_order), position + 1));
        }

        // The apply button may be absent from the row view, so it is skipped when null. It is
        // visible only for history orders that still have a couponName.
        if (orderViewHolder.btnApply != null) {
            if (isHisOrder && !TextUtils.isEmpty(item.couponName)) {
                orderViewHolder.btnApply.setVisibility(View.VISIBLE);
            } else {
                orderViewHolder.btnApply.setVisibility(View.GONE);
            }
            // The click posts the order's delivery code and coupon name on the default EventBus;
            // the listener is set even while the button is hidden.
            orderViewHolder.btnApply.setOnClickListener(v -> {
                EventBus.getDefault().post(new TicketApplyEvent(item.deliveryCode, item.couponName));
            });
        }

        // position is captured at bind time, and the list may have shrunk since, so it is checked
        // before opening details with SearchOrderListFragment.REQUEST_CODE. deliveryDetail is sent
        // in place of the item when present.
        orderViewHolder.itemView.setOnClickListener(v -> {
            if (position < mList.size()) {
                IntentBuilder.Builder().putExtra("KEY_BOOLEAN", isHisOrder)
                        .putExtra("KEY_BOOLEAN_OVERLAY", isMyOrderList)
                        .putExtra("KEY_INFO", item.deliveryDetail != null ? item.deliveryDetail : item)
                        .startParentActivity(getFragment(), OrderDetailFragment.class, SearchOrderListFragment.REQUEST_CODE);
            }
        });

        // History orders keep their address read-only. Current ones pass the receiver's latitude,
        // longitude and address to SetAddressActivity.
        orderViewHolder.layoutAddress.setOnClickListener(v -> {
            if (item == null || isHisOrder) {
                return;
            }
            // 设置收货地址
            IntentBuilder.Builder().setClass(getContext(), SetAddressActivity.class)
                    .putExtra("Lat", item.getReceiverAddrLat())
                    .putExtra("Long", item.getReceiverAddrLng())
                    .putExtra("Address", item.receiverAddress)
                    .startActivity();
        });
    }

    /**
     * 设置数据
     *
     * @param list
     */
    @Override
    public void setList(List<OrderDetailInfo> list) {
        // A fresh list receives the copy, so later changes to the caller's list leave the filter
        // source alone. A null list keeps filterList as it was but still goes to super.setList.
        if (list != null) {
            synchronized (this) {
                filterList = Lists.newArrayList();
                filterList.addAll(list);
            }
        }
        super.setList(list);
    }

    /**
     * 添加数据
     *
     * @param list
     */
    @Override
    public void addList(List<OrderDetailInfo> list) {
        // Appends each new batch to the filter source as well, so filtering covers everything
        // loaded so far.
        if (filterList == null) {
            filterList = Lists.newArrayList();
        }
        if (list != null) {
            synchronized (this) {
                filterList.addAll(list);
            }
        }
        super.addList(list);
    }

    /**
     * Changes only the shown list, which is how filter results are published without replacing
     * filterList.
     */
    public void setSuperList(List<OrderDetailInfo> list) {
        super.setList(list);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new OrderFilter();
        }
        return filter;
    }

    /**
     * 更新订单状态 去除申请优惠券button
     *
     * @param deliveryCode
     */
    public void updateApplyCouponBtn(String deliveryCode) {
        // Clears couponName of the first shown order with this delivery code. The redraw then
        // hides its apply button, because onBindViewHolder shows the button only for a non-empty
        // couponName.
        if (TextUtils.isEmpty(deliveryCode)) {
            return;
        }
        for (int index = 0; index < getItemCount(); index++) {
            if (deliveryCode.equals(getItem(index).deliveryCode)) {
                getItem(index).couponName = "";
                break;
            }
        }
        notifyDataSetChanged();
    }

    private class OrderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Filter runs this off the UI thread. The source is copied under the adapter's lock,
            // which setList and addList also hold while they change it, and the copy is iterated.
            // A match is decided by OrderDetailInfo.equals with the constraint.
            if (constraint != null && constraint.toString().length() > 0 && filterList != null) {
                List<OrderDetailInfo> newList = Lists.newArrayList();
                List<OrderDetailInfo> filterList = Lists.newArrayList();
                synchronized (OrderAdapter.this) {
                    filterList.addAll(OrderAdapter.this.filterList);
                }
                int size = filterList.size();
                for (int index = 0; index < size; index++) {
                    OrderDetailInfo orderDetailInfo = filterList.get(index);
                    if (orderDetailInfo != null && orderDetailInfo.equals(constraint)) {
                        newList.add(orderDetailInfo);
                    }
                }
                results.values = newList;
                results.count = newList.size();
            } else {
                // With a null or empty constraint the whole filter source is returned.
                synchronized (OrderAdapter.this) {
                    results.values = filterList;
                    results.count = filterList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result is copied into a new list before mList is cleared, so the shown list is
            // rebuilt from that copy rather than from filterList itself.
            List<OrderDetailInfo> list = Lists.newArrayList();
            if (results.values != null) {
                list.addAll((List<OrderDetailInfo>) results.values);
            }
            mList.clear();
            if (list != null) {
                setSuperList(list);
            }
        }
    }
}
