package com.biz.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over mList. The context comes from the constructor, the fragment set with
 * setFragment, or else the RecyclerView it is attached to.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected List<T> mList = new ArrayList<>();
    private Context mContext;
    private BaseFragment mFragment;

    public BaseRecyclerViewAdapter() {
    }

    public BaseRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mContext == null) {
            mContext = recyclerView.getContext();
        }
    }

    /**
     * Copies the items into mList, so later changes of mList (drag, filter) leave the caller's list
     * alone; null means none.
     */
    public void setList(List<T> list) {
        mList = list != null ? new ArrayList<>(list) : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Appends the items; null appends nothing.
     */
    public void addList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
        mList.clear();
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Inflates a row with parent's layout params, not attached to it.
     */
    protected View inflater(@LayoutRes int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    public Context getContext() {
        if (mContext == null && mFragment != null) {
            return mFragment.getContext();
        }
        return mContext;
    }

    /**
     * The fragment's activity, else the activity behind the context; null when there is none.
     */
    public Activity getActivity() {
        if (mFragment != null && mFragment.getActivity() != null) {
            return mFragment.getActivity();
        }
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setFragment(BaseFragment fragment) {
        this.mFragment = fragment;
    }

    public BaseFragment getFragment() {
        return mFragment;
    }
}
