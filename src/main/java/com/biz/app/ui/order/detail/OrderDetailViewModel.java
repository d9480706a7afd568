/*
 * Holds the order detail for the detail screen and wraps the order API calls, which are keyed by
 * its delivery code. The detail starts as the KEY_INFO parcelable from the host activity's intent
 * and is replaced by each successful request; while it is null the code getters return an empty
 * string. Each call turns a failed ResponseJson into HttpErrorException, so the submit helpers
 * pass it on as an error.
 */
package com.biz.app.ui.order.detail;

import android.annotation.SuppressLint;

import com.biz.app.model.OrderModel;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.RelativeVirtualMobileInfo;
import com.biz.app.ui.order.BaseOrderInterceptViewModel;
import com.biz.http.HttpErrorException;
import com.biz.http.ResponseJson;

import io.reactivex.functions.Consumer;

public class OrderDetailViewModel extends BaseOrderInterceptViewModel {

    private OrderDetailInfo detailInfo;

    public OrderDetailViewModel(Object host) {
        super(host);
        detailInfo = getActivity().getIntent().getParcelableExtra("KEY_INFO");
    }

    public String getDeliveryCode() {
        return getDetailInfo() != null ? getDetailInfo().deliveryCode : "";
    }

    public String getOrderCode() {
        return getDetailInfo() != null ? getDetailInfo().orderCode : "";
    }

    public String getReceiverMobile() {
        return getDetailInfo() != null ? getDetailInfo().receiverMobile : "";
    }

    public void setDetailInfo(OrderDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }

    public OrderDetailInfo getDetailInfo() {
        return detailInfo;
    }

    /**
     * A non-OK response or one without data fails and leaves the stored detail unchanged;
     * otherwise the new detail is stored before the consumer runs, so the getters already return
     * fresh values.
     */
    public void request(Consumer<OrderDetailInfo> consumer, Consumer<Throwable> onError) {
        submitRequest(OrderModel.detail(getDeliveryCode()).map((ResponseJson<OrderDetailInfo> responseJson) -> {
            if (!responseJson.isOk() || responseJson.data == null) throw new HttpErrorException(responseJson);
            setDetailInfo(responseJson.data);
            return responseJson.data;
        }), consumer, onError);

    }

    @SuppressLint("CheckResult")
    public void accept(Consumer<Boolean> consumer, Consumer<DeliveryInterceptEntiy> interceptListener) {
        submitRequestThrowError(OrderModel
                .accept(getDeliveryCode())
                .map(responseJson -> {
                    if (responseJson.isOk()) return true;
                    // 8019: the delivery is intercepted
                    if (responseJson.code == 8019) {
                        interceptListener.accept(null);
                        return false;
                    }

                    throw new HttpErrorException(responseJson);
                }), consumer);
    }

    /**
     * Emits the stored delivery code on success.
     */
    public void cancel(Consumer<String> consumer) {
        submitRequestThrowError(OrderModel.cancel(getDeliveryCode())
                .map(responseJson -> {
                    if (responseJson.isOk()) return getDeliveryCode();
                    throw new HttpErrorException(responseJson);
                }), consumer);
    }

    /**
     * Uses the delivery code passed in rather than the stored one, and an OK response's data is
     * passed on as it is.
     */
    public void call(String deliverCode, Consumer<RelativeVirtualMobileInfo> consumer) {
        submitRequestThrowError(OrderModel.call(deliverCode)
                .map(responseJson -> {
                    if (responseJson.isOk()) return responseJson.data;
                    throw new HttpErrorException(responseJson);
                }), consumer);
    }

}
