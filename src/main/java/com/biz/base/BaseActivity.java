package com.biz.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.biz.http.R;
import com.biz.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: fills mToolbar from R.id.toolbar once the content view is set, shows a
 * blocking progress dialog, reports errors as a toast and lets registered fragments handle back
 * first.
 */
public class BaseActivity extends RxBaseActivity {

    /**
     * The R.id.toolbar of the content view, or null when the layout has none.
     */
    protected Toolbar mToolbar;

    /**
     * Back handlers registered by attached fragments, oldest first.
     */
    protected List<FragmentBackHelper> fragmentBackHelperList = new ArrayList<>();

    private ProgressDialog progressDialog;
    private RxPermissions rxPermissions;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initToolbar();
    }

    /**
     * The navigation icon of the toolbar goes back like the back key. The toolbar is not made the
     * support action bar, so callers edit its menu directly.
     */
    private void initToolbar() {
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            mToolbar = (Toolbar) view;
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * Only the message is shown; the code is dropped.
     */
    @Override
    public void error(int code, String msg) {
        error(msg);
    }

    /**
     * Hides the progress and shows a non-empty message as a long toast.
     */
    public void error(String msg) {
        setProgressVisible(false);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showLong(this, msg);
        }
    }

    public void setProgressVisible(boolean visible) {
        setProgressVisible(visible, null);
    }

    /**
     * Shows or hides one blocking progress dialog. Showing it again only updates the message;
     * hiding it when hidden does nothing.
     */
    public void setProgressVisible(boolean visible, String message) {
        if (visible) {
            if (isFinishing()) return;
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public <T extends View> T getView(@IdRes int id) {
        return findViewById(id);
    }

    public void showToastLong(@StringRes int resId) {
        ToastUtils.showLong(this, resId);
    }

    /**
     * Hides the soft keyboard of the focused view, or of the window when nothing has focus.
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View focus = getCurrentFocus();
        View view = focus != null ? focus : getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public RxPermissions getRxPermission() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        return rxPermissions;
    }

    public void addFragmentBackHelper(FragmentBackHelper helper) {
        if (!fragmentBackHelperList.contains(helper)) {
            fragmentBackHelperList.add(helper);
        }
    }

    public void removeFragmentBackHelper(FragmentBackHelper helper) {
        fragmentBackHelperList.remove(helper);
    }

    /**
     * Registered back handlers are asked newest first; the first that consumes the press ends it.
     */
    @Override
    public void onBackPressed() {
        for (int i = fragmentBackHelperList.size() - 1; i > -1; i--) {
            if (fragmentBackHelperList.get(i).onBackPressed())
                return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        setProgressVisible(false);
        super.onDestroy();
    }
}
