/*
 * Runs the payment step for one order through a POS terminal and reports the outcome back to the
 * calling activity. The screen works only on a POS agent device; anywhere else it shows a dialog
 * and closes. The order comes from the view model, which reads it from the intent. On open, a POS
 * result already stored for the order is sent to the server; otherwise the server is asked for the
 * order's payment status. A payment started from the screen's row comes back through
 * onActivityResult. Both the status path and the submit path end in payComplete, which sets
 * RESULT_OK with KEY_BOOLEAN true and closes the screen.
 */
package com.biz.app.ui.order.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.event.FinishOrderDetailEvent;
import com.biz.app.event.UpdateOrderEvent;
import com.biz.app.map.QueryLocUtil;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.pos.PosUtil;
import com.biz.app.ui.order.detail.TwoHorizontalViewHolder;
import com.biz.http.HttpErrorException;
import com.biz.util.DialogUtil;
import com.biz.util.GsonUtil;
import com.biz.util.PriceUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PaymentPosCenterFragment extends BaseOrderInterceptFragment {

    private PaymentPosCenterViewModel viewModel;
    /**
     * Loading dialog of the current submitPosResult call, kept so a new submit can close the
     * previous dialog before it shows its own.
     */
    private AlertDialog mAlertDialog;

    private QueryLocUtil queryLoc;

    private boolean isRe;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created in onAttach so that the order is already read from the intent when onViewCreated
        // needs it.
        viewModel = new PaymentPosCenterViewModel(getBaseActivity());
        initViewModel(viewModel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_center_layout, container, false);
        // The toolbar is looked up in the activity, not in the view inflated above.
        mToolbar = getView(getBaseActivity(), R.id.toolbar);
        setTitle(R.string.text_payment_center);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout layout1 = findViewById(view, R.id.layout1);

        LinearLayout linearLayout = findViewById(view, R.id.linear_layout);
        TextView account = findViewById(view, R.id.account);

        // The dialog cannot be cancelled, so the confirm button is the only way out, and
        // dismissing it closes the screen. The return skips the status query and the stored-result
        // submit.
        if (!PosUtil.isPosAgent()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
            builder.setMessage(R.string.text_error_not_pos);
            builder.setPositiveButton(R.string.btn_confirm, (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            builder.setOnDismissListener((dialog) -> {
                finish();
            });
            builder.show();

            return;
        }

        // Info is null when the intent carries no order. The amount, the order row and the pay row
        // are then left unset.
        if (viewModel.getInfo() != null) {
            account.setText(PriceUtil.formatRMB(viewModel.getInfo().unpaidAmount));

            TwoHorizontalViewHolder.createView(layout1, R.string.text_order_id, viewModel.getInfo().orderCode);
            // The row has empty text and acts as the button that starts a POS payment.
            TwoHorizontalViewHolder holder = TwoHorizontalViewHolder
                    .createView(linearLayout, R.string.text_into_pos, "");

            holder.title.setCompoundDrawablesWithIntrinsicBounds(getBaseActivity().getResources().getDrawable(R.drawable.vector_into_pos), null, null, null);
            holder.title.setCompoundDrawablePadding(Utils.dip2px(8));
            holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, getBaseActivity().getResources().getDrawable(R.drawable.ic_right), null);

            holder.rootView.setOnClickListener((View v) -> {
                // Info is read again at click time, passing the unpaid amount and the order code.
                PosUtil.pos(this, viewModel.getInfo().unpaidAmount, viewModel.getInfo().orderCode);
            });
        }

        // Without an order there is nothing to pay or to ask about.
        if (viewModel.getInfo() == null) {
            return;
        }

        // A stored POS result is removed only in the success branch of submitPosResult. A result
        // still stored here is therefore one the server has not yet accepted, so it is resubmitted
        // instead of querying the status.
        if (PosUtil.isExistsPosResult(viewModel.getInfo().orderCode)) {
            submitPosResult(GsonUtil.toJson(PosUtil.getPosResult(viewModel.getInfo().orderCode)));
        } else {
            queryStatus();
        }
    }

    /**
     * The query succeeds only when the order is paid, and then payComplete closes the screen. On
     * NOTPAY or PAYERROR the progress is hidden and the user can pay through the row. Any other
     * failure shows a dialog whose dismissal queries again. For example, a USERPAYING reply shows
     * its message, the user confirms, and the status is asked for once more. This repeats until
     * the order is paid or not paid.
     */
    private void queryStatus() {
        // Only the failure branch hides the progress, because success closes the screen.
        setProgressVisible(true);
        viewModel.requestPosResult((response) -> {
            payComplete();
        }, (throwable) -> {
            setProgressVisible(false);

            String msg;
            if (throwable instanceof HttpErrorException) {
                HttpErrorException responseException = (HttpErrorException) throwable;

                // not paid yet: no dialog, no further polling
                if (responseException.getResponseJson().code == PaymentPosCenterViewModel.POS_STATUS_NOTPAY) {
                    return;
                }

                msg = responseException.getResponseJson().msg;
            } else {
                msg = throwable.getMessage();
            }

            // A server or network error that carries no text still gets a readable message.
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.text_pay_result_nothing);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
            builder.setMessage(msg);
            builder.setCancelable(false);
            // The query is repeated on dismiss rather than on the button, so every way of closing
            // the dialog leads to a new query.
            builder.setOnDismissListener((dialog) -> {
                queryStatus();
                dialog.dismiss();
            });
            builder.setPositiveButton(R.string.btn_confirm, (dialog, which) -> dialog.dismiss());
            builder.show();
        });
    }

    /**
     * The end of both the status query and the result submit. The caller reads KEY_BOOLEAN from
     * the result intent.
     */
    private void payComplete() {
        Intent intent = new Intent();
        intent.putExtra("KEY_BOOLEAN", true);
        getBaseActivity().setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login request returning OK only marks the POS as logged in. The user must start the
        // payment again, because nothing is resubmitted here.
        if (requestCode == PosUtil.RESULT_POS_LOGIN && resultCode == Activity.RESULT_OK) {
            PosUtil.setPosIsLogin(true);
            ToastUtils.showLong(getContext(), "签到成功，请重新完成支付！");
        } else {
            // The POS app returned OK, but the map still decides: a completed payment goes to the
            // server as JSON, while anything else only shows the reason PosUtil reads from the
            // map.
            if (requestCode == PosUtil.RESULT_POS && resultCode == Activity.RESULT_OK) {
                Map map = PosUtil.onActivityResult(viewModel.getInfo().orderCode, requestCode, resultCode, data);

                if (PosUtil.isPosPayComplete(map)) {
                    submitPosResult(GsonUtil.toJson(map));
                } else {
                    DialogUtil.createDialogView(getBaseActivity(), PosUtil.getPosReason(map),
                            (dialog, which) -> {
                                dialog.dismiss();
                            },
                            R.string.btn_confirm, false);
                }
            } else if (requestCode == PosUtil.RESULT_POS
                    && requestCode == PosUtil.RESULT_POS) {
                Map map = PosUtil.onActivityResult(viewModel.getInfo().orderCode, requestCode, resultCode, data);

                DialogUtil.createDialogView(getBaseActivity(), PosUtil.getPosReason(map), (dialog, which) -> {
                    dialog.dismiss();
                },
                        R.string.btn_confirm, false);
            }
        }
    }

    /**
     * Sends one POS result to the server behind a loading dialog that cannot be cancelled. On
     * success, payComplete runs. On failure, a dialog offers to go home or to send the same JSON
     * again. Going home leaves the result stored, so reopening the screen submits it again from
     * onViewCreated.
     */
    private void submitPosResult(String resultJson) {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setView(R.layout.dialog_pay_load_layout);
        builder.setCancelable(false);
        mAlertDialog = builder.show();

        viewModel.submitPosResult(resultJson, (response) -> {//success
            // The stored result is cleared only after the server accepts it, so a failed submit
            // keeps it for a later retry.
            PosUtil.removePosResult(viewModel.getInfo().orderCode);

            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
            payComplete();

        }, (throwable) -> {//error
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }

            AlertDialog.Builder b = new AlertDialog.Builder(getBaseActivity());
            b.setView(R.layout.dialog_pay_error_layout);
            b.setCancelable(false);
            AlertDialog mAlertDialog = b.show();

            ((TextView) mAlertDialog.findViewById(R.id.message)).setText(R.string.text_pay_result_nothing);

            Button btnGoHome = mAlertDialog.findViewById(R.id.btn1);
            btnGoHome.setText(R.string.text_go_home);
            btnGoHome.setOnClickListener((View v) -> {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                finish();
            });

            Button btnReSubmit = mAlertDialog.findViewById(R.id.btn2);
            btnReSubmit.setText(R.string.text_re_submit);
            btnReSubmit.setOnClickListener((View v) -> {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                // Each retry goes through the full method again, showing a fresh loading dialog
                // for the same JSON.
                submitPosResult(resultJson);
            });
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so the null check in onDestroyView skips it when a pause has already
        // run.
        if (queryLoc != null) {
            queryLoc.onDestroyView();
            queryLoc = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (queryLoc != null) {
            queryLoc.onDestroyView();
        }
    }

    @Override
    protected void operationDelivery(DeliveryInterceptEntiy entiy, boolean isRelease) {
        viewModel.updateIntercept(entiy.deliveryCode, isRelease, (t) -> {
            if (!isRelease) {
                EventBus.getDefault().post(new UpdateOrderEvent());
                EventBus.getDefault().post(new FinishOrderDetailEvent());
                PaymentPosCenterFragment.this.finish();
            }
        });
    }
}
