/*
 * "Mine" page that shows the user's star rating, punctuality, name and depot, and opens order
 * history, ticket records, phone binding, service-phone request, profile and about screens. A
 * BindPhoneViewModel created in onAttach backs it. getUserDetail runs on every resume and fills
 * the header, and getBindPhone loads the bound phone unless one is already known. String events
 * delivered to onEventMainThread update the stored phone and the bind button's label.
 */
package com.biz.app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.UserInfo;
import com.biz.app.ui.bind.BindPhoneFragment;
import com.biz.app.ui.bind.BindPhoneSuccFragment;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.app.ui.home.his.OrderHistoryListFragment;
import com.biz.app.ui.tel.MemberTelFragment;
import com.biz.app.ui.ticket.TicketRecordFragment;
import com.biz.app.widget.ZyRatingBar;
import com.biz.util.IntentBuilder;
import com.biz.util.RxUtil;
import com.biz.widget.Toolbar;

public class MineFragment extends BaseOrderInterceptFragment {

    private Toolbar mToolbar;
    private ZyRatingBar ratingbar_pack;
    private View rl_info;
    private View btnHistory;//历史订单
    private View btnTicketRecord;//提货券记录
    private TextView tv_rate;
    private TextView tv_name;
    private TextView tv_address;
    private View btnTel;
    private View btnAbout;
    private View bindPhone;
    private TextView tvBindPhone;
    private BindPhoneViewModel viewModel;


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Any String event is taken as a phone number and stored on the view model; the label is then
     * recomputed from getSpBindPhone.
     */
    public void onEventMainThread(String event) {
        if (viewModel != null) {
            viewModel.telPhone = event;
        }
        setViewBotton();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The background is set before super.onViewCreated runs.
        view.setBackgroundResource(R.color.color_background);

        super.onViewCreated(view, savedInstanceState);
        mToolbar = findViewById(view, R.id.toolbar);
        ratingbar_pack = findViewById(R.id.ratingbar_pack);
        rl_info = findViewById(R.id.rl_info);
        tv_name = findViewById(R.id.tv_name);
        tv_rate = findViewById(R.id.tv_rate);
        tv_address = findViewById(R.id.tv_address);
        btnHistory = findViewById(R.id.btn_order_history);
        btnTicketRecord = findViewById(R.id.btn_ticket_record);
        bindPhone = findViewById(R.id.btn_bind);
        tvBindPhone = findViewById(R.id.tv_bindPhone);
        btnTel = findViewById(R.id.btn_tel);
        btnAbout = findViewById(R.id.btn_about);

        mToolbar.setNavigationIcon(null);
        mToolbar.setTitle(getString(R.string.text_mine));

        // Shows defaults until details arrive: 5 stars, "0%" punctuality, and the name and depot
        // held by UserModel.
        setUserView(null);

        // getFragmentManager here is the host's child manager, so history is added on top of this
        // page in the host's frame_holder container, not put in its place.
        bindUi(RxUtil.click(btnHistory), o ->
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                        .add(R.id.frame_holder, new OrderHistoryListFragment())
                        .commitNowAllowingStateLoss());

        bindUi(RxUtil.click(btnTicketRecord), o ->
                IntentBuilder.Builder().startParentActivity(getActivity(), TicketRecordFragment.class, true));

        // Opens the success screen when a bound phone is stored, otherwise the bind screen.
        bindUi(RxUtil.click(bindPhone), o -> {//手机认证
            if (!TextUtils.isEmpty(viewModel.getSpBindPhone()))
                IntentBuilder.Builder().startParentActivity(getActivity(), BindPhoneSuccFragment.class, true);
            else
                IntentBuilder.Builder().startParentActivity(getActivity(), BindPhoneFragment.class, true);
        });

        bindUi(RxUtil.click(btnTel), o -> {//申请服务电话
            IntentBuilder.Builder().startParentActivity(getActivity(), MemberTelFragment.class, true);
        });

        bindUi(RxUtil.click(rl_info), o -> {
            // Taps are ignored until user details have loaded.
            if (viewModel.getUserInfo() == null)
                return;
            IntentBuilder.Builder()
                    .putExtra("KEY_INFO", viewModel.getUserInfo())
                    .startParentActivity(getActivity(), UserInfoFragment.class, true);
        });

        bindUi(RxUtil.click(btnAbout), o -> {
            IntentBuilder.Builder().startParentActivity(getActivity(), AboutFragment.class, true);
        });

        setViewBotton();
        getBindPhone();
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserDetail();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    //获取绑定手机号码
    public void getBindPhone() {
        setViewBotton();
        // Skips the request when a phone number is already known, so no progress is shown in that
        // case.
        if (viewModel != null && !TextUtils.isEmpty(viewModel.getTelPhone()))
            return;
        // Progress is shown before the request and hidden in both the success and the error
        // callback.
        setProgressVisible(true);
        viewModel.getBindPhone(
                userInfo -> {//获取绑定手机号码成功
                    setProgressVisible(false);
                    setViewBotton();
                }, e -> setProgressVisible(false));
    }

    //获取用户信息
    public void getUserDetail() {
        // Called on every resume; progress is hidden on completion but not shown here.
        viewModel.getUserDetail(
                userInfo -> {//获取用户信息成功
                    setProgressVisible(false);
                    setUserView(userInfo);
                }, e -> setProgressVisible(false));
    }

    public void setUserView(UserInfo userInfo) {
        // Each field falls back on its own; for example, details with an empty name but a depot
        // name show UserModel's name together with that depot.
        ratingbar_pack.setStar(userInfo != null ? userInfo.starLevel : 5);
        String rate = getString(R.string.text_rate);
        // Appends the punctuality value to the rate label, or "0%" when there are no details.
        tv_rate.setText(rate + (userInfo != null ? userInfo.getPunctuality() : "0%"));
        tv_name.setText(userInfo != null && !TextUtils.isEmpty(userInfo.name)
                ? userInfo.name : UserModel.getInstance().getName());
        tv_address.setText(userInfo != null && !TextUtils.isEmpty(userInfo.depotName)
                ? userInfo.depotName : UserModel.getInstance().getDepotName());
    }

    //设置按钮显示
    private void setViewBotton() {
        String bindPhone = viewModel.getSpBindPhone();
        // An empty stored phone selects the "bind" text; otherwise the "change" text is used.
        tvBindPhone.setText(getString(TextUtils.isEmpty(bindPhone) ? R.string.title_bind_phone : R.string.text_my_bind_phone_change));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built in onAttach, so the view model exists before onViewCreated and onResume use it.
        viewModel = new BindPhoneViewModel(context);
        initViewModel(viewModel);
    }
}
