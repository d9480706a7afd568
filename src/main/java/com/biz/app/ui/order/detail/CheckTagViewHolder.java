/*
 * Wraps one row of radio buttons used to choose how an order was signed for. Each change of the
 * checked button is mapped to a FinishOrderInfo sign-type constant and pushed to the consumer
 * passed in. createCheckTagView inflates the row, adds it to the given layout and returns its
 * holder.
 */
package com.biz.app.ui.order.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.model.entity.FinishOrderInfo;
import com.biz.app.widget.flowlayout.TagFlowLayout;
import com.biz.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class CheckTagViewHolder extends BaseViewHolder {

    public TextView title;
    public TagFlowLayout mTagFlowLayout;
    public RadioGroup mRadioGroup;

    public CheckTagViewHolder(View itemView, Consumer<Integer> consumer) {
        super(itemView);
        mRadioGroup = itemView.findViewById(R.id.radio_group);
        title = itemView.findViewById(R.id.title);
        // A checked id that is not one of the four buttons falls back to SIGN_TYPE_ALL.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Integer checkType = FinishOrderInfo.SIGN_TYPE_ALL;
            switch (checkedId){
                case R.id.radio_btn_all:
                    checkType = FinishOrderInfo.SIGN_TYPE_ALL;
                    break;
                case R.id.radio_btn_reject:
                    checkType = FinishOrderInfo.SIGN_TYPE_REFUSE;
                    break;
                case R.id.radio_btn_delay:
                    checkType = FinishOrderInfo.SIGN_TYPE_DELAY;
                    break;
                case R.id.radio_btn_part:
                    checkType = FinishOrderInfo.SIGN_TYPE_PART;
                    break;
            }
            // Observable.just delivers the single value synchronously on the thread that handled
            // the click, so the consumer sees the new type before the listener returns.
            Observable.just(checkType).subscribe(consumer);
        });
    }

    /**
     * The row is added to layout before the holder is built, so the listener is attached to a view
     * that is already on screen.
     */
    public static CheckTagViewHolder createCheckTagView(LinearLayout layout, Consumer<Integer> consumer){
        View v = inflater(R.layout.item_spinner_tag_select, layout);
        layout.addView(v);
        return new CheckTagViewHolder(v, consumer);
    }
}
