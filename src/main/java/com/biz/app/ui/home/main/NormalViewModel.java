/*
 * Pages normal orders. request() restarts at lastFlag "0". Each OK reply with data updates
 * lastFlag and passes deliveryVos to the callback, and loadMore() continues from the stored
 * cursor. Non-OK or empty replies and failures go to the error stream.
 */
package com.biz.app.ui.home.main;

import com.biz.app.model.OrderModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.base.RestErrorInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class NormalViewModel extends BaseMainListViewModel {
    public NormalViewModel(Object tag) {
        super(tag);
    }
    public String lastFlag = "0";

    @Override
    public void request(Consumer<List<OrderDetailInfo>> callback) {
        // Resetting before the call makes pull-to-refresh fetch the first page again, even after
        // several loadMore() calls.
        lastFlag = "0";
        submitRequest(OrderModel.normalOrderList(lastFlag, pageSize), (json) -> {

            if (json.isOk() && json.data != null) {
                lastFlag = json.data.lastFlag;
                Observable.just(json.data.deliveryVos).subscribe(callback);
            } else {
                error.onNext(new RestErrorInfo(json));
            }

        }, (e) -> {
            error.onNext(getError(e));
        });
    }

    @Override
    public void loadMore(Consumer<List<OrderDetailInfo>> callback) {
        submitRequest(OrderModel.normalOrderList(lastFlag, pageSize), (json) -> {

            if (json.isOk() && json.data != null) {
                lastFlag = json.data.lastFlag;
                Observable.just(json.data.deliveryVos).subscribe(callback);
            } else {
                error.onNext(new RestErrorInfo(json));
            }

        }, (e) -> {
            error.onNext(getError(e));
        });
    }
}
