/*
 * Drives the pay-result and finish-order flows for a pay screen. getResult and
 * getResultForTwoMinutes start a main-thread poll whose ticks call requestResult. An ok answer
 * hands "" to the caller's consumer and disposes the shared subscription. Code 8011 opens the
 * repeat-pay dialog, whose confirm ends the activity with PaymentCenterFragment.PAY_AGAIN.
 * submitCompleteDelivery sends finishOrderInfo and routes the answer to callbacks or dialogs; the
 * coupon branch leads to apply and then to a status dialog whose dismissal finishes the activity.
 * onDestroy disposes any running poll.
 */
package com.biz.app.ui.order.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.biz.app.R;
import com.biz.app.model.OrderModel;
import com.biz.app.model.PayModel;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.FinishOrderInfo;
import com.biz.app.model.entity.TicjetApplySuccEntity;
import com.biz.app.model.entity.TicjetRecordEntity;
import com.biz.app.ui.order.BaseOrderInterceptViewModel;
import com.biz.app.widget.CenterTipsDialogFragment;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.http.HttpErrorException;
import com.biz.http.ResponseJson;
import com.biz.util.GsonUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class BasePayViewModel extends BaseOrderInterceptViewModel {

	/**
	 * Two seconds, expressed in milliseconds.
	 */
	public static final long PAY_DELAYED = (2 * 1000);

	public BasePayViewModel(Object activity) {
		super(activity);
	}

	/**
	 * Holds the one poll being tracked; each new poll disposes the previous handle before
	 * replacing it.
	 */
	public Disposable subscription;
	/**
	 * Request body for OrderModel.finish; it must be set before submitCompleteDelivery runs,
	 * either through the setter or by a subclass.
	 */
	protected FinishOrderInfo finishOrderInfo;

	public void setFinishOrderInfo(FinishOrderInfo finishOrderInfo) {
		this.finishOrderInfo = finishOrderInfo;
	}

	public void setIdCard(String idCard) {
		// Does nothing when no FinishOrderInfo is set yet, so call it after setFinishOrderInfo.
		if (finishOrderInfo != null) {
			this.finishOrderInfo.idCard = idCard;
		}
	}

	/**
	 * Polls on the main thread: first tick after 9 s, then one every 5 s, for seconds / 5 ticks.
	 * polling(30) gives 6 ticks (9 to 34 s) and polling(120) gives 24 ticks (last at 124 s).
	 * Fewer than 5 seconds give take(0), which completes at once.
	 */
	public Flowable polling(int seconds) {
		// The tick count uses integer division, so polling(34) also gives 6 ticks and the leftover
		// seconds are dropped.
		return Flowable.interval(9, 5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).take(seconds / 5);
	}

	/**
	 * Queries the payment result on every tick. The handle is kept in subscription so a success
	 * can stop polling through unSubscribe; a polling still running is stopped first. Disposal
	 * also suppresses completion, so the reconnect dialog appears only when every tick has passed
	 * without success.
	 */
	public void getResult(String deliveryCode, final Consumer<String> consumer) {
		// Disposing first keeps two polls from querying in parallel and keeps the older handle
		// from being lost.
		unSubscribe();
		subscription = polling(30).doOnComplete(() -> {
			showReconnectDialog(deliveryCode, consumer);
		}).subscribe((tick) -> {
			// Each tick sends its own request without waiting for the last one, so with 5 s
			// spacing a slow answer can still be pending when the next request leaves.
			requestResult(deliveryCode, consumer);
		});
	}

	/**
	 * Same as getResult but with 24 ticks; the reconnect dialog's retry calls getResult, so a
	 * retry polls for the 30 s window, not two minutes.
	 */
	public void getResultForTwoMinutes(String deliveryCode, final Consumer<String> consumer) {
		unSubscribe();
		subscription = polling(120).doOnComplete(() -> {
			showReconnectDialog(deliveryCode, consumer);
		}).subscribe((tick) -> {
			requestResult(deliveryCode, consumer);
		});
	}

	/**
	 * Non-ok codes other than 8011 go to onError. 8011 shows the repeat-pay dialog without
	 * stopping polling.
	 */
	public void requestResult(String deliveryCode, final Consumer<String> consumer, final Consumer<Throwable> onError) {
		// Network failures and non-ok codes other than 8011 both reach onError.
		submitRequest(PayModel.payResult(deliveryCode), (ResponseJson json) -> {
			if (json.isOk()) {
				// The empty string is only a signal; the consumer runs before unSubscribe stops
				// the poll.
				Observable.just("").subscribe(consumer);
				unSubscribe();
			} else if (json.code == 8011) {
				showRepeatPay();
			} else {
				onError.accept(new HttpErrorException(json));
			}
		}, onError);
	}

	/**
	 * Non-ok codes other than 8011 are dropped here, so a poll simply waits for its next tick;
	 * network failures go to the inherited error handler.
	 */
	public void requestResult(String deliveryCode, final Consumer<String> consumer) {
		submitRequest(PayModel.payResult(deliveryCode), (ResponseJson json) -> {
			if (json.isOk()) {
				Observable.just("").subscribe(consumer);
				unSubscribe();
			} else if (json.code == 8011) {
				showRepeatPay();
			}
		}, error::onError);
	}

	/**
	 * Code 8010 is matched and given no action, so it shows no dialog and sends no error.
	 */
	public void requestResult(String deliveryCode, final Consumer<String> consumer, final Action onComplete) {
		submitRequest(PayModel.payResult(deliveryCode), (ResponseJson json) -> {
			if (json.isOk()) {
				consumer.accept("");
				unSubscribe();
			} else if (json.code == 8011) {
				showRepeatPay();
			} else if (json.code == 8010) {
			} else {
				error.onError(new HttpErrorException(json));
			}
		}, error::onError, onComplete);
	}

	/**
	 * Routes the finish-order response. Completion goes to consumerFinish, and a coupon that can
	 * be issued opens the coupon dialog instead. 8017 shows the overdue dialog and passes msg to
	 * overdueListener, and 8019 hands null to interceptListener. Anything else, including network
	 * errors, goes to onError.
	 */
	@SuppressLint(value = {"CheckResult"})
	public void submitCompleteDelivery(final Consumer<DeliveryInterceptEntiy> interceptListener, final Consumer<String> overdueListener, final Consumer<Boolean> consumerFinish, final Consumer<Throwable> onError) {
		submitRequest(OrderModel.finish(finishOrderInfo), (ResponseJson json) -> {
			if (json.isOk()) {
				// A Boolean payload decides the outcome by itself: true finishes, false is treated
				// as an error even though the answer was ok.
				if (json.data instanceof Boolean) {
					if ((Boolean) json.data) {
						Flowable.just(true).subscribe(consumerFinish);
					} else {
						onError.accept(new HttpErrorException(json));
					}
				} else {
					// Any other payload is turned back into JSON and re-read as a
					// TicjetRecordEntity to look for a coupon offer.
					final String dataJson = GsonUtil.toJson(json.data);
					if (json.data instanceof String || TextUtils.isEmpty(dataJson)) {
						Flowable.just(true).subscribe(consumerFinish);
					} else {
						final TicjetRecordEntity entity = GsonUtil.fromJson(dataJson, TicjetRecordEntity.class);
						// The coupon dialog needs both deliveryCode and couponName; if either is
						// empty the order counts as finished.
						if (entity == null || TextUtils.isEmpty(entity.deliveryCode) || TextUtils.isEmpty(entity.couponName)) {
							Flowable.just(true).subscribe(consumerFinish);
						} else {
							showCouponDialog(entity);
						}
					}
				}
			} else if (json.code == 8016) {
				// Code 8016 is handled like a successful finish.
				Flowable.just(true).subscribe(consumerFinish);
			} else if (json.code == 8017) {
				showOverdueDialog();
				Flowable.just(json.msg).subscribe(overdueListener);
			} else if (json.code == 8019) {
				// The intercept listener receives null here, so it must not expect an entity.
				interceptListener.accept(null);
			} else {
				onError.accept(new HttpErrorException(json));
			}
		}, (final Throwable throwable) -> {
			onError.accept(throwable);
		});
	}

	public void showCouponDialog(final TicjetRecordEntity entity) {
		if (getActivity() == null || entity == null) {
			return;
		}
		TipsDialogFragment.TipsContent content = new TipsDialogFragment.TipsContent();
		// The message names the coupon; the left button applies for it and the right button
		// declines.
		content.tipsMsg = "是否发放" + entity.couponName;
		content.rghitText = "不发券";
		content.leftText = "申请发券";
		content.leftTextColor = R.color.blue_light;
		content.rghitTextColor = R.color.color_666666;
		TipsDialogFragment.newInstance(content).setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
			@Override
			public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {
				if (getActivity() != null) {
					// The progress indicator is shown for the apply call and hidden again on both
					// success and failure.
					getActivity().setProgressVisible(true);
				}
				apply(entity.deliveryCode, (TicjetApplySuccEntity result) -> {
					if (getActivity() != null) {
						getActivity().setProgressVisible(false);
					}
					// A null result leaves the platform name empty in the success message.
					String couponPlace = result != null ? result.couponUsePlatformName : "";
					showCouponStatusDialog(true, "申请成功，优惠券在订单完成后2-5天发放，请在" + couponPlace + "查收");
				}, (final Throwable throwable) -> {
					// An empty status makes showCouponStatusDialog fall back to its failure text;
					// jump is true, so dismissing that dialog still finishes the activity.
					showCouponStatusDialog(true, "");
					if (getActivity() != null) {
						getActivity().setProgressVisible(false);
					}
				});
			}

			@Override
			public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
				if (getActivity() != null) {
					// Declining ends the screen with RESULT_OK, the same result as after the
					// status dialog.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}).showDialogFragment(getActivity().getSupportFragmentManager());
	}

	public void showCouponStatusDialog(boolean jump, String couponStatus) {
		// The default failure text is filled in before the activity check.
		if (TextUtils.isEmpty(couponStatus)) {
			couponStatus = "申请失败,请到历史订单中，进行发券";
		}
		if (getActivity() == null)
			return;
		CenterTipsDialogFragment fragment = CenterTipsDialogFragment.newInstance(couponStatus);
		fragment.setOnDismissListener(() -> {
			if (jump) {
				// The activity is checked again because it may be gone by the time the dialog is
				// dismissed.
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		});
		fragment.showDialogFragment(getActivity().getSupportFragmentManager());
	}

	public void showOverdueDialog() {
		if (getActivity() == null)
			return;
		// Both click handlers are empty, so this dialog only informs.
		TipsDialogFragment.newInstance(getString(R.string.text_overdue_cause), getString(R.string.text_add),
				true).setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
			@Override
			public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {

			}

			@Override
			public void onRightClick(View view, TipsDialogFragment.TipsContent content) {

			}
		}).showDialogFragment(getActivity().getSupportFragmentManager());
	}

	public void showReconnectDialog(String deliveryCode, final Consumer<String> consumer) {
		if (getActivity() == null)
			return;
		TipsDialogFragment.newInstance(getString(R.string.text_net_exception), getString(R.string.btn_cancel),
				getString(R.string.text_reconnect)).setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
					@Override
					public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {
						// Restarts a 30 s poll, whichever polling method started the one that ran
						// out.
						getResult(deliveryCode, consumer);
					}

					@Override
					public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
						if (getActivity() != null) {
							// Closes without setting a result.
							getActivity().finish();
						}
					}
				}).showDialogFragment(getActivity().getSupportFragmentManager());
	}

	// 业务提示框，再次支付
	public void showRepeatPay() {
		if(getActivity() == null)
			return;
		// Only the right button acts; the left handler is empty.
		TipsDialogFragment.newInstance(getString(R.string.text_delivery_order_has_a_exception), true).setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
			@Override
			public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
				// Stops polling before closing, so no later tick acts on a finished page.
				unSubscribe();
				payAgainResult();
			}

			@Override
			public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {

			}
		}).showDialogFragment(getActivity().getSupportFragmentManager());
	}

	// 申请发券
	public void apply(String deliveryCode, Consumer<TicjetApplySuccEntity> onSuccess, Consumer<Throwable> onError) {
		// Non-ok responses are turned into HttpErrorException so they reach onError rather than
		// onSuccess.
		submitRequest(OrderModel.ticketApply(deliveryCode).map((ResponseJson json) -> {
			// Only an ok answer is cast to the success entity.
			if (json.isOk()) {
				return (TicjetApplySuccEntity) json.data;
			}
			throw new HttpErrorException(json);
		}), onSuccess, onError);
	}

	// 再次支付,结束当前页面
	public void payAgainResult() {
		if (getActivity() != null) {
			// The result code equals the server code 8011; PaymentCenterFragment passes it on to
			// its own caller.
			getActivity().setResult(PaymentCenterFragment.PAY_AGAIN);
			getActivity().finish();
		}
	}

	public void unSubscribe() {
		// dispose leaves the field set; calling it again on a disposed handle has no further
		// effect.
		if (subscription != null) {
			subscription.dispose();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the parent's teardown so no tick fires on a destroyed screen.
		unSubscribe();
	}
}
