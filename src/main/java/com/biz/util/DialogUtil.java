/*
 * Wraps AlertDialog.Builder for one-off prompts that are built, configured and shown in a single
 * chain, so callers never keep a builder. The int messageRes overload resolves the string and
 * delegates to the String one. The content-view prompt shows the dialog first and then takes over
 * its positive button, because the button only exists after show().
 */
package com.biz.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.biz.http.R;

/**
 * Alert dialogs. The createDialogView methods show the dialog themselves; createDialog only builds
 * it. The negative (left) button usually cancels and the positive (right) one confirms; the
 * listeners decide whether the dialog closes.
 */
public class DialogUtil {

    /**
     * A dialog with only the given content, not yet shown.
     */
    public static Dialog createDialog(Context context, View content) {
        // No buttons are added, so the dialog closes only through the content view's own controls
        // or the builder's default back-press cancel; the caller must call show().
        return new AlertDialog.Builder(context).setView(content).create();
    }

    /**
     * With cancelable false, back press and outside taps are ignored, so the single button is the
     * only way out; AlertDialog dismisses after the listener runs, even when the listener is null.
     */
    public static void createDialogView(Context context, String message, DialogInterface.OnClickListener listener,
                                        @StringRes int btnRes, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(btnRes, listener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * setCancelable is not called, so the builder default applies and back press closes the dialog
     * without calling the listener.
     */
    public static void createDialogView(Context context, String title, String message,
                                        DialogInterface.OnClickListener listener, @StringRes int btnRes) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnRes, listener)
                .show();
    }

    public static void createDialogView(Context context, String title, String message,
                                        DialogInterface.OnClickListener negListener, @StringRes int negRes,
                                        DialogInterface.OnClickListener posListener, @StringRes int posRes,
                                        boolean cancelable) {
        // Each button dismisses the dialog after its listener returns, so a null listener still
        // gives a working close button.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negRes, negListener)
                .setPositiveButton(posRes, posListener)
                .setCancelable(cancelable)
                .show();
    }

    public static void createDialogView(Context context, @StringRes int messageRes,
                                        DialogInterface.OnClickListener negListener, @StringRes int negRes,
                                        DialogInterface.OnClickListener posListener, @StringRes int posRes) {
        // Resolving the resource here keeps a single implementation of the two-button message
        // dialog.
        createDialogView(context, context.getString(messageRes), negListener, negRes, posListener, posRes);
    }

    public static void createDialogView(Context context, String message,
                                        DialogInterface.OnClickListener negListener, @StringRes int negRes,
                                        DialogInterface.OnClickListener posListener, @StringRes int posRes) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(negRes, negListener)
                .setPositiveButton(posRes, posListener)
                .show();
    }

    /**
     * Content view dialog whose positive button does not close it by itself: posListener gets the
     * dialog and dismisses it when the input is accepted.
     */
    public static void createDialogView(Context context, View content,
                                        DialogInterface.OnClickListener negListener, @StringRes int negRes,
                                        DialogInterface.OnClickListener posListener, @StringRes int posRes) {
        // A null positive listener still creates the button, and show() must come first because
        // getButton returns null until the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(negRes, negListener)
                .setPositiveButton(posRes, null)
                .show();
        // Setting the view's own click listener replaces AlertDialog's handler, which is what
        // would otherwise dismiss the dialog after each click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // A null posListener leaves the button inert, so only the negative button or a cancel
            // closes the dialog.
            if (posListener != null) {
                posListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Message dialog with a cancel button (closes it) and the given positive button.
     */
    public static void createDialogViewWithCancel(Context context, @StringRes int messageRes,
                                                  DialogInterface.OnClickListener posListener, @StringRes int posRes) {
        // posListener receives the dialog and BUTTON_POSITIVE, and the dialog closes once it
        // returns; the cancel button dismisses explicitly.
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(posRes, posListener)
                .show();
    }
}
