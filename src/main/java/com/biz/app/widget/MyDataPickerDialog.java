/*
 * Date picker dialog that behaves as DatePickerDialog except on stop, where the override is empty
 * and no parent stop handling runs.
 */
package com.biz.app.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MyDataPickerDialog extends DatePickerDialog {
    /**
     * month uses DatePickerDialog's zero-based convention, with January as 0.
     */
    public MyDataPickerDialog(@NonNull Context context, @Nullable OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }

    /**
     * 不调用父类的 onStop
     */
    @Override
    protected void onStop() {
    }
}
