/*
 * Search screen opened from the main tabs. It reads the tab's KEY_TYPE from the launching intent
 * into SearchViewModel, makes the search box editable and focused, and runs a first-page search
 * each time requesSearchList delivers text. Reaching the end of the list appends the next page,
 * and clearing the search empties the adapter.
 */
package com.biz.app.ui.home.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.biz.app.R;
import com.biz.app.ui.home.SearchOrderListFragment;

public class MainSearchFragment extends SearchOrderListFragment {
    SearchViewModel viewModel;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = new SearchViewModel(this);
        initViewModel(viewModel);
        // Falls back to 1 when the launching intent has no KEY_TYPE extra.
        viewModel.setPriorty(getActivity().getIntent().getIntExtra("KEY_TYPE", 1));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editSearch.setFocusable(true);
        editSearch.setFocusableInTouchMode(true);
        editSearch.requestFocus();
        editSearch.requestFocusFromTouch();

        ivBack.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.VISIBLE);
        llSearch.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));


        mSuperRecyclerView.setupMoreListener((int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) -> {
            loadMore();
        }, viewModel.pageSize);
    }

    private void request() {
        viewModel.request((list) -> {
            adapter.setList(list);
            mSuperRecyclerView.refreshComplete();
        });
    }

    private void loadMore() {
        viewModel.loadMore((list) -> {
            adapter.addList(list);
            mSuperRecyclerView.refreshComplete();
        });
    }


    @Override
    public void requesSearchList(String msg) {
        // The text is stored before request() so the view model sends it. Each new search restarts
        // from the first page.
        viewModel.setSearchText(msg);

        mSuperRecyclerView.setRefreshing(true);
        request();
    }

    @Override
    public void clearSearchList() {
        super.clearSearchList();
        adapter.clearAll();
    }

}
