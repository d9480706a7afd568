// Stand-in for FlycoDialog's com.flyco.dialog.widget.ActionSheetDialog: a plain bottom dialog listing
// the adapter's items above a cancel button; a tap on an item calls the OnOperItemClickL.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog extends Dialog {

    private final BaseAdapter adapter;
    private OnOperItemClickL onOperItemClickL;

    private boolean titleShow = true;
    private float cornerRadiusDp = 5;
    private String cancelText = "取消";
    private int cancelTextColor = Color.parseColor("#44A2FF");
    private float cancelTextSizeSp = 18;
    private int itemTextColor = Color.parseColor("#44A2FF");
    private float itemTextSizeSp = 17;
    private int lvBgColor = Color.parseColor("#ddffffff");
    private float dividerHeightDp = 0.8f;
    private int dividerColor = Color.parseColor("#D7D7D9");
    private int itemPressColor = Color.parseColor("#ffcccccc");
    private float widthScale = 0.95f;

    /**
     * @param adapter     the items; its views are shown as they are
     * @param animateView view the real dialog animates from; unused here
     */
    public ActionSheetDialog(Context context, BaseAdapter adapter, View animateView) {
        super(context);
        this.adapter = adapter;
    }

    public ActionSheetDialog isTitleShow(boolean titleShow) {
        this.titleShow = titleShow;
        return this;
    }

    public ActionSheetDialog cornerRadius(float cornerRadius) {
        this.cornerRadiusDp = cornerRadius;
        return this;
    }

    public ActionSheetDialog cancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ActionSheetDialog cancelText(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    public ActionSheetDialog cancelTextSize(float cancelTextSize) {
        this.cancelTextSizeSp = cancelTextSize;
        return this;
    }

    /** Applies to the title; the caller's adapter styles its own rows. */
    public ActionSheetDialog itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    /** Applies to the title; the caller's adapter styles its own rows. */
    public ActionSheetDialog itemTextSize(float itemTextSize) {
        this.itemTextSizeSp = itemTextSize;
        return this;
    }

    public ActionSheetDialog lvBgColor(int lvBgColor) {
        this.lvBgColor = lvBgColor;
        return this;
    }

    public ActionSheetDialog dividerHeight(float dividerHeight) {
        this.dividerHeightDp = dividerHeight;
        return this;
    }

    public ActionSheetDialog dividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public ActionSheetDialog itemPressColor(int itemPressColor) {
        this.itemPressColor = itemPressColor;
        return this;
    }

    /** Dialog width as a share of the screen width. */
    public ActionSheetDialog widthScale(float widthScale) {
        this.widthScale = widthScale;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float radius = dp(cornerRadiusDp);
        int padding = (int) dp(10);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(rounded(lvBgColor, radius));
        if (titleShow) {
            TextView titleView = new TextView(context);
            // The title text is fixed in this stub and cannot be set.
            titleView.setText("提示");
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(itemTextColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSizeSp);
            titleView.setPadding(padding, padding, padding, padding);
            sheet.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        ListView listView = new ListView(context);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(dividerColor));
        // Kept at one pixel or more, so 0.8dp at density 1 (0.8 px, rounded to 1) still shows a
        // line.
        listView.setDividerHeight(Math.max(1, Math.round(dp(dividerHeightDp))));
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(itemPressColor));
        listView.setSelector(selector);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onOperItemClickL != null) {
                onOperItemClickL.onOperItemClick(parent, view, position, id);
            }
        });
        sheet.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(sheet, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setText(cancelText);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(cancelTextColor);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextSizeSp);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setBackground(rounded(lvBgColor, radius));
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = padding;
        root.addView(cancel, cancelParams);

        setContentView(root);
        setCanceledOnTouchOutside(true);
        // No show or dismiss animation is set in this stub, unlike FlycoDialog, whose sheet slides
        // in from the bottom.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // For example, with the default widthScale 0.95 and a 1080 px wide screen, the window
            // is 1026 px wide.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private static GradientDrawable rounded(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
