package com.biz.widget.recyclerview;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.biz.http.R;

import java.util.List;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with an empty view and a "more" progress at the
 * bottom. Pull to refresh is off until a refresh listener is set. The default layout manager is a
 * vertical LinearLayoutManager.
 * <p>
 * Any change of the adapter's data ends the refresh and the "more" progress, and shows the empty
 * view when the adapter has no items.
 */
public class SuperRecyclerView extends FrameLayout {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private TextView mEmptyTitle;
    private View mMoreProgress;

    private OnMoreListener mOnMoreListener;
    /**
     * More is asked when at most this many items are left below the last visible one.
     */
    private int mItemsLeftToMore;
    /**
     * False after a short last page (setLoadCountHideMore).
     */
    private boolean mMoreEnabled = true;
    /**
     * True from onMoreAsked until the data changes or the progress is hidden, so one request is
     * asked at a time.
     */
    private boolean mLoadingMore;

    private RecyclerView.Adapter mAdapter;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onDataChanged();
        }
    };

    public SuperRecyclerView(Context context) {
        super(context);
        init();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_super_recyclerview, this);
        mRefreshLayout = findViewById(R.id.super_refresh_layout);
        mRecyclerView = findViewById(R.id.super_recycler_view);
        mEmptyView = findViewById(R.id.super_empty_view);
        mEmptyTitle = findViewById(R.id.super_empty_title);
        mMoreProgress = findViewById(R.id.super_more_progress);

        mRefreshLayout.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkMore(dy);
            }
        });
    }

    /**
     * Only a scroll towards the end asks for more, so a page that changes nothing never asks
     * again by itself.
     */
    private void checkMore(int dy) {
        if (mOnMoreListener == null || !mMoreEnabled || mLoadingMore || dy <= 0) return;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) return;
        int overallItemsCount = layoutManager.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int itemsBeforeMore = overallItemsCount - lastVisible - 1;
        if (overallItemsCount > 0 && lastVisible >= 0 && itemsBeforeMore <= mItemsLeftToMore) {
            mLoadingMore = true;
            mMoreProgress.setVisibility(VISIBLE);
            mOnMoreListener.onMoreAsked(overallItemsCount, itemsBeforeMore, lastVisible);
        }
    }

    private void onDataChanged() {
        mRefreshLayout.setRefreshing(false);
        hideMoreProgress();
        mEmptyView.setVisibility(mAdapter != null && mAdapter.getItemCount() == 0 ? VISIBLE : GONE);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerAdapterDataObserver(mDataObserver);
        }
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Turns pull to refresh on.
     */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Ends the refresh and the "more" progress.
     */
    public void refreshComplete() {
        mRefreshLayout.setRefreshing(false);
        hideMoreProgress();
    }

    /**
     * @param listener asked for more when the list is scrolled to within max items of its end
     * @param max      usually the page size
     */
    public void setupMoreListener(OnMoreListener listener, int max) {
        mOnMoreListener = listener;
        mItemsLeftToMore = max;
    }

    public void hideMoreProgress() {
        mLoadingMore = false;
        mMoreProgress.setVisibility(GONE);
    }

    public void setEmptyTitleText(@StringRes int resId) {
        mEmptyTitle.setText(resId);
    }

    /**
     * A last page shorter than the max of setupMoreListener means there is nothing more: more is
     * no longer asked until a full page comes again.
     */
    public void setLoadCountHideMore(List<?> lastPage) {
        mMoreEnabled = lastPage != null && lastPage.size() >= mItemsLeftToMore;
        hideMoreProgress();
    }
}
