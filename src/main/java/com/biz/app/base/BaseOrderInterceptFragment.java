package com.biz.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.base.BaseLazyFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base of the order screens. It registers the fragment with EventBus from onCreate to onDestroy,
 * so the subclasses' onEventMainThread handlers also run while the screen is in the background,
 * and shows the dialog for an intercepted delivery, whose answer goes to operationDelivery or
 * operationHaveKnown.
 */
public class BaseOrderInterceptFragment extends BaseLazyFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // A subclass without any onEvent method has nothing to receive.
            }
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void lazyLoad() {
    }

    /**
     * For a delivery that can still be intercepted (status 1) the rider confirms the interception
     * (operationDelivery with false) or declines it with the left button or the close button
     * (operationDelivery with true). Any other status is only a notice, and its button calls
     * operationHaveKnown.
     */
    protected void showInterceptTipsCloseBtn(final DeliveryInterceptEntiy entiy) {
        if (entiy == null || !isAdded()) {
            return;
        }
        TipsDialogFragment dialog;
        if (entiy.isIntercept()) {
            dialog = TipsDialogFragment.newCloseBtnInstance("提示",
                    "订单" + entiy.orderCode + ",用户已申请取消,是否拦截?", "确认拦截", false)
                    .setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
                        @Override
                        public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {
                            operationDelivery(entiy, true);
                        }

                        @Override
                        public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
                            operationDelivery(entiy, false);
                        }
                    });
        } else {
            String state;
            if (entiy.interceptStatus == DeliveryInterceptEntiy.DELIVERY_INTERCEPT_SUCCESS) {
                state = "已拦截成功。";
            } else if (entiy.interceptStatus == DeliveryInterceptEntiy.DELIVERY_INTERCEPT_FALSE) {
                state = "拦截失败,请继续配送。";
            } else {
                state = "未被拦截。";
            }
            dialog = TipsDialogFragment.newCloseBtnInstance("提示", "订单" + entiy.orderCode + state, "我已知晓", true)
                    .setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
                        @Override
                        public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {
                            operationHaveKnown(entiy);
                        }

                        @Override
                        public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
                            operationHaveKnown(entiy);
                        }
                    });
        }
        dialog.showDialogFragment(getChildFragmentManager());
    }

    /**
     * Sends the rider's answer for an intercepted delivery; true declines the interception, false
     * confirms it. Nothing in the base.
     */
    protected void operationDelivery(DeliveryInterceptEntiy entiy, boolean flag) {
    }

    /**
     * The rider has read an intercept notice. Nothing in the base.
     */
    protected void operationHaveKnown(DeliveryInterceptEntiy entiy) {
    }
}
