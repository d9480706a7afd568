/*
 * Abstract base for order-list screens that inflates a vertical list layout and attaches an
 * OrderAdapter to its SuperRecyclerView once the view exists. Text filtering goes through the
 * adapter's Filter, and errors stop the list's refresh state after the base handling. lazyLoad is
 * empty here, so subclasses supply any loading.
 */
package com.biz.app.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.ui.order.OrderAdapter;
import com.biz.widget.recyclerview.SuperRecyclerView;

public abstract class BaseOrderListFragment extends BaseOrderInterceptFragment {

    protected SuperRecyclerView mSuperRecyclerView;
    public OrderAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vertical_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSuperRecyclerView = findViewById(R.id.list);

        // A new adapter is built on every view creation, so it is null until onViewCreated has
        // run.
        adapter = new OrderAdapter(this);
        mSuperRecyclerView.setAdapter(adapter);
    }

    @Override
    public void lazyLoad() {
    }

    public void filter(String str) {
        // Guards calls made before onViewCreated, which are then silently ignored.
        if (adapter != null)
            adapter.getFilter().filter(str);
    }

    @Override
    public void error(String error) {
        super.error(error);
        // Ends the pull-to-refresh state so the indicator stops after a failed load; this needs
        // the view to have been created.
        mSuperRecyclerView.refreshComplete();
    }
}
