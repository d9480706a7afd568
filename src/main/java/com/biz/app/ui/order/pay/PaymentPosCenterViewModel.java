/*
 * Holds the order taken from the intent and turns two server replies into success or a typed
 * failure for the POS payment screen. The status query passes a reply through only when it is OK
 * and not one of the not-yet-paid states. Those states are thrown as HttpErrorException, carrying
 * the local codes below so the screen can tell them apart. The result submit succeeds only on
 * SUCCESS. Every other OK reply is thrown as TextErrorException with a localized message.
 */
package com.biz.app.ui.order.pay;

import com.biz.app.R;
import com.biz.app.model.PayModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.application.BaseApplication;
import com.biz.http.HttpErrorException;
import com.biz.image.upload.TextErrorException;

import io.reactivex.functions.Consumer;

public class PaymentPosCenterViewModel extends BasePayViewModel {

    /**
     * Null when the intent has no "KEY_VALUE". Both request methods read its order code, so call
     * them only when it is set.
     */
    private OrderDetailInfo info;

    /**
     * Written into the response's code field of the thrown exception. The screen stays silent for
     * POS_STATUS_NOTPAY and shows the message for POS_STATUS_USERPAYING.
     */
    public static final int POS_STATUS_USERPAYING = 19901;
    public static final int POS_STATUS_NOTPAY = 19902;

    public PaymentPosCenterViewModel(Object object) {
        super(object);

        info = getActivity().getIntent().getParcelableExtra("KEY_VALUE");
        finishOrderInfo = getActivity().getIntent().getParcelableExtra("KEY_COMPLETE_DELIVERY_INFO");
    }

    public OrderDetailInfo getInfo() {
        return info;
    }


    /**
     * The outcome depends on the reply's data string. "USERPAYING" gives code 19901, and "NOTPAY"
     * or "PAYERROR" give 19902. Any other value, null included, reaches onSuccess, provided the
     * reply is OK.
     */
    public void requestPosResult(Consumer onSuccess, Consumer<Throwable> onError) {
        submitRequest(PayModel.queryPosStatus(getInfo().orderCode)
                .map(responseJsonResponse -> {
                    if (!responseJsonResponse.isOk()) {
                        throw new HttpErrorException(responseJsonResponse);
                    }

                    if ("USERPAYING".equals(responseJsonResponse.data)) {
                        HttpErrorException e =  new HttpErrorException(responseJsonResponse);
                        // The server message is replaced by local text, and the screen shows this
                        // text as it is.
                        e.getResponseJson().msg = getString(R.string.text_error_pos_userpaying);
                        e.getResponseJson().code = POS_STATUS_USERPAYING;

                        throw e;
                    }

                    // PAYERROR is grouped with NOTPAY, so a failed payment also leaves the screen
                    // waiting quietly for a new attempt.
                    if ("NOTPAY".equals(responseJsonResponse.data) || "PAYERROR"
                            .equals(responseJsonResponse.data)) {
                        HttpErrorException e =  new HttpErrorException(responseJsonResponse);
                        e.getResponseJson().code = POS_STATUS_NOTPAY;

                        throw e;
                    }

                    return responseJsonResponse;
                }), onSuccess, onError);
    }

    /**
     * A reply that is not OK keeps its server data inside an HttpErrorException. An OK reply is
     * mapped by its data: SUCCESS passes, NOT_EXIST and ERROR each get their own text, and FAIL
     * and every other value share one text.
     */
    public void submitPosResult(String resultJson, Consumer<Object> onSuccess, Consumer<Throwable> onError) {
        submitRequest(PayModel.submitPosNotify(resultJson, getInfo().orderCode)
                .map(responseJsonResponse -> {
                    if (!responseJsonResponse.isOk()) {
                        throw new HttpErrorException(responseJsonResponse);
                    }

                    if ("SUCCESS".equals(responseJsonResponse.data)) {
                        return responseJsonResponse;
                    }

                    new HttpErrorException(responseJsonResponse);
                    if ("FAIL".equals(responseJsonResponse.data)) {
                        throw new TextErrorException(BaseApplication.getAppContext().getString(R.string.text_error_pos_fall));
                    } else if ("NOT_EXIST".equals(responseJsonResponse.data)) {
                        throw new TextErrorException(BaseApplication.getAppContext().getString(R.string.text_error_pos_not_exists));
                    } else if ("ERROR".equals(responseJsonResponse.data)) {
                        throw new TextErrorException(BaseApplication.getAppContext().getString(R.string.text_error_pos));
                    } else {
                        throw new TextErrorException(BaseApplication.getAppContext().getString(R.string.text_error_pos_fall));
                    }
                }), onSuccess, onError);
    }
}
