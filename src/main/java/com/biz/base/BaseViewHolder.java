package com.biz.base;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ViewHolder with lookup shortcuts on its itemView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public <T extends View> T getView(@IdRes int id) {
        return itemView.findViewById(id);
    }

    /**
     * Inflates a row with parent's layout params but does not add it; the caller adds it.
     */
    public static View inflater(@LayoutRes int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public void setTextView(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
