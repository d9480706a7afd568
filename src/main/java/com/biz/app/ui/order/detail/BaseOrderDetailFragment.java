/*
 * Builds the order detail screen and fills in the receiver's name, phone and address rows, with
 * actions to call, text or open the address. onCreateView inflates an outer layout with a price
 * line and a bottom button, nests the detail layout inside it, and reads two intent flags. The
 * history flag decides whether the bottom button bar or the star button is shown. setCustomInfo
 * writes rows into layout2, so it must run after onCreateView. The phone row's call button
 * requests a call number through the view model created in onAttach, then shows it in a tips
 * dialog. error() handles failures, including two reason codes: one opens the phone-binding screen
 * and the other triggers a subclass hook after repeated failures.
 */
package com.biz.app.ui.order.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.event.FinishOrderDetailEvent;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.bind.BindPhoneFragment;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.app.ui.guide.SetAddressActivity;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.util.DialogUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.PriceUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;

public class BaseOrderDetailFragment extends BaseOrderInterceptFragment {

    /**
     * Both flags are read from the activity intent in onCreateView and stay false until then:
     * "KEY_BOOLEAN" sets isHisOrder and "KEY_BOOLEAN_OVERLAY" sets isMyOrderList.
     */
    protected boolean isHisOrder = false, isMyOrderList = false;
    View          btn_look_star;
    TextView      btn;
    TextView      textPrice;
    LinearLayout  btnLayout;
    LinearLayout  layout1, layout2, layout3;

    /**
     * Created in onAttach, so it already exists when onCreateView runs and when the phone button
     * is clicked.
     */
    private OrderDetailViewModel  viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = new OrderDetailViewModel(context);
        initViewModel(viewModel);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The outer layout holds the price text and the action button; the detail layout is
        // inflated into its container with id layout and attached there by the two-argument
        // inflate.
        View v = inflater.inflate(R.layout.frame_layout_with_button, container, false);
        LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_detail_layout,
                getView(v, R.id.layout));

        layout1 = findViewById(v, R.id.layout1);
        layout2 = findViewById(v, R.id.layout2);
        layout3 = findViewById(v, R.id.layout3);
        textPrice = findViewById(v, R.id.text_price);
        btn = findViewById(v, R.id.btn);
        btnLayout = findViewById(v, R.id.layout_btn);
        btn_look_star = findViewById(v, R.id.btn_look_star);

        btn.setText(R.string.btn_take_order);

        isHisOrder = getActivity().getIntent().getBooleanExtra("KEY_BOOLEAN", false);
        isMyOrderList = getActivity().getIntent().getBooleanExtra("KEY_BOOLEAN_OVERLAY", false);
        // These are only the starting states; setCustomInfo later hides the star button again when
        // the history order has no tags and no star level.
        btn_look_star.setVisibility(isHisOrder ? View.VISIBLE : View.GONE);
        btnLayout.setVisibility(isHisOrder ? View.GONE : View.VISIBLE);

        return v;
    }

    protected TwoVerticalViewHolder addressViewHolder;
    TwoHorizontalViewHolder phoneViewHolder;

    /**
     * If info is null the method returns and leaves every view unchanged. For a history order the
     * star button shows only when there are star tags or starLevel > 0; starLevel 0 with an empty
     * tag list hides it.
     */
    protected void setCustomInfo(OrderDetailInfo info, boolean addressClickable) {
        if (info == null)
            return;
        if (isHisOrder && info != null
                && ((info.starTags != null && info.starTags.size() > 0) || info.starLevel > 0))
            btn_look_star.setVisibility(View.VISIBLE);
        else
            btn_look_star.setVisibility(View.GONE);

        // Supplies the bound phone number stored on the device; the call button's click handler
        // captures it and reads it on each click.
        BindPhoneViewModel bindViewModel = new BindPhoneViewModel(getActivity());
        TwoHorizontalViewHolder.createView(layout2, R.string.text_received, UserModel.replaceNumber(info.receiverName));

        // Only orders that are not history orders get the phone row with its call and message
        // buttons.
        if (!isHisOrder) {
            phoneViewHolder = TwoHorizontalViewHolder.createImageView(layout2, R.string.text_phone
                    , Utils.getPrivateMobilePhone(info.receiverMobile));
            phoneViewHolder.text.setTextColor(getColor(R.color.color_33c8ff));
            getView(phoneViewHolder.itemView, R.id.btn_phone).setOnClickListener(
                    v -> {
                        // If the stored bound phone equals the receiver's own mobile, a notice
                        // dialog is shown and no request is made.
                        String phone = bindViewModel.getSpBindPhone();
                        if (info != null && !TextUtils.isEmpty(phone) && phone.equals(info.receiverMobile)) {
                            DialogUtil.createDialogView(getBaseActivity(), getString(R.string.text_phone_same)
                                    , (dialog, which) -> dialog.dismiss(), R.string.btn_ok,
                                    false);
                            return;
                        }
                        // The progress indicator stays up until the callback arrives; on failure
                        // error() hides it instead.
                        setProgressVisible(true);
                        viewModel.call(info.orderCode, res -> {
                            setProgressVisible(false);
                            if (res != null) {
                                // The returned bind number is saved only when no number was stored
                                // yet, so an existing stored value is never replaced here.
                                if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(res.getUserBindTel()))
                                    bindViewModel.setSpBindPhone(res.getUserBindTel());
                                String phoneTrumpet = res.getPhoneTrumpet();
                                String text;
                                // When the response has no call number but flag is true, the
                                // receiver's mobile is used instead. flag also chooses which
                                // message string is formatted with the bind number.
                                if (TextUtils.isEmpty(phoneTrumpet) && res.flag) {
                                    phoneTrumpet = info.receiverMobile;
                                }
                                // The dial button calls the number the title shows.
                                final String dialNumber = phoneTrumpet;
                                text = getString(res.flag ? R.string.text_please_call_mobile : R.string.text_please_call_use_bind_mobile
                                        , res.getUserBindTel());
                                // The right button dials dialNumber and the left button does
                                // nothing. Clicking the message text opens the phone-binding
                                // screen.
                                TipsDialogFragment.newInstance(phoneTrumpet + " "
                                        , text
                                        , getString(R.string.btn_call), true).setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
                                    @Override
                                    public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {

                                    }

                                    @Override
                                    public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
                                        IntentBuilder.Builder(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber))
                                                .setFlag(Intent.FLAG_ACTIVITY_NEW_TASK).startActivity(getActivity());
                                    }
                                }).setOnItemMsgClickLisnner((view, content) -> IntentBuilder.Builder()
                                        .startParentActivity(getActivity(), BindPhoneFragment.class, true)).showDialogFragment(getChildFragmentManager());
                            }
                        });
                    }
            );

            // The message button opens an SMS to the receiver's full mobile number, while the row
            // itself shows the masked form.
            getView(phoneViewHolder.itemView, R.id.btn_msg).setOnClickListener(v ->
                    IntentBuilder.Builder(Intent.ACTION_SENDTO, Uri.parse("smsto:" + info.receiverMobile))
                            .setFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .startActivity(getActivity()));
        }

        // The row shows the distance from the order's coordinates to the user's stored location.
        addressViewHolder = TwoVerticalViewHolder.createView(layout2, R.string.text_address, info.receiverAddress,
                Utils.getDistance2(info.latitude, info.longitude, UserModel.getInstance().getUserLat(),
                        UserModel.getInstance().getUserLon()), info.receiverAddress);
        addressViewHolder.textAddress.setTextColor(getColor(R.color.color_0bb4f2));

        // Only when addressClickable is true does a tap open SetAddressActivity, passing the
        // order's latitude, longitude and address.
        if (addressClickable) {
            addressViewHolder.itemView.setOnClickListener(v -> {
                if (info != null) {
                    IntentBuilder.Builder().setClass(getActivity(), SetAddressActivity.class)
                            .putExtra("Lat", info.latitude)
                            .putExtra("Long", info.longitude)
                            .putExtra("Address", info.receiverAddress)
                            .startActivity();
                }
            });
        }
    }

    /**
     * With this overload the address row does not respond to taps.
     */
    protected void setCustomInfo(OrderDetailInfo info) {
        setCustomInfo(info, false);
    }
    //设置订单金额
    public void setTextPrice(long orderAmount){
        // Needs onCreateView to have run, because textPrice is set there; the amount is formatted
        // with PriceUtil.formatRMB.
        textPrice.setText(getString(R.string.text_price) + "：" + PriceUtil.formatRMB(orderAmount));
    }

    /**
     * Counts 3036 errors over the fragment's lifetime. Other errors do not reset it; it goes back
     * to zero only when it reaches 3.
     */
    private int phoneTrumpetFailureCount = 0;

    /**
     * Always shows the message as a toast and hides the progress indicator. Reason 1042 opens the
     * phone-binding screen. Reason 3036 bumps the counter: on the third one (counts 1, 2, 3) the
     * counter resets to 0 and getPhoneTrumpetFailure is called.
     */
    @Override
    public void error(int reason, String message) {
        ToastUtils.showShort(getActivity(), message);
        setProgressVisible(false);
        if (reason == 1042) {
            IntentBuilder.Builder().setFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .startParentActivity(getActivity(), BindPhoneFragment.class, true);
        } else if (reason == 3036) {
            phoneTrumpetFailureCount++;
            if (phoneTrumpetFailureCount == 3) {
                phoneTrumpetFailureCount = 0;
                getPhoneTrumpetFailure();
            }
        }
    }

    /**
     * Empty hook that subclasses can override; error() calls it after every third 3036 failure.
     */
    public void getPhoneTrumpetFailure() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Any non-null FinishOrderDetailEvent closes this screen.
     */
    public void onEventMainThread(FinishOrderDetailEvent event) {
        if (event != null)
            finish();
    }

}
