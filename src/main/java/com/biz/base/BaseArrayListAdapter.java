/*
 * Adapts a list held in mList for a list view: setList swaps the list and notifies observers,
 * getCount and getItem read mList directly, and inflater builds rows with the constructor's
 * context.
 */
package com.biz.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list; subclasses write getView.
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {
    private final Context mContext;
    protected List<T> mList = new ArrayList<>();

    public BaseArrayListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the items; null means none.
     */
    public void setList(List<T> list) {
        // The caller's list is kept itself, not copied, so later edits to it show after the next
        // notifyDataSetChanged.
        mList = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside 0 to getCount() minus 1 throws from List.get.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when it moves.
        return position;
    }

    /**
     * Inflates a row with parent's layout params, not attached to it.
     */
    protected View inflater(@LayoutRes int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }
}
