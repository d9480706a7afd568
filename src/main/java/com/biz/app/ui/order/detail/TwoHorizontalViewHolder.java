/*
 * Builds two-column title and value rows and adds each one to its parent as soon as it is
 * inflated. The constructor binds the title, the value and the two image buttons, and keeps the
 * inflated row in rootView. createImageView uses the image layout; both createView overloads use
 * the text layout and make the value selectable.
 */
package com.biz.app.ui.order.detail;

import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.base.BaseViewHolder;

public class TwoHorizontalViewHolder extends BaseViewHolder {

    public TextView title;
    public TextView text;
    public ImageView btnMsg;
    public ImageView btnPhone;
    public View rootView;

    TwoHorizontalViewHolder(View view) {
        super(view);
        rootView = view;
        title = findViewById(R.id.title);
        text = findViewById(R.id.text);
        btnMsg = findViewById(R.id.btn_msg);
        btnPhone = findViewById(R.id.btn_phone);
    }

    /**
     * Unlike createView, the value text is not made selectable.
     */
    public static TwoHorizontalViewHolder createImageView(ViewGroup parent, @StringRes int titleId, String text) {
        View view = inflater(R.layout.row_two_horizontal_text_image_layout, parent);
        parent.addView(view);
        TwoHorizontalViewHolder twoHorizontalViewHolder = new TwoHorizontalViewHolder(view);
        twoHorizontalViewHolder.title.setText(titleId);
        twoHorizontalViewHolder.text.setText(text);
        return twoHorizontalViewHolder;
    }

    public static TwoHorizontalViewHolder createView(ViewGroup parent, @StringRes int titleId, String text) {
        View view = inflater(R.layout.row_two_horizontal_text_layout, parent);
        parent.addView(view);
        TwoHorizontalViewHolder twoHorizontalViewHolder = new TwoHorizontalViewHolder(view);
        twoHorizontalViewHolder.title.setText(titleId);
        twoHorizontalViewHolder.text.setText(text);
        twoHorizontalViewHolder.text.setTextIsSelectable(true);
        return twoHorizontalViewHolder;
    }

    /**
     * The boolean t is not read, so this overload acts the same as the three-argument createView.
     */
    public static TwoHorizontalViewHolder createView(ViewGroup parent, @StringRes int titleId, String text,boolean t) {
        View view = inflater(R.layout.row_two_horizontal_text_layout, parent);
        parent.addView(view);
        TwoHorizontalViewHolder twoHorizontalViewHolder = new TwoHorizontalViewHolder(view);
        twoHorizontalViewHolder.title.setText(titleId);
        twoHorizontalViewHolder.text.setText(text);
        twoHorizontalViewHolder.text.setTextIsSelectable(true);
        return twoHorizontalViewHolder;
    }
}
