/*
 * Shows the payment screen for an order passed in the launching intent: the unpaid amount, the
 * order code, and two rows, one to scan a payment code and one to show a QR code. On entry it
 * checks once whether the order is already paid and offers to close if it is. A scanned code
 * starts scanPay together with a 30 s poll, and whichever reports success first closes the screen
 * with RESULT_OK and KEY_BOOLEAN true; isGetComplete keeps this from running twice. PAY_AGAIN
 * results from child screens are passed up to the caller.
 */
package com.biz.app.ui.order.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.event.FinishOrderDetailEvent;
import com.biz.app.event.UpdateOrderEvent;
import com.biz.app.map.QueryLocUtil;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.order.detail.TwoHorizontalViewHolder;
import com.biz.app.widget.PayWaitDialogFragment;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.util.IntentBuilder;
import com.biz.util.PriceUtil;
import com.biz.util.Utils;

import de.greenrobot.event.EventBus;

public class PaymentCenterFragment extends BaseOrderInterceptFragment {
	private PayWaitDialogFragment mAlertDialog;
	/**
	 * Request codes for the scan and show-QR child screens.
	 */
	public static final int SCAN_QR_CODE_REQUEST = 6008;
	public static final int GO_PAY_REQUEST = 5008;
	/**
	 * Used as an activity result code and set to the same value as the server's repeat-pay code.
	 */
	public static final int PAY_AGAIN = 8011;
	private OrderDetailInfo info;
	private boolean isRe;
	private int payType;

	public PaymentCenterFragment() {
		isGetComplete = false;
	}

	private PaymentCenterViewModel viewModel;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The view model reads KEY_COMPLETE_DELIVERY_INFO from the activity's intent in its
		// constructor, so it is built once the fragment is attached.
		viewModel = new PaymentCenterViewModel(getBaseActivity());
		initViewModel(viewModel);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payment_center_layout, container, false);
		mToolbar = getView(getBaseActivity(), R.id.toolbar);
		setTitle(R.string.text_payment_center);
		return view;
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order comes from KEY_VALUE, and the pay type from KEY_ID, which defaults to 0.
		this.info = getBaseActivity().getIntent().getParcelableExtra("KEY_VALUE");
		this.payType = getBaseActivity().getIntent().getIntExtra("KEY_ID", 0);
		LinearLayout linearLayout = findViewById(view, R.id.layout1);
		LinearLayout linearLayout2 = findViewById(view, R.id.linear_layout);
		final TextView textView = findViewById(view, R.id.account);
		textView.setText(PriceUtil.formatRMB(this.info.unpaidAmount));
		TwoHorizontalViewHolder.createView(linearLayout, R.string.text_order_id, this.info != null ? this.info.orderCode : "");
		TwoHorizontalViewHolder scanHolder = TwoHorizontalViewHolder.createView(linearLayout2, R.string.text_scan, "");
		scanOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentBuilder.Builder().putExtra("KEY_VALUE", info).startParentActivity(getBaseActivity(), ScanQRCodeFragment.class, PaymentCenterFragment.SCAN_QR_CODE_REQUEST);
			}
		};
		scanHolder.title.setCompoundDrawablesWithIntrinsicBounds(getBaseActivity().getResources().getDrawable(R.drawable.ic_scan_24dp), null, null, null);
		scanHolder.title.setCompoundDrawablePadding(Utils.dip2px(8));
		scanHolder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, getBaseActivity().getResources().getDrawable(R.drawable.ic_right), null);
		TwoHorizontalViewHolder payHolder = TwoHorizontalViewHolder.createView(linearLayout2, R.string.text_pay, "");
		payOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing KEY_ID leaves payType at 0, which makes the pay row do nothing.
				if (payType == 0) {
					return;
				}
				IntentBuilder.Builder().putExtra("KEY_VALUE", info).putExtra("KEY_ID", payType).startParentActivity(getBaseActivity(), ShowQRCodeFragment.class, GO_PAY_REQUEST);
			}
		};
		payHolder.title.setCompoundDrawablesWithIntrinsicBounds(getBaseActivity().getResources().getDrawable(R.drawable.ic_qrcode_24dp), null, null, null);
		payHolder.title.setCompoundDrawablePadding(Utils.dip2px(8));
		payHolder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, getBaseActivity().getResources().getDrawable(R.drawable.ic_right), null);
		// Both the row and its trailing text get the listener, so a tap on either one opens the
		// screen.
		scanHolder.itemView.setOnClickListener(scanOnClickListener);
		scanHolder.text.setOnClickListener(scanOnClickListener);
		payHolder.itemView.setOnClickListener(payOnClickListener);
		payHolder.text.setOnClickListener(payOnClickListener);
		// A one-off paid check: errors and unexpected codes go to the empty handler, and a paid
		// order shows a dialog whose right button runs payComplete.
		viewModel.requestResult(this.info.deliveryCode, (String s) -> {
			TipsDialogFragment.newInstance("订单已支付,请返回完成订单", "好的", true).setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
				@Override
				public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
					payComplete();
				}

				@Override
				public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {
				}
			}).showDialogFragment(getChildFragmentManager());
		}, (Throwable thr) -> {
		});
	}

	View.OnClickListener scanOnClickListener;
	View.OnClickListener payOnClickListener;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SCAN_QR_CODE_REQUEST && data != null) {
				final String paymentCode = data.getStringExtra("PAYMENT_CODE");
				scanPay(paymentCode);
			} else if (requestCode == GO_PAY_REQUEST) {
				// payComplete sets the result again, this time with KEY_BOOLEAN data, so that
				// later result is the one that applies.
				getBaseActivity().setResult(Activity.RESULT_OK);
				payComplete();
			}
		}
		// This is checked apart from the RESULT_OK branch because 8011 is its own result code.
		if (resultCode == PAY_AGAIN) {
			getBaseActivity().setResult(PAY_AGAIN);
			this.finish();
		}
	}

	/**
	 * Set by the first success from either scanPay or polling so payComplete runs only once.
	 */
	private boolean isGetComplete;

	private void scanPay(final String paymentCode) {
		if (this.info == null)
			return;
		// Dismissing any earlier wait dialog means a rescan never stacks two of them.
		if (mAlertDialog != null) {
			mAlertDialog.dismissDialog();
		}
		mAlertDialog = PayWaitDialogFragment.newInstance();
		mAlertDialog.showDialogFragment(getChildFragmentManager());
		// An ok scan answer also disposes the poll that starts just below.
		viewModel.scanPay(this.info.deliveryCode, paymentCode, payType, (String o) -> {
			if (!isGetComplete) {
				payComplete();
				isGetComplete = true;
			}
		});
		// Its first query goes out 9 s after the call; if every tick fails, the reconnect dialog
		// appears.
		viewModel.getResult(info.deliveryCode, (String s) -> {
			if (!isGetComplete) {
				payComplete();
				isGetComplete = true;
			}
		});
	}

	private QueryLocUtil queryLoc;

	@Override
	public void onPause() {
		super.onPause();
		// Cleared after release so onDestroyView does not release it a second time.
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

	final void payComplete() {
		// Errors while dismissing are printed and ignored so the result is still set and the
		// screen still closes.
		try {
			if (this.mAlertDialog != null) {
				this.mAlertDialog.dismissDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("KEY_BOOLEAN", true);
		getBaseActivity().setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void error(String message) {
		super.error(message);
	}

	@Override
	protected void operationDelivery(DeliveryInterceptEntiy entiy, boolean isReject) {
		viewModel.updateIntercept(entiy.deliveryCode, isReject, (msg) -> {
			// Only when the intercept is not rejected does it post refresh events and close; a
			// rejection leaves the screen open.
			if (!isReject) {
				EventBus.getDefault().post(new UpdateOrderEvent());
				EventBus.getDefault().post(new FinishOrderDetailEvent());
				this.finish();
			}
		});
	}
}
