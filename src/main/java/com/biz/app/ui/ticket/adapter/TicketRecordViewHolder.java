/*
 * Holds the views of one ticket record row and fills them from a TicjetRecordEntity.
 */
package com.biz.app.ui.ticket.adapter;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.model.entity.TicjetRecordEntity;
import com.biz.base.BaseViewHolder;
import com.biz.util.PriceUtil;

public class TicketRecordViewHolder extends BaseViewHolder {

    public TextView text_order_code;

    public TextView text_ticket_name;

    public TextView text_ticket_amount;

    public TextView text_ticket_status;

    public TextView btn_reapply;

    public TicketRecordViewHolder(View v) {
        super(v);
        // Views are looked up once, when the holder is created, so bindData only sets text on
        // recycled rows.
        text_order_code = findViewById(R.id.text_order_code);
        text_ticket_name = findViewById(R.id.text_ticket_name);
        text_ticket_amount = findViewById(R.id.text_ticket_amount);
        text_ticket_status = findViewById(R.id.text_ticket_status);
        btn_reapply = findViewById(R.id.btn_reapply);
    }

    public void bindData(TicjetRecordEntity entity) {
        text_order_code.setText(entity.orderCode);
        text_ticket_name.setText(entity.couponName);
        // PriceUtil formats the amount, and 元 is appended to the result.
        text_ticket_amount.setText(PriceUtil.format(entity.couponAmount) + "元");
        // The status wording comes from the entity, not from a string resource in this holder.
        text_ticket_status.setText(entity.getStatusText());
    }

    private String getString(@StringRes int id) {
        return itemView.getContext().getString(id);
    }
}
