/*
 * Contract for main-tab order lists: request() loads the first page and loadMore() the next, each
 * passing OrderDetailInfo items to the callback. pageSize, 20, is sent with each page request.
 */
package com.biz.app.ui.home.main;

import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.base.BaseViewModel;

import io.reactivex.functions.Consumer;

import java.util.List;

public abstract class BaseMainListViewModel extends BaseViewModel {
    public int pageSize = 20;

    public BaseMainListViewModel(Object tag) {
        super(tag);
    }

    public abstract void request(final Consumer<List<OrderDetailInfo>> callback);


    public abstract void loadMore(final Consumer<List<OrderDetailInfo>> callback);
}
