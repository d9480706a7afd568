package com.biz.app.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's dialogs. A subclass sets its layout with setContentView in onCreate (the view
 * is inflated at once, so findView works right after), and may override getLayoutParams and
 * getGravity to size and place the window.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Called after the dialog has been dismissed, whichever way it was closed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private View mContentView;
    private OnDismissListener mOnDismissListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDismissRunnable = this::dismissDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * Inflates the layout at once and keeps it as the dialog's view.
     */
    protected void setContentView(@LayoutRes int layoutId) {
        mContentView = LayoutInflater.from(getActivity()).inflate(layoutId, null, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // A view kept from an earlier dialog window is taken off it before it is reused.
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * Hook for subclasses to set up their views once the layout is set.
     */
    protected void initViews() {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(@IdRes int id) {
        return mContentView == null ? null : (T) mContentView.findViewById(id);
    }

    /**
     * Width and height given to the dialog window; wrap content by default.
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // The layout draws its own background, so the window's is transparent.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                window.setLayout(params.width, params.height);
            }
            window.setGravity(getGravity());
        }
    }

    /**
     * Shows the dialog; allowed after the state is saved, since callers show it from callbacks.
     */
    public void showDialogFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null || isAdded() || fragmentManager.isDestroyed()) {
            return;
        }
        fragmentManager.beginTransaction()
                .add(this, getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Dismisses the dialog if it is shown; does nothing otherwise.
     */
    public void dismissDialog() {
        mHandler.removeCallbacks(mDismissRunnable);
        if (isAdded() && getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Dismisses the dialog after the given number of seconds.
     */
    protected void delayDismiss(long seconds) {
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mDismissRunnable, seconds * 1000L);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mHandler.removeCallbacks(mDismissRunnable);
        // A window closed only because the activity is being recreated is not a user dismissal.
        boolean recreating = getActivity() != null && getActivity().isChangingConfigurations();
        if (mOnDismissListener != null && !recreating) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mDismissRunnable);
        super.onDestroy();
    }
}
