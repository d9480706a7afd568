/*
 * Shows a clear icon at the right end of the text field while it has focus and holds text, and
 * empties the field when that icon is tapped. A text watcher and the focus callback both call
 * updateClearIcon, which is the only place the icon is shown or hidden. The touch handler only
 * reacts while the icon is in place, so a hidden icon's area behaves like ordinary text.
 */
package com.biz.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText that shows a clear icon at its end while it has focus and text; tapping the icon clears
 * the text. The tap is handled in onTouchEvent and focus in onFocusChanged, so listeners set by callers still
 * work.
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Null when the platform drawable cannot be loaded; the icon then never appears.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set
        // here. With an 18px text size the icon is 21 by 21px.
        mClearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (mClearDrawable != null) {
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // Re-checks the icon on every edit, so typing the first character shows it and deleting
        // the last hides it.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearIcon();
    }

    /**
     * Replaces only the right drawable and keeps the left, top and bottom ones as they are.
     */
    private void updateClearIcon() {
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is handled here; the press still goes to the normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon's strip runs from the total right padding (icon, drawable padding, plain
            // padding) to the plain padding. With width 300, padding 10, icon 24 and drawable
            // padding 6, a release between x 260 and 290 clears the text.
            int iconStart = getWidth() - getTotalPaddingRight();
            if (event.getX() >= iconStart && event.getX() <= getWidth() - getPaddingRight()) {
                // Returning true keeps the release from also reaching the normal text handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
