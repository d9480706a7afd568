/*
 * Provides one holder type for several different row layouts on the order check screen. The
 * constructor looks up every field by id. A field whose id is absent from the inflated layout
 * stays null, so callers may only use the fields their row's layout actually contains. Each static
 * factory inflates a row layout, appends it to the given LinearLayout and wraps it.
 */
package com.biz.app.ui.order.detail;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.base.BaseViewHolder;

public class CheckViewHolder extends BaseViewHolder {

    public Spinner spinner;
    public TextView title, tv_name;
    public CheckBox checkBox;
    public EditText editText;

    /**
     * All lookups run for every layout; for example, a row without R.id.spinner leaves spinner
     * null. editText is found through the base class helper rather than itemView directly.
     */
    public CheckViewHolder(View itemView) {
        super(itemView);
        spinner = itemView.findViewById(R.id.spinner);
        title = itemView.findViewById(R.id.title);
        tv_name = itemView.findViewById(R.id.tv_name);
        checkBox = itemView.findViewById(R.id.payment);
        editText = findViewById(R.id.edit);
    }

    public static CheckViewHolder createSpinner(LinearLayout layout){
        View view = inflater(R.layout.item_spinner_layout, layout);
        layout.addView(view);
        return new CheckViewHolder(view);
    }

    /**
     * Sets the title text and puts the drawable at the start (left) of the title before the row is
     * added. The CheckBox is looked up under the id payment.
     */
    public static CheckViewHolder createPayment(LinearLayout layout, String text, @DrawableRes int drawable){
        View view = inflater(R.layout.item_payment_layout, layout);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(text);
        Drawable icon = layout.getContext().getResources().getDrawable(drawable);
        textView.setCompoundDrawablesWithIntrinsicBounds(icon,null, null, null);
        layout.addView(view);
        return new CheckViewHolder(view);
    }

    /**
     * Appends the note row; callers read what the user typed through editText.
     */
    public static CheckViewHolder createRemark(LinearLayout layout){
        View v = inflater(R.layout.row_check_note_layout, layout);
        layout.addView(v);
        return new CheckViewHolder(v);
    }

    /**
     * Appends the delay row, using the same lookups as every other factory.
     */
    public static CheckViewHolder createDate(LinearLayout layout){
        View v = inflater(R.layout.row_check_delay_layout, layout);
        layout.addView(v);
        return new CheckViewHolder(v);
    }

    /**
     * Appends the button row at the current end of the layout, so call order decides where it
     * appears.
     */
    public static CheckViewHolder createBtn(LinearLayout layout){
        View v = inflater(R.layout.item_spinner_btn_layout, layout);
        layout.addView(v);
        return new CheckViewHolder(v);
    }

}
