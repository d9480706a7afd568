/*
 * Modal payment-wait dialog, centred at four fifths of the screen width, with no message and no
 * automatic dismissal; its caller must close it.
 */
package com.biz.app.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;

import com.biz.app.R;
import com.biz.app.base.BaseDialogFragment;
import com.biz.util.Utils;

public class PayWaitDialogFragment extends BaseDialogFragment {

    public static PayWaitDialogFragment newInstance() {
        return new PayWaitDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs initViews.
        setContentView(R.layout.dialog_pay_wait_layout_);
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Back presses and outside touches do not close it.
        setCancelable(false);
    }

    private void init() {
        initViews();
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // As with the success dialog, 1080 px gives 1080/5*4 = 864 px.
        return new ViewGroup.LayoutParams(Utils.getScreenWidth(getActivity())/5*4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }
}
