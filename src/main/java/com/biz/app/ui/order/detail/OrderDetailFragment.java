/*
 * Shows one delivery order's details and drives a single action button whose job depends on the
 * order's status. onAttach builds the view model, which starts with the order passed in the
 * intent; onViewCreated then calls request, which clears the three sections, fetches fresh details
 * and rebuilds them through initView. initView sets the button's label and click action from
 * deliveryStatus: take the order, cancel it, or open the confirm and check screens, whose results
 * come back in onActivityResult. Taking and cancelling first need a successful location query
 * through the shared queryLoc field, which is created lazily and released in onPause and
 * onDestroyView. EventBus events either close the screen behind a dialog when this order is
 * cancelled or reload the details.
 */
package com.biz.app.ui.order.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.event.UpdateMainOrderEvent;
import com.biz.app.event.UpdateOrderDetailEvent;
import com.biz.app.map.QueryLocUtil;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.ProductInfo;
import com.biz.app.ui.home.UserStarFragment;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.base.RestErrorInfo;
import com.biz.util.DialogUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.TimeUtil;
import com.biz.util.Utils;

import de.greenrobot.event.EventBus;

public class OrderDetailFragment extends BaseOrderDetailFragment {
    /**
     * Request codes for the arrival-confirm screen and the check screen; onActivityResult uses
     * them to open the check screen after the first and to finish after the second.
     */
    public static final int REQUEST_CODE_ARRIVED = 10001;
    public static final int REQUEST_CODE_CONFIRM_ARRIVED = 10002;

    private OrderDetailViewModel viewModel;
    /**
     * Location helper shared by every location query here; it is created on first use and set back
     * to null in onPause, so the next use after a pause builds a new one.
     */
    private QueryLocUtil queryLoc;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model reads KEY_INFO from the hosting activity's intent, so an order is known
        // before the network detail arrives.
        viewModel = new OrderDetailViewModel(context);
        initViewModel(viewModel);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title call is wrapped so that any exception here is only logged and view setup
        // continues.
        try {
            mToolbar.setTitle(R.string.title_order_detail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Appends a 64dp blank Space to the end of the LinearLayout that holds layout1, padding
        // the end of that container.
        LinearLayout parentView = (LinearLayout) layout1.getParent();
        Space space = new Space(getContext());
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(64)));
        parentView.addView(space);
        request();

        // Opens the star screen with the view model's current detail, which is the fetched one
        // once a request has succeeded and the intent's one before that.
        bindUi(RxUtil.click(btn_look_star), o ->
                IntentBuilder.Builder()
                        .putExtra("KEY_INFO", viewModel.getDetailInfo())
                        .startParentActivity(getActivity(), UserStarFragment.class, true));
    }

    /**
     * Clears all three sections and hides the button before loading, so no stale action is shown
     * during the fetch. On success the view is rebuilt from the response. On failure in the
     * my-order-list case it is rebuilt from the last known detail, and any server message is shown
     * in a tips dialog whose right button closes the screen unless isMyOrderList is set.
     */
    private void request() {
        layout1.removeAllViews();
        layout2.removeAllViews();
        layout3.removeAllViews();
        btn.setVisibility(View.GONE);
        setProgressVisible(true);
        viewModel.request(info -> {
            initView(info);
            setProgressVisible(false);
        }, throwable -> {
            setProgressVisible(false);
            if (isMyOrderList) {
                initView(viewModel.getDetailInfo());
            }
            RestErrorInfo info = viewModel.getError(throwable);
            if (info != null && !TextUtils.isEmpty(info.message)) {
                TipsDialogFragment.newInstance(info.message, true)
                        .setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
                            @Override
                            public void onLeftClick(View view, TipsDialogFragment.TipsContent tipsContent) {

                            }

                            @Override
                            public void onRightClick(View view, TipsDialogFragment.TipsContent tipsContent) {
                                if (!isMyOrderList){
                                    finish();
                                }
                            }
                        })
                        .showDialogFragment(getChildFragmentManager());

            }
        });
    }

    /**
     * Takes the order only after a location query succeeds. The activity result is set to OK
     * before the attempt, so it is OK whether or not acceptance works. On success updateOrderInfo
     * advances the local status; for an intercepted delivery the intercept status of this delivery
     * code is queried and the first returned entry is shown.
     */
    private void takeOrder() {
        setProgressVisible(true);
        getActivity().setResult(Activity.RESULT_OK);
        if (queryLoc == null) {
            queryLoc = new QueryLocUtil(getContext());
        }
        queryLoc.queryLoc(located -> {
            if (located) {
                viewModel.accept(accepted -> {
                            setProgressVisible(false);
                            if (accepted) {
                                updateOrderInfo();
                            }
                        },
                        entiy -> viewModel.queryInterceptStatus(Lists.newArrayList(viewModel.getDeliveryCode()), (lists) -> {
                            if (lists != null && lists.size() > 0) {
                                showInterceptTipsCloseBtn(lists.get(0));
                            }
                        }));
            } else {
                error(getString(R.string.text_error_query_loc));
            }
        });
    }

    /**
     * Reminder dialog for orders with valuable items; its btn_i_know button goes on to takeOrder.
     */
    private void takeOrderAlert() {
        DialogUtil.createDialogView(baseActivity, "接单提醒", "由于当前订单涉及贵重商品，签收时客户需提供下单用户身份证进行验证,出发前请提醒客户准备好相关证件", (di, which) -> takeOrder(), R.string.btn_i_know);
    }

    /**
     * Rebuilds the sections from info: header rows in layout1, customer info through setCustomInfo
     * with a clickable address, and in layout3 two heading rows, one row per product and a
     * trailing Space. The button is then shown and bound by deliveryStatus; CONFIRM_ARRIVE and any
     * other status hide it again.
     */
    private void initView(OrderDetailInfo info) {
        layout1.removeAllViews();
        layout2.removeAllViews();
        layout3.removeAllViews();
        TwoHorizontalViewHolder.createView(layout1, R.string.text_order_id, info.orderCode);
        TwoHorizontalViewHolder.createView(layout1, R.string.text_delivery_number, info.deliveryCode);
        TwoHorizontalViewHolder.createView(layout1, R.string.text_order_vip, info.account);
        TwoHorizontalViewHolder.createView(layout1, R.string.text_order_delivery_time, TimeUtil.format(info.requestedDeliveryTime, "yyyy-MM-dd HH:mm"));
        setCustomInfo(info, true);
        ThreeHorizontalViewHolder.createItemViews(layout3, info.totalQuantity);

        // With null orderItems no product rows or trailing Space are added, leaving only the
        // heading rows.
        if ((info.orderItems != null)) {
            for (ProductInfo item : info.orderItems) {
                ThreeHorizontalViewHolder.createView(layout3, item.productCode, item.productName, item.quantity + "");
            }
            layout3.addView(new Space(getContext()));
        }
        setTextPrice(info.getOrderAmount());

        btn.setVisibility(View.VISIBLE);
        if (info.deliveryStatus == OrderDetailInfo.STATUS_WAIT_ACCEPT) {
            btn.setText(R.string.btn_take_order);
            bindUi(RxUtil.click(btn), o -> {
                // Orders with valuable items go through the reminder dialog first; others are
                // taken at once.
                if (info.hasValuable()) {
                    takeOrderAlert();
                } else takeOrder();

            });
        } else if (info.deliveryStatus == OrderDetailInfo.STATUS_WAIT_DISTRIBUTION) {
            btn.setText(R.string.btn_cancel_order);
            bindUi(RxUtil.click(btn), o -> {
                setProgressVisible(true);
                getActivity().setResult(Activity.RESULT_OK);
                if (queryLoc == null) {
                    queryLoc = new QueryLocUtil(getContext());
                }
                queryLoc.queryLoc(located ->{
                    if(located){
                        // After a cancel made with a known location succeeds, the detail is
                        // reloaded from the server and UpdateMainOrderEvent is posted.
                        viewModel.cancel(s -> {
                            request();
                            EventBus.getDefault().post(new UpdateMainOrderEvent());
                        });
                    }else {
                        error(getString(R.string.text_error_query_loc));
                    }
                });
            });
        } else if (info.deliveryStatus == OrderDetailInfo.STATUS_PROGRESS_DISTRIBUTION) {
            // During distribution the button opens OrderConfirmFragment for a result under
            // REQUEST_CODE_ARRIVED.
            btn.setText(R.string.btn_arrived);
            bindUi(RxUtil.click(btn),
                    o -> IntentBuilder.Builder()
                            .putExtra("KEY_ID", info.deliveryCode)
                            .putExtra("KEY_INFO",info)
                            .startParentActivity(this, OrderConfirmFragment.class, REQUEST_CODE_ARRIVED));
        } else if (info.deliveryStatus == OrderDetailInfo.STATUS_ARRIVE) {
            // After arrival the button opens OrderCheckFragment for a result under
            // REQUEST_CODE_CONFIRM_ARRIVED.
            btn.setText(R.string.text_check);
            bindUi(RxUtil.click(btn),
                    o -> IntentBuilder.Builder()
                            .putExtra("KEY_ID", info.deliveryCode)
                            .putExtra("KEY_INFO",info)
                            .startParentActivity(this, OrderCheckFragment.class, REQUEST_CODE_CONFIRM_ARRIVED));
        } else if (info.deliveryStatus == OrderDetailInfo.STATUS_CONFIRM_ARRIVE) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.GONE);
        }

    }

    /**
     * After a successful take, the local status is set to WAIT_DISTRIBUTION and the view is
     * rebuilt without a reload, so the button becomes the cancel action. Nothing happens for an
     * empty delivery code, which is what getDeliveryCode returns when no detail is held.
     */
    private void updateOrderInfo() {
        if (!TextUtils.isEmpty(viewModel.getDeliveryCode())) {
            viewModel.getDetailInfo().deliveryStatus = OrderDetailInfo.STATUS_WAIT_DISTRIBUTION;
            initView(viewModel.getDetailInfo());
            EventBus.getDefault().post(new UpdateMainOrderEvent());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the two screens opened here are handled. Example:
        // REQUEST_CODE_ARRIVED with OK opens the check screen under REQUEST_CODE_CONFIRM_ARRIVED
        // and then reloads through request; a later REQUEST_CODE_CONFIRM_ARRIVED with OK finishes
        // this screen without reloading.
        if (requestCode == REQUEST_CODE_ARRIVED || requestCode == REQUEST_CODE_CONFIRM_ARRIVED) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes the OK result on to whatever started this screen.
                getActivity().setResult(Activity.RESULT_OK);

                if (requestCode == REQUEST_CODE_ARRIVED) {
                    IntentBuilder.Builder()
                            .putExtra("KEY_ID", viewModel.getDeliveryCode())
                            .putExtra("KEY_INFO",viewModel.getDetailInfo())
                            .startParentActivity(this, OrderCheckFragment.class, REQUEST_CODE_CONFIRM_ARRIVED);
                }

                if (requestCode == REQUEST_CODE_CONFIRM_ARRIVED) {
                    finish();
                    return;
                }

                request();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing and nulling the helper here means every location use after resume creates a
        // fresh one.
        if (queryLoc != null) {
            queryLoc.onDestroyView();
            queryLoc = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Only a helper created since the last pause can still be held here; it is released but
        // the field is not cleared.
        if (queryLoc != null) {
            queryLoc.onDestroyView();
        }
        super.onDestroyView();
    }

    /**
     * After the base class fills in the customer info, a location query sets the address row's
     * distance from the order's coordinates and the user position held by UserModel. The distance
     * is written only when the query succeeds and addressViewHolder exists.
     */
    @Override
    protected void setCustomInfo(final OrderDetailInfo info, boolean addressClickable) {
        super.setCustomInfo(info, addressClickable);
        if (queryLoc == null) {
            queryLoc = new QueryLocUtil(getContext());
        }
        queryLoc.queryLoc((boolean success) -> {
            if (success && addressViewHolder != null)
                addressViewHolder.textDistance.setText(Utils.getDistance2(info.latitude, info.longitude, UserModel.getInstance().getUserLat(), UserModel.getInstance().getUserLon()));
        });
    }


    /**
     * Reacts only to a cancel event whose deliveryId matches this order's delivery code. It shows
     * a full-screen dialog on a half-transparent background naming the order code, and any
     * dismissal of that dialog finishes the screen.
     */
    public void onEventMainThread(CancelOrderEvent event) {
        if (event != null && !TextUtils.isEmpty(event.deliveryId) && event.deliveryId.equals(viewModel.getDeliveryCode())) {
            final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            final Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.color_transparent_half);
            View view = View.inflate(getContext(), R.layout.dialog_order_cancel_layout, null);
            TextView contentText = view.findViewById(R.id.content);
            Button button = view.findViewById(R.id.button);
            // The message goes through Html.fromHtml, so markup in text_order_already_cancel is
            // rendered.
            contentText.setText(Html.fromHtml(getString(R.string.text_order_already_cancel, viewModel.getOrderCode())));
            button.setOnClickListener(v -> dialog.dismiss());
            dialog.setOnDismissListener(di -> finish());
            dialog.setView(view);
            dialog.show();
        }
    }

    /**
     * Any non-null update event reloads the whole detail.
     */
    public void onEventMainThread(UpdateOrderDetailEvent event) {
        if (event != null) {
            request();
        }
    }

    /**
     * When getPhoneTrumpetFailure is signalled, the receiver's own mobile number is offered
     * instead: cancel dismisses the dialog, and call opens the dialer with "tel:" plus that
     * number. Nothing is shown when no detail is loaded.
     */
    @Override
    public void getPhoneTrumpetFailure() {
        super.getPhoneTrumpetFailure();
        if (viewModel.getDetailInfo() == null) return;
        DialogUtil.createDialogView(getBaseActivity(), viewModel.getReceiverMobile(), getString(R.string.text_please_call_receiver_mobile), (di, which) -> di.dismiss(), R.string.btn_cancel, (di, which) -> {
            IntentBuilder.Builder(Intent.ACTION_DIAL, Uri.parse("tel:" + viewModel.getReceiverMobile()))
                    .setFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .startActivity(getActivity());
            di.dismiss();
        }, R.string.btn_call, false);
    }

    /**
     * Sends the intercept choice for interceptEntiy's delivery code. When intercept is false the
     * main list is told to refresh and this screen closes; when true only the progress indicator
     * is hidden.
     */
    @Override
    protected void operationDelivery(DeliveryInterceptEntiy interceptEntiy, boolean intercept) {
        setProgressVisible(true);
        viewModel.updateIntercept(interceptEntiy.deliveryCode, intercept, (String s) -> {
            setProgressVisible(false);
            if (!intercept) {
                EventBus.getDefault().post(new UpdateMainOrderEvent());
                finish();
            }
        });
    }

}
