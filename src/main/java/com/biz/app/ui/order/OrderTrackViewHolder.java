/*
 * Binds one order into a row of the delivery-route list and reacts to drag gestures. bindData
 * shows the priority badge, the row's 1-based position, the requested time and date, the order
 * code, an overdue note and the address. It highlights the row whose order code matches
 * oldOrderData. Starting and ending a drag swap the row background, and the end of a drag is
 * passed to an optional OnItemClearCallback.
 */
package com.biz.app.ui.order;

import android.graphics.Color;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.widget.AddressUtils;
import com.biz.app.widget.helper.ItemTouchHelperViewHolder;
import com.biz.base.BaseViewHolder;
import com.biz.util.PriceUtil;
import com.biz.util.TimeUtil;

public class OrderTrackViewHolder extends BaseViewHolder implements ItemTouchHelperViewHolder {
    public LinearLayout ll_layout;
    public TextView text_delivery_order;
    public TextView text_order_notice;
    public TextView textTimeHM;
    public TextView textTime;
    public TextView textOrderId;
    public TextView textDeliveryAddress;
    public TextView text_order_type;

    public OrderTrackViewHolder(View itemView) {
        super(itemView);
        ll_layout = findViewById(R.id.ll_layout);
        text_delivery_order = findViewById(R.id.text_delivery_order);
        text_order_notice = findViewById(R.id.text_order_notice);
        text_order_type = findViewById(R.id.text_order_type);
        textTimeHM = findViewById(R.id.text_time_hm);
        textTime = findViewById(R.id.text_time);
        textOrderId = findViewById(R.id.text_order_id);
        textDeliveryAddress = findViewById(R.id.text_delivery_address);
    }

    public void bindData(OrderDetailInfo data, OrderDetailInfo oldOrderData) {
        deliveryPriority(text_order_type, data.deliveryPriority);
        // The number comes from the adapter position at bind time, so after rows move it changes
        // only when the row is rebound.
        text_delivery_order.setText(String.valueOf(getAdapterPosition() + 1));
        // Only textTimeHM is checked, so a layout that has it must also have textTime.
        if (textTimeHM != null) {
            textTimeHM.setText(PriceUtil.formatTimeStyle(TimeUtil.format(data.requestedDeliveryTime, "HH:mm"), " 送达"));
            textTime.setText(TimeUtil.format(data.requestedDeliveryTime, "yyyy-MM-dd"));
        }
        textOrderId.setText(data.orderCode);
        text_order_notice.setText(data.getOverdueText());
        // Matching is by order code. A null or empty code in oldOrderData never highlights a row,
        // and every other row gets the plain background, which resets recycled rows.
        if (oldOrderData != null && !TextUtils.isEmpty(oldOrderData.orderCode) && oldOrderData.orderCode.equals(data.orderCode)) {
            ll_layout.setBackgroundResource(R.drawable.shape_background_round_white_translucence_selected);
        } else {
            ll_layout.setBackgroundResource(R.drawable.shape_background_round_white_translucence);
        }

        textDeliveryAddress.setText(AddressUtils.getAddressString(data.receiverAddress));
    }

    /**
     * 配送优先级 1-立即，2-普通
     */
    private void deliveryPriority(TextView text_order_type, int deliveryPriority) {
        // Any value other than 1, including unknown ones, shows the same normal badge as 2.
        switch (deliveryPriority) {
            case 1:
                text_order_type.setText("立");
                text_order_type.setBackgroundResource(R.drawable.shape_circular_background_red);
                break;
            case 2:
                text_order_type.setText("普");
                text_order_type.setBackgroundResource(R.drawable.shape_circular_background_blue);
                break;
            default:
                text_order_type.setText("普");
                text_order_type.setBackgroundResource(R.drawable.shape_circular_background_blue);
                break;
        }
    }


    private String getString(@StringRes int res) {
        return itemView.getContext().getString(res);
    }

    @Override
    public void onItemSelected() {
        // While dragging, the whole item gets the plain rounded background.
        itemView.setBackgroundResource(R.drawable.shape_background_round_white_translucence);
    }

    @Override
    public void onItemClear() {
        // The callback runs after the drag state is cleared.
        itemView.setBackgroundColor(Color.TRANSPARENT);
        if (clearCallback != null)
            clearCallback.onItemClear();
    }

    /**
     * Optional. When it is null, the end of a drag is not passed on.
     */
    private OnItemClearCallback clearCallback;

    public void setOnItemClearCallback(OnItemClearCallback callback) {
        this.clearCallback = callback;
    }

    public interface OnItemClearCallback {
        void onItemClear();
    }
}
