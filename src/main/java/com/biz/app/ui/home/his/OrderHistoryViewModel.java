/*
 * Runs the order-history search and routes the outcome. An OK reply's data goes to the caller's
 * callback. A non-OK reply or a failed request goes to the inherited error stream, so the callback
 * only ever receives successful results.
 */
package com.biz.app.ui.home.his;

import com.biz.app.model.OrderModel;
import com.biz.app.model.entity.OrderHisSearchInfo;
import com.biz.app.model.entity.OrderListInfo;
import com.biz.app.ui.order.pay.BasePayViewModel;
import com.biz.base.RestErrorInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class OrderHistoryViewModel extends BasePayViewModel {

    public OrderHistoryViewModel(Object tag) {
        super(tag);
    }

    public void searchHistory(OrderHisSearchInfo info, final Consumer<OrderListInfo> callback) {

        submitRequest(OrderModel.hisOrderList(info), json -> {
            if (json.isOk()) {
                Observable.just(json.data).subscribe(callback, (e) -> {
                }, () -> {
                });
            } else {
                error.onNext(new RestErrorInfo(json));
            }
        }, (e) -> {
            error.onNext(getError(e));
        });

    }


}
