/*
 * Binds an order into a list row whose layout may lack some views, so each block checks a marker
 * view to decide which fields exist. bindData fills the text and icons. changeItemViewBgColor
 * colours the row by status and by how close the requested delivery time is, while
 * setDeliveryStatus forces the plain grey look. Starting and ending a drag change the row
 * background, and the end is passed to an optional OnItemClearCallback. The private helpers map
 * priority and status codes to drawables.
 */
package com.biz.app.ui.order;

import android.graphics.Color;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.widget.AddressUtils;
import com.biz.app.widget.helper.ItemTouchHelperViewHolder;
import com.biz.base.BaseViewHolder;
import com.biz.util.TimeUtil;

public class OrderViewHolder extends BaseViewHolder implements ItemTouchHelperViewHolder {
    public TextView text_delivery_order;
    public View ll_delivery_order;
    public TextView text_order_notice;
    public View rl_bg_color;
    public TextView text_order_type, textTimeHM, textTime, textOrderId, textDeliveryNumber, textCustomName;
    public TextView textDeliveryAddress;
    public LinearLayout layoutAddress;
    public TextView textCount;
    public ImageView mImageViewStatus;
    public TextView textDeliveryTime;
    public TextView textCheckedTime;
    public TextView tvDel, btnApply;

    public OrderViewHolder(View itemView) {
        super(itemView);
        text_delivery_order = findViewById(R.id.text_delivery_order);
        ll_delivery_order = findViewById(R.id.ll_delivery_order);
        text_order_notice = findViewById(R.id.text_order_notice);
        rl_bg_color = findViewById(R.id.rl_bg_color);
        text_order_type = findViewById(R.id.text_order_type);
        textTimeHM = findViewById(R.id.text_time_hm);
        textTime = findViewById(R.id.text_time);
        textOrderId = findViewById(R.id.text_order_id);
        textDeliveryNumber = findViewById(R.id.text_delivery_number);
        textCustomName = findViewById(R.id.text_custom_name);
        layoutAddress = findViewById(R.id.layout_address);
        textDeliveryAddress = findViewById(R.id.text_delivery_address);
        textCount = findViewById(R.id.text_count);
        mImageViewStatus = findViewById(R.id.iv_status);
        textDeliveryTime = findViewById(R.id.text_delivery_time);
        textCheckedTime = findViewById(R.id.text_checked_time);
        tvDel = findViewById(R.id.tv_del);
        btnApply = findViewById(R.id.btn_apply);
    }

    public void bindData(OrderDetailInfo data) {
        // A layout with textTimeHM also carries mImageViewStatus, textCount and textTime, and its
        // icon shows the delivery status.
        if ((textTimeHM != null)) {
            textTimeHM.setText(TimeUtil.format(data.requestedDeliveryTime, "HH:mm"));
            mImageViewStatus.setImageResource(deliveryStatus(data.deliveryStatus));
            //数量
            textCount.setText("" + data.totalQuantity);
            textTime.setText(TimeUtil.format(data.requestedDeliveryTime, "yyyy-MM-dd"));
        }

        // A layout with textCheckedTime shows the priority icon plus the requested and signed
        // dates. If both marker views exist, this icon replaces the status icon set above.
        if (textCheckedTime != null) {
            mImageViewStatus.setImageResource(deliveryPriority(data.deliveryPriority));
            textDeliveryTime.setText(TimeUtil.format(data.requestedDeliveryTime, "yyyy-MM-dd"));
            textCheckedTime.setText(TimeUtil.format(data.signingTime, "yyyy-MM-dd"));
        }

        // The receiver name goes through UserModel.replaceNumber before display.
        textCustomName.setText(UserModel.replaceNumber(data.receiverName));
        textOrderId.setText(data.orderCode);
        textDeliveryNumber.setText(data.deliveryCode);
        textDeliveryAddress.setText(AddressUtils.getAddressString(data.receiverAddress));
        if (text_order_type != null) {
            // The badge is hidden for statuses up to and including STATUS_WAIT_ACCEPT. Its label
            // is the "now" text only for priority 1 and the normal text for every other value.
            text_order_type.setVisibility(data.deliveryStatus <= OrderDetailInfo.STATUS_WAIT_ACCEPT ? View.GONE : View.VISIBLE);
            text_order_type.setText(getString(data.deliveryPriority == 1 ? R.string.tab_now : R.string.tab_normal));
        }
    }

    /**
     * data is not read. The ordinal is hidden if present and the row turns grey whatever the
     * order's state.
     */
    public void setDeliveryStatus(OrderDetailInfo data) {
        if (ll_delivery_order != null) {
            ll_delivery_order.setVisibility(View.GONE);
        }

        if (rl_bg_color != null) {
            rl_bg_color.setBackgroundResource(R.drawable.shape_edit_gray_background);
        }
    }

    public void changeItemViewBgColor(OrderDetailInfo data) {
        if (ll_delivery_order != null) {
            ll_delivery_order.setVisibility(data.deliveryStatus <= OrderDetailInfo.STATUS_WAIT_ACCEPT ? View.GONE : View.VISIBLE);
        }
        // Orders at or below STATUS_WAIT_ACCEPT stop here with a grey row, leaving the notice text
        // and type colour untouched.
        if (data.deliveryStatus <= OrderDetailInfo.STATUS_WAIT_ACCEPT) {
            rl_bg_color.setBackgroundResource(R.drawable.shape_edit_gray_background);
            return;
        }
        // Example: a requested time of 10:04 at 10:00 gives 240000 ms, which is within the 300000
        // ms window, so the warning shows. At exactly the requested time the difference is 0, and
        // the warning shows too.
        final long nowTime = System.currentTimeMillis();
        final long time = data.requestedDeliveryTime;
        long timeDifference = time - nowTime;
        if (nowTime > time) { // 已超时
            text_order_notice.setText(getString(R.string.text_notice_order_expected));
            text_order_notice.setTextColor(ContextCompat.getColor(text_order_notice.getContext(), R.color.base_color));
            rl_bg_color.setBackgroundResource(R.drawable.shape_edit_gray_background_red);
        } else if (timeDifference <= 5 * 60 * 1000) { // 5分钟
            text_order_notice.setText(getString(R.string.text_notice_order_will_expect));
            rl_bg_color.setBackgroundResource(R.drawable.shape_edit_gray_background_yellow);
            text_order_notice.setTextColor(ContextCompat.getColor(text_order_notice.getContext(), R.color.color_ff8933));
        } else {
            // Clearing the text resets a reused row that previously showed a warning. The notice
            // colour is left as it was.
            text_order_notice.setText("");
            rl_bg_color.setBackgroundResource(R.drawable.shape_edit_gray_background);
        }
        // 配送优先级 1-立即
        final int orderType = data.deliveryPriority;
        // Priority 1 gets base_color and every other value gets color_ff8933.
        text_order_type.setTextColor(orderType == 1 ?
                ContextCompat.getColor(text_order_type.getContext(), R.color.base_color) :
                ContextCompat.getColor(text_order_type.getContext(), R.color.color_ff8933));

    }

    private String getString(@StringRes int res) {
        return itemView.getContext().getString(res);
    }

    @Override
    public void onItemSelected() {
        // While dragging, the item gets a flat grey background. onItemClear restores it to
        // transparent.
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_e5e5e5));
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
        if (clearCallback != null)
            clearCallback.onItemClear();
    }

    private OnItemClearCallback clearCallback;

    public void setOnItemClearCallback(OnItemClearCallback callback) {
        this.clearCallback = callback;
    }

    public interface OnItemClearCallback {
        void onItemClear();
    }

    /*
     *   配送优先级 1-立即，2-普通
     * */
    private int deliveryPriority(int deliveryPriority) {
        // Any value other than 1, including unknown ones, gets the same normal-delivery icon as 2.
        switch (deliveryPriority) {
            case 1:
                return R.drawable.vector_text_delivery_now;
            case 2:
                return R.drawable.vector_text_normal_delivery;
            default:
                return R.drawable.vector_text_normal_delivery;
        }
    }

    /*
     *   配送状态对应的图标
     * */
    private int deliveryStatus(int deliveryStatus) {
        // Any status not listed falls through to the vector_text_stay_order icon.
        switch (deliveryStatus) {
            case OrderDetailInfo.STATUS_WAIT_DISTRIBUTION:
                return R.drawable.vector_text_to_start;
            case OrderDetailInfo.STATUS_PROGRESS_DISTRIBUTION:
                return R.drawable.vector_text_delivering;
            case OrderDetailInfo.STATUS_ARRIVE:
                return R.drawable.vector_text_already_arrive;
            case OrderDetailInfo.STATUS_CONFIRM_ARRIVE:
                return R.drawable.vector_text_already_completed;
            default:
                return R.drawable.vector_text_stay_order;
        }
    }

}
