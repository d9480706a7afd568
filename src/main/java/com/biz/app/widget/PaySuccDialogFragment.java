/*
 * Modal payment-success dialog that shows a message passed in arguments, is centred at four fifths
 * of the screen width, and closes itself shortly after being shown. The layout is set in onCreate
 * before initViews looks up the message view.
 */
package com.biz.app.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseDialogFragment;
import com.biz.util.Utils;

public class PaySuccDialogFragment extends BaseDialogFragment {

    public static PaySuccDialogFragment newInstance(String text) {
        PaySuccDialogFragment fragment = new PaySuccDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match the one initViews reads.
        bundle.putString("message", text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before init, or findView cannot find tv_message.
        setContentView(R.layout.dialog_pay_result_layout);
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The user cannot dismiss it; it closes only through delayDismiss.
        setCancelable(false);
        TextView view = findView(R.id.tv_message);
        // getArguments is only set when created through newInstance.
        view.setText(getArguments().getString("message"));
    }

    private void init() {
        initViews();
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Integer division comes first: a 1080 px screen gives 1080/5 = 216, times 4 = 864 px.
        return new ViewGroup.LayoutParams(Utils.getScreenWidth(getActivity())/5*4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void showDialogFragment(FragmentManager fragmentManager) {
        super.showDialogFragment(fragmentManager);
        // Dismissal is scheduled with the value 2 right after showing.
        delayDismiss(2L);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }
}
