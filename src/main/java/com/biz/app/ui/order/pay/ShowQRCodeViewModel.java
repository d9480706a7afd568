/*
 * Reads the pay type ("KEY_ID", default 0) and the order from the intent, and keeps the order's
 * delivery code for every request. The QR code request hands the code URL to the caller. The
 * result query and the two-minute poll are passed to the base class with the stored delivery code.
 */
package com.biz.app.ui.order.pay;

import com.biz.app.model.PayModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.http.HttpErrorException;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ShowQRCodeViewModel extends BasePayViewModel {


    /**
     * Stays null when the intent has no order, and is then passed on as null.
     */
    private String deliveryCode;
    private int payType;

    private OrderDetailInfo info;

    public ShowQRCodeViewModel(Object object) {
        super(object);

        payType = getActivity().getIntent().getIntExtra("KEY_ID", 0);
        info = getActivity().getIntent().getParcelableExtra("KEY_VALUE");
        if (info != null) {
            deliveryCode = info.deliveryCode;
        }
    }

    public void getQRCode(Consumer<String> callback) {
        submitRequest(PayModel.qrCode(deliveryCode, payType), response -> {
            if (response.isOk()) {
                // The URL reaches the callback at once through a one-item Observable; RxJava
                // rejects a null item, so a null codeUrl throws here instead.
                Observable.just(response.data.codeUrl).subscribe(callback);
            } else {
                // Code 8011 only shows the repeat-pay notice, and the callback is not called.
                // Every other failing code is thrown as HttpErrorException.
                if (response.code == 8011) {
                    showRepeatPay();
                } else if (response.code == 8010) {
                    throw new HttpErrorException(response);
                } else {
                    throw new HttpErrorException(response);
                }
            }
        }, (t) -> {
            // Request errors go to the shared error stream, not to the callback, so the fragment's
            // callback never sees them.
            error.onNext(getError(t));
        });
    }

    public void requestResult(Consumer consumer, Action onComplete) {
        super.requestResult(this.deliveryCode,consumer,onComplete);
    }

    public void getResultForTwoMinutes(Consumer consumer){
        super.getResultForTwoMinutes(this.deliveryCode,consumer);
    }

}
