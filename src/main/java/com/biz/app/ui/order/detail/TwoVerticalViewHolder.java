/*
 * Builds a row with a title, two address lines and a distance, adding it to the parent right after
 * inflation. Both address strings go through AddressUtils.getAddressString before display, while
 * the distance is shown as given.
 */
package com.biz.app.ui.order.detail;

import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.widget.AddressUtils;
import com.biz.base.BaseViewHolder;

public class TwoVerticalViewHolder extends BaseViewHolder {

    public TextView address;
    public TextView textAddress;
    public TextView textDistance;
    public TextView textAddress2;
    /**
     * The inflated row, kept in a package-private field.
     */
    View view;


    public TwoVerticalViewHolder(View view) {
        super(view);
        this.view = view;
        address = findViewById(R.id.address);
        textAddress = findViewById(R.id.text_address);
        textDistance = findViewById(R.id.text_distance);
        textAddress2 = findViewById(R.id.text_address2);
    }

    public static TwoVerticalViewHolder createView(ViewGroup parent, @StringRes int titleId, String address1, String distance, String address2) {
        View view = inflater(R.layout.row_two_vertical_text_layout, parent);
        parent.addView(view);
        TwoVerticalViewHolder holder = new TwoVerticalViewHolder(view);
        holder.address.setText(titleId);
        holder.textAddress.setText(AddressUtils.getAddressString(address1));
        holder.textDistance.setText(distance);
        holder.textAddress2.setText(AddressUtils.getAddressString(address2));
        return holder;
    }
}
