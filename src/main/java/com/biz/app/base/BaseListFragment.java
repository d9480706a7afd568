package com.biz.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.app.R;
import com.biz.widget.recyclerview.SuperRecyclerView;

/**
 * Screen with a single list: inflates the vertical list layout and finds its SuperRecyclerView;
 * the subclass sets the adapter and listeners after super.onViewCreated.
 */
public class BaseListFragment extends BaseOrderInterceptFragment {

    protected SuperRecyclerView mSuperRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vertical_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSuperRecyclerView = findViewById(R.id.list);
    }

    /**
     * Ends the refresh indicator on failure so the list does not stay in its loading state.
     */
    @Override
    public void error(String error) {
        super.error(error);
        if (mSuperRecyclerView != null) {
            mSuperRecyclerView.refreshComplete();
        }
    }
}
