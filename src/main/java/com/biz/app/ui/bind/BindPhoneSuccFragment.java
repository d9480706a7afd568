/*
 * Shows the signed-in account id and its bound phone number, with a button that opens
 * BindPhoneFragment to change the number. The phone shown comes from the view model's
 * getSpBindPhone rather than from a request on this screen. Any String event delivered to
 * onEventMainThread closes the screen.
 */
package com.biz.app.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.model.UserModel;
import com.biz.util.IntentBuilder;
import com.biz.util.RxUtil;

public class BindPhoneSuccFragment extends BaseOrderInterceptFragment {
    TextView mTvPhone;
    TextView mTvAccount;
    View mBtnOk;
    BindPhoneViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are looked up here, before onViewCreated uses them.
        View view = inflater.inflate(R.layout.fragment_bind_phone_succ, container, false);
        view.setBackgroundResource(R.color.white);
        mBtnOk = view.findViewById(R.id.btn_ok);
        mTvAccount = view.findViewById(R.id.tv_account);
        mTvPhone = view.findViewById(R.id.tv_phone);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setTitle(R.string.text_my_bind_phone_change);
        mToolbar.setTitleTextColor(ContextCompat.getColor(getActivity(),R.color.black));
        mToolbar.setNavigationIcon(R.drawable.ic_back_black);
        mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
        bindUi(RxUtil.click(mBtnOk), view1 -> {
            // Opens the bind screen through IntentBuilder with BindPhoneFragment as the hosted
            // fragment.
            IntentBuilder.Builder().startParentActivity(getActivity(),BindPhoneFragment.class, true);
        });
        // Label text is the resource prefix followed directly by the user id.
        mTvAccount.setText(getString(R.string.text_bind_account) + UserModel.getInstance().getUserId());
        mTvPhone.setText(getString(R.string.text_bind_phone) + (viewModel.getSpBindPhone()));
    }

    /**
     * Named for EventBus's main-thread callback; the content of the String is ignored, so any
     * String event finishes this screen.
     */
    public void onEventMainThread(String event){
        finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here so it exists before onViewCreated reads getSpBindPhone.
        viewModel = new BindPhoneViewModel(context);
        initViewModel(viewModel);
    }
}
