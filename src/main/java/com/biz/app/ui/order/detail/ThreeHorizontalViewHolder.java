/*
 * Builds three-column rows of id, name and count inside a parent view: heading rows, read-only
 * product rows and a count row that can be edited. Each static factory inflates a row layout and
 * the constructor binds its views. The text and edit factories add the row to the parent, while
 * the bare createView overloads return a holder that is not attached. createItemViews adds two
 * heading rows, a list label with the total and the column titles, and the caller adds product
 * rows after them.
 */
package com.biz.app.ui.order.detail;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.app.R;
import com.biz.base.BaseViewHolder;
import com.biz.util.DrawableHelper;
import com.biz.util.Utils;

public class ThreeHorizontalViewHolder extends BaseViewHolder {

    public TextView textId;

    public TextView textName;

    public TextView textCount;

    /**
     * Bound by the constructor, but no factory here sets it.
     */
    public EditText editCount;

    /**
     * Package-private, so rows outside this package are built through the static factories.
     */
    ThreeHorizontalViewHolder(View view) {
        super(view);
        textId = findViewById(R.id.text_id);
        textName = findViewById(R.id.text_name);
        textCount = findViewById(R.id.text_count);
        editCount = findViewById(R.id.edit_count);
    }

    /**
     * Null arguments become empty strings so trim cannot fail, and every value is trimmed before
     * display.
     */
    public static ThreeHorizontalViewHolder createView(ViewGroup parent, String id, String name, String count) {
        if (id == null) id = "";
        if (name == null) name = "";
        if (count == null) count = "";
        View view = inflater(R.layout.row_three_horizontal_text_layout, parent);
        ThreeHorizontalViewHolder holder = new ThreeHorizontalViewHolder(view);
        parent.addView(view);

        holder.textId.setText(id.trim());
        holder.textName.setText(name.trim());
        holder.textCount.setText(count.trim());
        return holder;
    }

    /**
     * Unlike the four-argument form, the row is inflated but neither added to parent nor filled
     * with text.
     */
    public static ThreeHorizontalViewHolder createView(ViewGroup parent) {
        View view = inflater(R.layout.row_three_horizontal_text_layout, parent);
        return new ThreeHorizontalViewHolder(view);
    }

    /**
     * The constructor looks up text_id, text_name, text_count and edit_count in this layout.
     */
    public static ThreeHorizontalViewHolder createView(ViewGroup parent, int layoutId) {
        View view = inflater(layoutId, parent);
        return new ThreeHorizontalViewHolder(view);
    }

    /**
     * The row is added to parent, and the id is shown in textId and kept as its tag. The count
     * column can only go down from the original count.
     */
    public static ThreeHorizontalViewHolder createEditView(final ViewGroup parent, String id, String name, final String count) {
        View view = inflater(R.layout.row_three_horizontal_text_check_layout, parent);
        final ThreeHorizontalViewHolder holder = new ThreeHorizontalViewHolder(view);
        parent.addView(view);
        holder.textId.setTag(id);
        holder.textId.setText(id);
        holder.textName.setText(name);


        // Gives the count cell a shape background built from a fill colour, a stroke colour and a
        // 2dp size.
        holder.textCount.setBackgroundDrawable(DrawableHelper.createShapeWithStrokeDrawable(parent.getResources().getColor(R.color.color_f6f6f6), parent.getResources().getColor(R.color.color_b3b3b3), Utils.dip2px(2)));

        holder.textCount.setText("" + count);
        // Clamps the typed count. Example with an original count of 5: typing 7 resets it to 5 and
        // shows a toast, and a negative value resets it to 5 with no toast. Resetting runs this
        // watcher again, but a non-negative original passes both checks, so the loop stops.
        holder.textCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int num = Utils.getInteger(s.toString());
                if (num > Utils.getInteger(count)) {
                    holder.textCount.setText(count);
                    Toast.makeText(parent.getContext(), R.string.toast_input_count_tip, Toast.LENGTH_SHORT).show();
                }
                if (num < 0) {
                    holder.textCount.setText(count + "");
                }
            }
        });

        return holder;
    }

    /**
     * count is the total quantity appended to the list label; for 3 the count cell reads the
     * text_num_count string followed by 3. Both heading rows use 14sp grey text, and the first row
     * turns off its LinearLayout's dividers.
     */
    public static void createItemViews(ViewGroup parent, int count) {
        ThreeHorizontalViewHolder holder = createView(parent, parent.getResources().getString(R.string.text_list), "", parent.getResources().getString(R.string.text_num_count) + count);
        holder.textId.setTextSize(14);
        holder.textId.setTextColor(parent.getResources().getColor(R.color.color_808080));
        holder.textCount.setTextSize(14);
        ((LinearLayout) holder.textId.getParent()).setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        ThreeHorizontalViewHolder holder2 = createView(parent, parent.getResources().getString(R.string.text_jde_id), parent.getResources().getString(R.string.text_product_name), parent.getResources().getString(R.string.text_count));

        holder2.textId.setTextSize(14);
        holder2.textName.setTextSize(14);
        holder2.textCount.setTextSize(14);

        holder2.textId.setTextColor(parent.getResources().getColor(R.color.color_808080));
        holder2.textName.setTextColor(parent.getResources().getColor(R.color.color_808080));
        holder2.textCount.setTextColor(parent.getResources().getColor(R.color.color_808080));

    }
}
