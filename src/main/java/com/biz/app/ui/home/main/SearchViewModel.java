/*
 * Pages search results for a stored query. request() does nothing while searchText is null or
 * empty; otherwise it restarts at lastFlag "0". loadMore() continues from the lastFlag of the
 * previous OK reply. Non-OK or empty replies and failures go to the error stream.
 */
package com.biz.app.ui.home.main;

import android.text.TextUtils;

import com.biz.app.model.OrderModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.base.RestErrorInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class SearchViewModel extends BaseMainListViewModel {
    public SearchViewModel(Object tag) {
        super(tag);
    }

    /**
     * Defaults to 1. MainSearchFragment sets it from the intent's KEY_TYPE.
     */
    private int priorty = 1;

    private String lastFlag = "0";
    private String searchText;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public int getPriorty() {
        return priorty;
    }

    public void setPriorty(int priorty) {
        this.priorty = priorty;
    }

    @Override
    public void request(Consumer<List<OrderDetailInfo>> callback) {
        // An empty query sends no request and reaches neither the callback nor the error stream.
        if (TextUtils.isEmpty(searchText)) return;
        lastFlag = "0";
        submitRequest(OrderModel.searchOrderList(searchText, lastFlag, pageSize), (json) -> {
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
        // No query check here: it sends whatever searchText was last stored, with the current
        // cursor.
        submitRequest(OrderModel.searchOrderList(searchText, lastFlag, pageSize), (json) -> {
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
