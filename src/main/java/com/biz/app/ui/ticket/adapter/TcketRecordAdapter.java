/*
 * Lists ticket records, and tapping a row opens the order detail screen for that record's order.
 * Rows are filled by TicketRecordViewHolder.bindData. Clicking the reapply button posts a
 * TicketApplyEvent on the default EventBus for other components to handle.
 */
package com.biz.app.ui.ticket.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.biz.app.R;
import com.biz.app.event.TicketApplyEvent;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.TicjetRecordEntity;
import com.biz.app.ui.home.SearchOrderListFragment;
import com.biz.app.ui.order.detail.OrderDetailFragment;
import com.biz.base.BaseRecyclerViewAdapter;
import com.biz.base.BaseViewHolder;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;

import de.greenrobot.event.EventBus;

public class TcketRecordAdapter extends BaseRecyclerViewAdapter<TicjetRecordEntity> {
    {
        // Creates the backing list up front, so mList.get in onBindViewHolder reads from a list
        // even before any data is set.
        mList = Lists.newArrayList();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TicketRecordViewHolder(inflater(R.layout.item_ticket_layout, parent));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TicketRecordViewHolder h = (TicketRecordViewHolder) holder;

        TicjetRecordEntity entity = mList.get(position);
        h.bindData(entity);

        h.itemView.setOnClickListener(v -> {
            // Only the delivery and order codes are copied into a new OrderDetailInfo, which goes
            // to the detail screen as the KEY_INFO extra.
            OrderDetailInfo info = new OrderDetailInfo();
            info.deliveryCode = entity.deliveryCode;
            info.orderCode = entity.orderCode;

            // Starts the detail screen with SearchOrderListFragment.REQUEST_CODE and both boolean
            // extras set.
            IntentBuilder.Builder()
                    .putExtra("KEY_BOOLEAN", false)
                    .putExtra("KEY_BOOLEAN_OVERLAY", true)
                    .putExtra("KEY_INFO", info)
                    .startParentActivity(getActivity(), OrderDetailFragment.class, SearchOrderListFragment.REQUEST_CODE);
        });

        // The button is hidden on every bind, yet its listener is still attached and posts the
        // record's delivery code and coupon name.
        h.btn_reapply.setVisibility(View.GONE);

        h.btn_reapply.setOnClickListener(v -> {
            EventBus.getDefault().post(new TicketApplyEvent(entity.deliveryCode, entity.couponName));
        });
    }
}
