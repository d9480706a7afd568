/*
 * Adds the scan-to-pay request to the shared pay view model and loads finish-order data from the
 * launching intent.
 */
package com.biz.app.ui.order.pay;

import com.biz.app.model.PayModel;
import com.biz.http.ResponseJson;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class PaymentCenterViewModel extends BasePayViewModel {
	public PaymentCenterViewModel(Object activity) {
		super(activity);
		// getActivity must already return an activity here.
		finishOrderInfo = getActivity().getIntent().getParcelableExtra("KEY_COMPLETE_DELIVERY_INFO");
	}

	public void scanPay(final String deliveryCode, String paymentCode, int type, final Consumer<String> consumer) {
		submitRequest(PayModel.scanPay(deliveryCode, paymentCode, type), (ResponseJson json) -> {
			if (json.isOk()) {
				Observable.just("").subscribe(consumer);
				unSubscribe();
			} else if (json.code == 8011) {
				showRepeatPay();
			}
		}, (throwable) -> {
			// Network failures reach the error stream as a message and never reach the consumer.
			error.onNext(getError(throwable));
		});
	}
}
