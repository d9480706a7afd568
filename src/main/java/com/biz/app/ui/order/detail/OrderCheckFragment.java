/*
 * Shows a delivery's receipt form and submits it: the courier picks full sign, partial sign,
 * refusal or delay, and setSignType stores that choice in the view model and rebuilds the price,
 * payment and reason sections. The done button takes one of two paths. With an amount still owed
 * and a payment method other than "other" selected, it confirms, may require an ID card check,
 * checks whether the delivery is intercepted, then opens a payment screen; onActivityResult then
 * marks the order paid and submits. Otherwise checkFinishOrderInfo validates the form and
 * completeDelivery submits after a location query. selectedPayment, dialog and errorAlertText are
 * shared between these steps.
 */
package com.biz.app.ui.order.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.biz.app.R;
import com.biz.app.event.FinishOrderDetailEvent;
import com.biz.app.event.UpdateOrderDetailEvent;
import com.biz.app.event.UpdateOrderEvent;
import com.biz.app.map.QueryLocUtil;
import com.biz.app.model.entity.DataValueInfo;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.FinishOrderInfo;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.ProductInfo;
import com.biz.app.pos.PosUtil;
import com.biz.app.ui.order.pay.PaymentCenterFragment;
import com.biz.app.ui.order.pay.PaymentPosCenterFragment;
import com.biz.app.widget.PaySuccDialogFragment;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.base.BaseViewHolder;
import com.biz.util.DialogUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.PriceUtil;
import com.biz.util.RxUtil;
import com.biz.util.SysTimeUtil;
import com.biz.util.TimeUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.flyco.dialog.widget.ActionSheetDialog;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 显示该配送单的签收方式（签收，部分签收，拒收，延迟）并可修改
 */
public class OrderCheckFragment extends BaseOrderDetailFragment {

    /**
     * Holds the sign type, amounts, reasons and finish info that every section reads and writes;
     * created in onAttach, before any view is built.
     */
    private OrderCheckViewModel viewModel;
    /**
     * Request code for both payment screens; onActivityResult only reacts to results carrying it.
     */
    public static final int PAYMENT_REQUEST = 4008;
    private LinearLayout contentLayout;
    /**
     * The checked payment checkbox, or null; its tag holds the pay type as an Integer set by
     * paymentClick. setSignType resets it because the payment rows are rebuilt.
     */
    private CheckBox selectedPayment;
    private CheckViewHolder refuseViewHolder;
    private CheckViewHolder remarkViewHolder;
    private CheckViewHolder partViewHolder;
    private CheckViewHolder dateViewHolder;
    private CheckViewHolder delayReasonViewHolder;
    /**
     * Taken from the payment screen's KEY_BOOLEAN result extra.
     */
    private boolean isPayComplete;
    private TextView waringText;
    private CheckViewHolder weixin;
    private CheckViewHolder zhifubao;
    private CheckViewHolder pos;
    /**
     * The "other payment" row, clicked on the user's behalf when the payment screen returns
     * PAY_AGAIN.
     */
    private CheckViewHolder others;
    private LinearLayout layout4;        //一级结构
    /**
     * Quantity inputs collected in the same order as the view model's sign items, so index i of
     * this list pairs with item i there.
     */
    private List<EditText> editTexts;
    /**
     * Created on demand by completeDelivery and released in onPause, so each submission after a
     * pause gets a new instance.
     */
    private QueryLocUtil queryLoc;
    /**
     * Lets the error dialog's dismiss listener tell a retry, which keeps the screen open, from a
     * cancel, which finishes it.
     */
    private boolean isRetry;
    /**
     * The ID card dialog while it is showing; error and the submit-failure handler check it to
     * show messages inside it instead of elsewhere.
     */
    private Dialog dialog;
    /**
     * Error line inside the ID card dialog; reassigned each time that dialog is built.
     */
    private TextView errorAlertText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must run before onViewCreated, because setSignType and the init methods all read the
        // view model.
        initViewModel(this.viewModel = new OrderCheckViewModel(this));
    }

    @Override
    public void error(int key, String msg) {
        setProgressVisible(false);
        // A key of 8021 while the ID dialog is open is shown inline in that dialog and skips the
        // base class handling; any other case falls through to it.
        if (key == 8021 && dialog != null && dialog.isShowing()) {
            errorAlertText.setVisibility(View.VISIBLE);
            errorAlertText.setText(msg);
            return;
        }
        super.error(key, msg);
    }

    @SuppressLint("CheckResult")
    private void checkValuableAlert(boolean isAuth) {
        View v = View.inflate(baseActivity, R.layout.dialog_id_card_identity, null);
        EditText idCard = v.findViewById(R.id.edit_id_card);
        Button idBtn = v.findViewById(R.id.btn_id);
        errorAlertText = v.findViewById(R.id.text_error);

        // Every edit of the ID field is pushed to the view model, so authIdentity and the
        // submission use the latest text.
        RxUtil.textChanges(idCard).subscribe(viewModel::setIdCard);
        RxUtil.click(idBtn).subscribe(o -> {
            dismissKeyboard();
            // Clears the previous error before each attempt.
            errorAlertText.setVisibility(View.GONE);
            if (isAuth) {
                viewModel.authIdentity(json -> {
                    if (json.isOk()) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        queryInterceptStatus();
                    } else {
                        errorAlertText.setVisibility(View.VISIBLE);
                        errorAlertText.setText("身份校验未通过，请重新确认");
                    }
                });
            } else {
                // The dialog is still open here; the success handler in completeDelivery dismisses
                // it.
                completeDelivery(true);
            }
        });

        // Kept in the field so error and completeDelivery can detect that the dialog is showing.
        dialog = DialogUtil.createDialog(baseActivity, v);
        dialog.show();
    }

    /**
     * 查询是否拦截单
     */
    private void queryInterceptStatus() {
        // The lookup takes a list, here holding only this delivery's code.
        List<String> queryData = Lists.newArrayList();
        queryData.add(viewModel.getDeliveryCode());
        setProgressVisible(true);
        viewModel.queryInterceptStatus(queryData, entityList -> {
            setProgressVisible(false);
            // Only the first result counts; a null or empty result is treated as not intercepted.
            DeliveryInterceptEntiy entity = entityList != null && entityList.size() > 0 ? entityList.get(0) : null;

            if (entity != null && entity.isIntercept()) {
                showInterceptTipsCloseBtn(entity);
            } else {
                // Not intercepted, so payment continues on the payment screen.
                toPayPage();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.text_check);

        textPrice.setVisibility(View.GONE);
        layout2.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        layout2.setBackgroundColor(getColor(R.color.color_divider));

        contentLayout = getView(view, R.id.content_layout);
        contentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        contentLayout.setPadding(0, 0, 0, Utils.dip2px(32));


        //增加分隔线
        layout4 = (LinearLayout) BaseViewHolder.inflater(R.layout.add_divider_lineatlayout,contentLayout);
        contentLayout.addView(layout4);

        // The product rows must exist before setSignType runs, because it resets the quantity
        // fields collected in editTexts.
        initProductList(layout1);
        // Each tag in the sign-type selector calls setSignType with its type.
        CheckTagViewHolder.createCheckTagView(layout1, this::setSignType);
        setSignType(FinishOrderInfo.SIGN_TYPE_ALL);
        // initOrderPrice clears layout3 first, so building it again here does not stack duplicate
        // rows.
        initOrderPrice(layout3);

        btn.setText(R.string.text_done_order);

        bindUi(RxUtil.click(btn), o -> {
            // Full or partial sign with money still owed. Example: unpaid 2000 with WeChat
            // selected confirms, then runs the ID check or the intercept query, and ends on the
            // payment screen. The return skips the form validation. With "other" selected the code
            // falls through to validation and direct completion.
            if ((viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_ALL || viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_PART)
                    && viewModel.getUnpaidAmount() != null && viewModel.getUnpaidAmount() > 0) {

                // Nothing selected means no payment screen can be chosen, so the user is asked to
                // pick one.
                if (selectedPayment == null) {
                    ToastUtils.showLong(getBaseActivity(), R.string.text_please_choice_payment);
                    return;
                }

                if (selectedPayment.getTag() instanceof Integer && ((int) selectedPayment.getTag()) != FinishOrderInfo.PAY_TYPE_OTHERS) {
                    DialogUtil.createDialogView(getContext(), R.string.text_confirm_price_product, (dialog, which) -> {
                        dialog.dismiss();
                    }, R.string.btn_cancel, (dialog, which) -> {
                        // Goods needing an identity check go through the dialog in auth mode
                        // first; others go straight to the intercept query.
                        if (viewModel.hasValuable() && (viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_ALL || viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_PART)) {
                            //贵重物品验证
                            checkValuableAlert(true);
                        } else {
                            queryInterceptStatus();
                        }
                    }, R.string.btn_confirm);
                    return;
                }
            }

            // Validation failures show their own tip dialog, so only the return is needed here.
            if (!checkFinishOrderInfo()) {
                return;
            }

            DialogUtil.createDialogView(getContext(), R.string.text_confirm_price_product, (dialog, which) -> {
                dialog.dismiss();
            }, R.string.btn_cancel, (dialog, which) -> {
                // The result is set before submitting, so the calling activity sees RESULT_OK even
                // if this screen is closed later.
                getActivity().setResult(Activity.RESULT_OK);

                // Records the chosen pay type so the submission carries it; skipped when no
                // payment row was selected, as with refusal, delay or nothing owed.
                if (selectedPayment != null && selectedPayment.getTag() != null && selectedPayment.getTag() instanceof Integer) {
                    Observable.just((int) selectedPayment.getTag()).subscribe(viewModel.setPayType());
                }

                if (viewModel.hasValuable() && (viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_ALL || viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_PART)) {
                    //贵重物品验证
                    checkValuableAlert(false);
                } else {
                    completeDelivery(true);
                }
            }, R.string.btn_confirm);
        });
    }

    /**
     * Returns quietly with no selection. POS goes to the POS payment screen and every other type
     * to the general one; both receive the order detail, the pay type and the finish info, and
     * report back under PAYMENT_REQUEST.
     */
    private void toPayPage() {
        if (selectedPayment == null) {
            return;
        }

        int payType = (int) selectedPayment.getTag();
        Observable.just(payType).subscribe(viewModel.setPayType());

        // 3: POS机支付
        if (payType == FinishOrderInfo.PAY_TYPE_POS) {
            IntentBuilder.Builder()
                    .putExtra("KEY_VALUE", viewModel.getOrderDetailInfo())
                    .putExtra("KEY_ID", payType)
                    .putExtra("KEY_COMPLETE_DELIVERY_INFO", viewModel.getFinishOrderInfo())
                    .startParentActivity(getBaseActivity(), PaymentPosCenterFragment.class, PAYMENT_REQUEST);
        } else {
            IntentBuilder.Builder()
                    .putExtra("KEY_VALUE", viewModel.getOrderDetailInfo())
                    .putExtra("KEY_ID", payType)
                    .putExtra("KEY_COMPLETE_DELIVERY_INFO", viewModel.getFinishOrderInfo())
                    .startParentActivity(getBaseActivity(), PaymentCenterFragment.class, PAYMENT_REQUEST);
        }
    }

    /**
     * Used by the retry button and after a completed payment.
     */
    private void completeDelivery() {
        completeDelivery(false);
    }

    /**
     * Shows progress, then asks QueryLocUtil for the location; submission happens only when that
     * succeeds. submitCompleteDelivery receives four handlers: one re-queries the intercept state,
     * one marks the order overdue, one shows success and finishes, and one shows the error inline
     * or in a retry dialog.
     */
    private void completeDelivery(boolean isPayComplete) {
        setProgressVisible(true);
        if (queryLoc == null) {
            queryLoc = new QueryLocUtil(getContext());
        }
        queryLoc.queryLoc(locResult -> {
            if (locResult) {
                viewModel.submitCompleteDelivery(json -> {
                    //同时查询订单拦截状态
                    viewModel.queryInterceptStatus(Lists.newArrayList(viewModel.getDeliveryCode()), entityList -> {
                        if (entityList != null && entityList.size() > 0) {
                            DeliveryInterceptEntiy entiy = entityList.get(0);
                            showInterceptTipsCloseBtn(entiy);
                        }
                    });

                    setProgressVisible(false);
                }, error -> {
                    // 预约已过期处理
                    EventBus.getDefault().post(new UpdateOrderDetailEvent());
                    setProgressVisible(false);
                    viewModel.setOverdue(true);
                    // With overdue set, initOrderExpect, which this rebuild calls, adds the
                    // expected-reason picker and remark field.
                    setSignType(FinishOrderInfo.SIGN_TYPE_ALL);
                }, json -> {
                    setProgressVisible(false);
                    // Closes the ID dialog if the submission came from it.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    getActivity().setResult(Activity.RESULT_OK);
                    // This local dialog hides the field of the same name; closing the success
                    // dialog finishes the screen.
                    PaySuccDialogFragment dialog = PaySuccDialogFragment.newInstance(getString(R.string.text_complete_delivery));
                    dialog.setOnDismissListener(() -> finish());
                    dialog.showDialogFragment(getChildFragmentManager());
                }, e -> {
                    setProgressVisible(false);
                    // When the ID dialog is open during a full or partial sign, the failure
                    // message is shown inside it and the screen stays.
                    if (dialog != null && (viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_ALL || viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_PART)) {
                        errorAlertText.setText(e.getMessage());
                        errorAlertText.setVisibility(View.VISIBLE);
                    } else {
                        // Reset before showing, so any dismiss except the retry button finishes
                        // the screen.
                        isRetry = false;
                        AlertDialog.Builder ab = new AlertDialog.Builder(getBaseActivity());
                        ab.setMessage(e.getMessage());
                        ab.setCancelable(false);
                        ab.setNegativeButton(R.string.text_re, (di, which) -> {
                            // Set before dismiss, because dismissing triggers the listener below,
                            // which would otherwise finish the screen.
                            isRetry = true;
                            di.dismiss();
                            completeDelivery();
                        });

                        ab.setPositiveButton(R.string.btn_cancel, (di, which) -> {
                            di.dismiss();
                        });

                        ab.setOnDismissListener(di -> {
                            if (isRetry) {
                                return;
                            }
                            finish();
                        });
                        ab.show();
                    }
                });
            } else {
                // No location, so nothing is submitted and only an error is shown.
                error(getString(R.string.text_error_query_loc));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            // A missing result intent counts as not paid.
            isPayComplete = data != null ? data.getBooleanExtra("KEY_BOOLEAN", false) : false;

            if (isPayComplete) {
                //支付完成后刷新订单详情
                EventBus.getDefault().post(new UpdateOrderDetailEvent());

                // Moves the whole unpaid amount into the paid amount before zeroing it, so this
                // order must stay. For example, paid 3000 and unpaid 2000 become paid 5000 and
                // unpaid 0. The rebuild by setSignType(SIGN_TYPE_ALL) then finds nothing unpaid and
                // shows no payment options.
                viewModel.setPaidAmount(viewModel.getPaidAmount() + viewModel.getUnpaidAmount());
                viewModel.setUnpaidAmount(0L);
                viewModel.setPayStatus(OrderDetailInfo.PAY_STATUS_PAID);
                setSignType(FinishOrderInfo.SIGN_TYPE_ALL);
                // Progress is shown before the location query that completeDelivery starts.
                setProgressVisible(true);
                completeDelivery();
            }
        } else if (requestCode == PAYMENT_REQUEST && resultCode == PaymentCenterFragment.PAY_AGAIN) {
            // Simulates a tap on the "other payment" checkbox, which runs the selection logic set
            // up in paymentClick.
            others.checkBox.performClick();
        }
    }

    /**
     * Clears the layout and leaves it empty unless the order is overdue; then it adds the overdue
     * reason picker, preset to the first reason, and a remark field.
     */
    private void initOrderExpect(LinearLayout layout) {
        layout.removeAllViews();

        if (!viewModel.isOverdue()) {
            return;
        }

        CheckViewHolder holder = CheckViewHolder.createBtn(layout);
        setSpinnerBtnData(holder.tv_name, viewModel.getOverdueReason(), viewModel.setReason());
        holder.title.setText(getString(R.string.text_expected_reason));

        remarkViewHolder = CheckViewHolder.createRemark(layout);
        // Each rebuild replaces remarkViewHolder; remark text goes to the view model as it is
        // typed.
        bindData(RxUtil.textChanges(remarkViewHolder.editText), viewModel.setRemark());
    }

    /**
     * Always shows the order total. A null unpaid amount adds only the warning text. Refusal and
     * delay stop after the total. Full and partial sign add the paid and unpaid rows.
     */
    private void initOrderPrice(LinearLayout layout3) {
        layout3.removeAllViewsInLayout();

        TextView title = (TextView) BaseViewHolder.inflater(R.layout.item_text_title_layout, layout3);
        title.setText(R.string.text_price);
        layout3.addView(title);

        TwoHorizontalViewHolder.createView(layout3, R.string.text_total_account, PriceUtil.formatRMB(viewModel.getOrderAmount()));
        if (viewModel.getUnpaidAmount()==null) {
            //未付金额为空时只显示提示
            waringText = (TextView) View.inflate(getContext(), R.layout.waring_text_layout, null);
            layout3.addView(waringText);
            return;
        }
        if (viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_DELAY || viewModel.getSignType() == FinishOrderInfo.SIGN_TYPE_REFUSE) {
            //拒收 延迟的时候不显示已付金额 待付款金额
            return;
        }

        TwoHorizontalViewHolder holder3 = TwoHorizontalViewHolder.createView(layout3, R.string.text_paid_account, PriceUtil.formatRMB(viewModel.getPaidAmount()));
        holder3.text.setTextColor(getColor(R.color.color_0bb4f2));

        TwoHorizontalViewHolder holder4 = TwoHorizontalViewHolder.createView(layout3, R.string.text_unpaid_account, "");
        // The arguments are swapped on purpose: setPaidStatus takes the unpaid row first and the
        // paid row second.
        setPaidStatus(holder4, holder3);
    }

    /**
     * The first argument is the unpaid row and is always colored red. Example: order 5000 with
     * nothing owed turns that row into a "paid" status line and sets the paid row to 5000. With
     * 2000 owed, the row shows 2000 formatted as RMB.
     */
    private void setPaidStatus(TwoHorizontalViewHolder holder3, TwoHorizontalViewHolder holder4) {
        holder3.text.setTextColor(getColor(R.color.red_light));

        if (viewModel.getUnpaidAmount() == null || viewModel.getUnpaidAmount() <= 0) {
            holder3.title.setText(R.string.text_status);
            holder3.text.setText(R.string.text_paid);

            holder4.text.setText(PriceUtil.formatRMB(viewModel.getOrderAmount()));
            return;
        }

        holder3.title.setText(R.string.text_unpaid_account);

        long price = viewModel.getUnpaidAmount() != null ? viewModel.getUnpaidAmount() : 0;
        holder3.text.setText(PriceUtil.formatRMB(price));
    }

    /**
     * Adds a header row, then one row per sign item. Rows whose layout has an edit field get an
     * input preset to the ordered quantity; its input is capped at that quantity and parsed into
     * the item's signQuantity.
     */
    private void initProductList(LinearLayout layout1) {
        // Replaced on each call, so only the rows built now are tracked.
        editTexts = Lists.newArrayList();

        TextView title = (TextView) BaseViewHolder.inflater(R.layout.item_text_title_layout, layout1);
        title.setText(R.string.text_check_list);
        layout1.addView(title);

        ThreeHorizontalViewHolder holder1 = ThreeHorizontalViewHolder.createView(layout1, R.layout.row_three_horizontal_check_text_layout);
        holder1.textId.setText(R.string.text_product_name);
        holder1.textName.setText(R.string.text_product_count);
        holder1.textCount.setText(R.string.row_check_num);
        holder1.editCount.setVisibility(View.GONE);
        holder1.textCount.setVisibility(View.VISIBLE);
        layout1.addView(holder1.itemView);

        // A null item list leaves only the title and header row.
        if (viewModel.getSignItem() == null) {
            return;
        }

        for (ProductInfo info : viewModel.getSignItem()) {
            ThreeHorizontalViewHolder holder = ThreeHorizontalViewHolder.createView(layout1, R.layout.row_three_horizontal_check_text_layout);
            holder.textId.setText(info.productName);
            holder.textName.setText("" + info.quantity);

            if (holder.editCount != null) {
                editTexts.add(holder.editCount);
                holder.editCount.setVisibility(View.VISIBLE);
                holder.editCount.setText("" + info.quantity);
                holder.textCount.setVisibility(View.GONE);
                // textMaxCount limits the entry to the item's quantity and shows the formatted
                // max-count message; each accepted text is parsed with Utils.getInteger into
                // signQuantity.
                bindUi(RxUtil.textMaxCount(holder.editCount, info.quantity, holder.editCount.getContext().getString(R.string.text_max_count_f, "" + info.quantity)),
                        text -> info.signQuantity = Utils.getInteger(text));
            }

            layout1.addView(holder.itemView);
        }
    }

    /**
     * Partial sign: a partial-reason picker preset to the first reason, and a remark field.
     */
    private void initPartLayout(LinearLayout layout) {
        layout.removeAllViews();

        partViewHolder = CheckViewHolder.createBtn(layout);
        setSpinnerBtnData(partViewHolder.tv_name, viewModel.getSectionReason(), viewModel.setReason());
        partViewHolder.title.setText(R.string.text_check_part_reason);

        remarkViewHolder = CheckViewHolder.createRemark(layout);
        bindData(RxUtil.textChanges(remarkViewHolder.editText), viewModel.setRemark());
    }

    private void initDelayLayout(LinearLayout layout) {
        // Clears layout2, which is the layout setSignType passes in.
        layout2.removeAllViews();

        delayReasonViewHolder = CheckViewHolder.createBtn(layout);
        setSpinnerBtnData(delayReasonViewHolder.tv_name, viewModel.getDelayedReason(), viewModel.setReason());
        delayReasonViewHolder.title.setText(R.string.text_check_delay_reason);

        //点击选择时间弹框
        dateViewHolder = CheckViewHolder.createDate(layout);
        // Tapping the date field opens the date-time dialog; a valid choice is written as
        // yyyy-MM-dd HH:mm and stored as the delay time in milliseconds.
        dateViewHolder.editText.setOnClickListener(view -> {
            createDateTimeDialog(date -> {
                ((EditText) view).setText(TimeUtil.format(date, "yyyy-MM-dd HH:mm"));
                Observable.just(date).subscribe(viewModel.setDelayTime());
            });
        });

        remarkViewHolder = CheckViewHolder.createRemark(layout);
        bindData(RxUtil.textChanges(remarkViewHolder.editText), viewModel.setRemark());
    }

    /**
     * Refusal: a reject-reason picker preset to the first reason, and a remark field.
     */
    private void initRefuseLayout(LinearLayout layout) {
        layout.removeAllViews();

        refuseViewHolder = CheckViewHolder.createBtn(layout);
        refuseViewHolder.title.setText(R.string.text_check_reject_reason);
        setSpinnerBtnData(refuseViewHolder.tv_name, viewModel.getRejectReason(), viewModel.setReason());

        remarkViewHolder = CheckViewHolder.createRemark(layout);
        bindData(RxUtil.textChanges(remarkViewHolder.editText), viewModel.setRemark());
    }

    /**
     * Shows nothing when the unpaid amount is null or not above zero. WeChat, Alipay and, for POS
     * agents, POS appear only for a full sign on an order that is not partly paid; "other" is
     * always added. Example: partial sign with 2000 owed offers only "other".
     */
    private void initPayment(LinearLayout layout, int state) {
        layout.removeAllViews();

        if (viewModel.getUnpaidAmount() == null || viewModel.getUnpaidAmount() <= 0) {
            return;
        }

        TextView title = (TextView) BaseViewHolder.inflater(R.layout.item_text_title_layout, layout);
        title.setText(R.string.text_pay_way);
        layout.addView(title);

        // 支付方式：4 微信，5 支付宝，3 POS机，99 其他
        if(state == FinishOrderInfo.SIGN_TYPE_ALL && viewModel.getPayStatus() != OrderDetailInfo.PAY_STATUS_PAID_PART) {
            weixin = CheckViewHolder.createPayment(layout, getString(R.string.text_pay_way_wechat), R.drawable.ic_weixin_24dp);
            paymentClick(weixin.itemView, weixin.checkBox, FinishOrderInfo.PAY_TYPE_WECHAT);

            zhifubao = CheckViewHolder.createPayment(layout, getString(R.string.text_pay_way_alipay), R.drawable.ic_zhifubao_24dp);
            paymentClick(zhifubao.itemView, zhifubao.checkBox, FinishOrderInfo.PAY_TYPE_ALIPAY);

            if (PosUtil.isPosAgent()) {
                pos = CheckViewHolder.createPayment(layout, getString(R.string.text_pay_way_pos), R.drawable.ic_pos_24dp);
                paymentClick(pos.itemView, pos.checkBox, FinishOrderInfo.PAY_TYPE_POS);
            }
        }

        others = CheckViewHolder.createPayment(layout, getString(R.string.text_other_payment), R.drawable.ic_other_payment);
        paymentClick(others.itemView, others.checkBox, FinishOrderInfo.PAY_TYPE_OTHERS);
    }

    /**
     * The checkbox carries its pay type and the row carries its checkbox, so a tap on the row is
     * forwarded to the box.
     */
    private void paymentClick(View itemView, CheckBox checkBox, int type) {
        checkBox.setTag(type);
        itemView.setTag(checkBox);

        checkBox.setOnClickListener(view -> {
            // Single choice: tapping another box unchecks the previous one. Tapping the selected
            // box again lets it uncheck itself and clears the selection.
            if (selectedPayment != null) {

                if (selectedPayment != view) {
                    selectedPayment.setChecked(false);

                } else if (selectedPayment == view) {
                    selectedPayment = null;
                    return;
                }
            }

            selectedPayment = (CheckBox) view;
        });

        itemView.setOnClickListener(view -> {
            try {
                ((View) view.getTag()).performClick();
            } catch (Exception ignored) {
            }
        });
    }

    // 签收方式：0 签收，1 拒收，2 延迟，3 部分签收
    private void setSignType(int signType) {
        // The payment rows are rebuilt or removed below, so the old selection no longer refers to
        // a shown row.
        selectedPayment = null;
        // Stored before the sections are built, because initOrderPrice reads the sign type from
        // the view model.
        Observable.just(signType).subscribe(viewModel.setSignType());
        switch (signType) {
            case FinishOrderInfo.SIGN_TYPE_ALL:
                initOrderPrice(layout3);
                initPayment(layout4, signType);
                initOrderExpect(layout2);
                setWaringTextIsShow(true);
                // Full sign locks the quantities at the ordered counts. Partial sign unlocks them
                // and resets them to those counts. Refusal and delay lock them at 0.
                isQuantityEditTextCanModify(false, false);
                break;

            case FinishOrderInfo.SIGN_TYPE_PART:
                initOrderPrice(layout3);
                initPayment(layout4, signType);
                initPartLayout(layout2);
                setWaringTextIsShow(true);
                isQuantityEditTextCanModify(true, false);
                break;

            case FinishOrderInfo.SIGN_TYPE_REFUSE:
                initOrderPrice(layout3);
                initRefuseLayout(layout2);
                layout4.removeAllViews();
                setWaringTextIsShow(false);
                isQuantityEditTextCanModify(false, true);
                break;

            case FinishOrderInfo.SIGN_TYPE_DELAY:
                initOrderPrice(layout3);
                layout4.removeAllViews();
                initDelayLayout(layout2);
                setWaringTextIsShow(false);
                isQuantityEditTextCanModify(false, true);
                break;
        }
    }

    /**
     * 设置欠款提示是否显示
     */
    private void setWaringTextIsShow(boolean isShow) {
        // Does nothing when no warning text was created, which happens when the unpaid amount was
        // known.
        if (waringText != null) {
            if (isShow) {
                waringText.setVisibility(View.VISIBLE);
            } else {
                waringText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据签收方式修改数量是否可以修改
     */
    private void isQuantityEditTextCanModify(boolean canModify, boolean isClearData) {
        // Any counts the user typed are overwritten on each call.
        if (editTexts == null) {
            editTexts = Lists.newArrayList();
        }

        for (int i = 0; i < editTexts.size(); i++) {
            EditText edit = editTexts.get(i);
            edit.setFocusableInTouchMode(canModify);
            edit.setFocusable(canModify);
            if (isClearData) {
                edit.setText("0");
            } else {
                edit.setText("" + viewModel.getSignItem().get(i).quantity);
            }
        }
    }

    /**
     * spinner button的 设置数据用
     */
    public void setSpinnerBtnData(TextView text, List<DataValueInfo> dataValues, Consumer<DataValueInfo> action) {
        // Preselects the first value and passes it to action, so a reason is set without a tap. An
        // empty or null list leaves the text as it is and sets nothing. A tap opens the sheet, and
        // the choice updates both the text and the view model.
        if (dataValues != null && dataValues.size() > 0) {
            text.setText(dataValues.get(0).name);
            Observable.just(dataValues.get(0)).subscribe(action);
        }
        text.setOnClickListener(view -> {
            showSheetDialog(dataValues, (data) -> {
                text.setText(data.name);
                Observable.just(data).subscribe(action);
            });
        });
    }

    /**
     * A null list becomes an empty sheet. A new TextView is built for every row, and a tap on an
     * item closes the sheet and passes that item to action.
     */
    public ActionSheetDialog showSheetDialog(List<DataValueInfo> datas, Consumer<DataValueInfo> action) {
        datas = datas == null ? Lists.newArrayList() : datas;
        final List<DataValueInfo> finalDatas = datas;
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return finalDatas.size();
            }

            @Override
            public DataValueInfo getItem(int i) {
                return finalDatas.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Items are found by position, so ids are not used.
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                TextView textView = new TextView(getContext());
                textView.setText(getItem(i).name);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(Utils.dip2px(12), Utils.dip2px(12), Utils.dip2px(12), Utils.dip2px(12));
                textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setBackgroundResource(R.drawable.btn_gray_rect_selector);
                return textView;
            }
        };

        ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), adapter, null);
        dialog.isTitleShow(false).cornerRadius(5).cancelText(getString(R.string.btn_cancel))
                .cancelText(ContextCompat.getColor(getActivity(), R.color.blue_3AC4FF))
                .itemTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666))
                .lvBgColor(ContextCompat.getColor(getActivity(), R.color.white))
                .cancelTextSize(14).itemTextSize(14).dividerHeight(0.5f).widthScale(1).dividerColor(ContextCompat.getColor(getActivity(), R.color.dark_gray))
                .itemPressColor(ContextCompat.getColor(getActivity(), R.color.color_f4f4f4))
                .show();
        dialog.setOnOperItemClickL((parent, view, position, id) -> {
            dialog.dismiss();
            Observable.just((DataValueInfo) adapter.getItem(position)).subscribe(action);
        });
        return dialog;
    }

    @Override
    public void onPause() {
        // The location helper is released on pause and the field cleared, so completeDelivery
        // creates a fresh one.
        super.onPause();
        if (queryLoc != null) {
            queryLoc.onDestroyView();
            queryLoc = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases a helper still held if the view is destroyed without a pause having cleared it.
        if (queryLoc != null) {
            queryLoc.onDestroyView();
        }

        super.onDestroyView();
    }

    /**
     * Returns false after showing a tip when a rule fails. A sign type of 4 fails with the
     * text_choice_check_ tip. Partial sign needs a reason and a quantity check from the view
     * model, refusal needs a reason, and delay needs a reason and a delay time. Full sign and
     * unknown types pass.
     */
    private boolean checkFinishOrderInfo() {
        if (viewModel.getSignType() == 4) {
            TipsDialogFragment.newSingleInstance(getString(R.string.text_choice_check_))
                    .showDialogFragment(getChildFragmentManager());
            return false;
        }

        switch (viewModel.getSignType()) {
            case FinishOrderInfo.SIGN_TYPE_ALL:
                break;

            case FinishOrderInfo.SIGN_TYPE_PART:
                if (viewModel.getFinishOrderInfo().abnormalSignReason == 0) {
                    TipsDialogFragment.newSingleInstance(getString(R.string.text_check_abnormal_sign))
                            .showDialogFragment(getChildFragmentManager());
                    return false;
                }

                if (!viewModel.checkPartCheckSignQuantity()) {
                    TipsDialogFragment.newSingleInstance(getString(R.string.text_check_number_wrong))
                            .showDialogFragment(getChildFragmentManager());
                    return false;
                }
                break;

            case FinishOrderInfo.SIGN_TYPE_REFUSE:
                if (viewModel.getFinishOrderInfo().abnormalSignReason == 0) {
                    TipsDialogFragment.newSingleInstance(getString(R.string.text_check_abnormal_sign))
                            .showDialogFragment(getChildFragmentManager());
                    return false;
                }
                break;

            case FinishOrderInfo.SIGN_TYPE_DELAY:
                if (viewModel.getFinishOrderInfo().abnormalSignReason == 0) {
                    TipsDialogFragment.newSingleInstance(getString(R.string.text_check_abnormal_sign))
                            .showDialogFragment(getChildFragmentManager());
                    return false;

                } else if (viewModel.getFinishOrderInfo().delayTime == 0) {
                    TipsDialogFragment.newSingleInstance(getString(R.string.text_delay_check_time))
                            .showDialogFragment(getChildFragmentManager());
                    return false;
                }
                break;

            default:
                return true;
        }
        return true;
    }

    public void createDateTimeDialog(Consumer<Long> action) {
        View rootView = View.inflate(getContext(), R.layout.date_time_dialog, null);

        Calendar current = Calendar.getInstance();
        DatePicker datePicker = rootView.findViewById(R.id.date_picker);
        TimePicker timePicker = rootView.findViewById(R.id.time_picker);

        // The pickers start at the time from SysTimeUtil, but the minimum date and the check below
        // use the device clock.
        current.setTimeInMillis(SysTimeUtil.getSysTime(rootView.getContext()));
        datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(current.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(current.get(Calendar.MINUTE));
        timePicker.setIs24HourView(true);
        datePicker.setMinDate(new Date().getTime() - 1000);

        DialogUtil.createDialogView(getContext(), rootView, (dialog, which) -> {
            dialog.dismiss();
        }, R.string.btn_cancel, (dialog, which) -> {
            Calendar calendar = Calendar.getInstance();
            // Seconds and milliseconds stay those of the moment confirm was pressed. Example:
            // confirming at 14:30:40 with 14:30 picked gives 14:30:40 plus a few milliseconds,
            // which is not later than now and is rejected; 14:31 is accepted.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            long timeInMillis = calendar.getTimeInMillis();
            if (timeInMillis > new Date().getTime()) {
                Observable.just(timeInMillis).subscribe(action);
                dialog.dismiss();
            } else {
                ToastUtils.showLong(getBaseActivity(), R.string.text_delay_time_can_not_below_current_time);
            }
        }, R.string.btn_confirm);
    }

    @Override
    protected void operationDelivery(DeliveryInterceptEntiy deliveryInterceptEntiy, boolean isCheckService) {
        setProgressVisible(true);
        viewModel.updateIntercept(deliveryInterceptEntiy.deliveryCode, isCheckService, (data) -> {
            setProgressVisible(false);
            if (!isCheckService) {
                EventBus.getDefault().post(new UpdateOrderEvent());
                EventBus.getDefault().post(new FinishOrderDetailEvent());
                finish();
            }
        });
    }

    @Override
    protected void operationHaveKnown(DeliveryInterceptEntiy deliveryInterceptEntiy) {
        finish();
    }

}
