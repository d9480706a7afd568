/*
 * Shared screen for the main order tabs. A subclass assigns viewModel in onAttach; this class
 * wires pull-to-refresh to request() and load-more to loadMore(), and both feed the adapter. The
 * search box is read-only here; touching it opens MainSearchFragment in a parent activity, passing
 * the tab's page type. The first load runs 500 ms after the view is created, and an
 * UpdateMainOrderEvent reloads the list.
 */
package com.biz.app.ui.home.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.biz.app.R;
import com.biz.app.event.UpdateMainOrderEvent;
import com.biz.app.ui.home.SearchOrderListFragment;
import com.biz.util.IntentBuilder;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class BaseMainOrderListFragment extends SearchOrderListFragment {
    protected BaseMainListViewModel viewModel;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSuperRecyclerView.setRefreshListener(() -> {
            request();
        });
        mSuperRecyclerView.setupMoreListener((int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) -> {
            loadMore();

        }, viewModel.pageSize);

        editSearch.setFocusable(false);
        editSearch.setFocusableInTouchMode(false);
        // The inherited text watcher is removed so that no text change can filter this tab's list.
        editSearch.removeTextChangedListener(textWatcher);
        editSearch.setOnTouchListener((view1, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                IntentBuilder.Builder()
                        .putExtra("KEY_TYPE", getPageType())
                        .startParentActivity(getActivity(),
                                MainSearchFragment.class, false);
            }
            // Returning false lets the touch continue to the view's normal handling.
            return false;
        });
        llSearch.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_transparent));
        setProgressVisible(true);
        // The delayed first load is bound through the view model. The progress shown above is
        // hidden by request()'s callback or by error().
        viewModel.bindUi(Observable.just(0).delay(500, TimeUnit.MILLISECONDS), (o) -> {
            request();

        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void request() {
        viewModel.request((list) -> {
            adapter.setList(list);
            setProgressVisible(false);
        });
    }

    protected void loadMore() {
        viewModel.loadMore((list) -> {
            adapter.addList(list);
            setProgressVisible(false);
        });
    }


    public void onEventMainThread(UpdateMainOrderEvent event) {
        if (event == null) return;
        request();
    }

    protected int getPageType() {
        return 0;
    }

    @Override
    public void error(String msg) {
        // On failure, hides progress, shows the message through the host activity, and stops the
        // refresh spinner if the list view exists.
        setProgressVisible(false);
        getBaseActivity().error(msg);
        if (mSuperRecyclerView != null) {
            mSuperRecyclerView.refreshComplete();
        }
    }
}
