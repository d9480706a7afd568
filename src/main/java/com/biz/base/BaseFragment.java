package com.biz.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.biz.http.R;

/**
 * Base of every fragment. Hosted by a BaseActivity, to which it passes progress, errors and the
 * keyboard. Fragments that implement FragmentBackHelper get the back press while attached.
 * It does not register with EventBus.
 */
public class BaseFragment extends RxBaseFragment {

    /**
     * The toolbar of this fragment's view, else the host activity's; null when neither has one.
     * Set in onViewCreated.
     */
    protected Toolbar mToolbar;

    /**
     * The host activity, set in onAttach.
     */
    protected BaseActivity baseActivity;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
        super.onAttach(context);
        if (this instanceof FragmentBackHelper && baseActivity != null) {
            baseActivity.addFragmentBackHelper((FragmentBackHelper) this);
        }
    }

    @Override
    public void onDetach() {
        if (this instanceof FragmentBackHelper && baseActivity != null) {
            baseActivity.removeFragmentBackHelper((FragmentBackHelper) this);
        }
        super.onDetach();
    }

    /**
     * A child fragment only takes a toolbar from its own view, so it never picks up the toolbar of
     * another fragment shown in the same activity.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View toolbar = view.findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            mToolbar = (Toolbar) toolbar;
        } else if (mToolbar == null && getParentFragment() == null && getActivity() != null) {
            toolbar = getActivity().findViewById(R.id.toolbar);
            if (toolbar instanceof Toolbar) {
                mToolbar = (Toolbar) toolbar;
            }
        }
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Only the message is shown; the code is dropped.
     */
    @Override
    public void error(int code, String msg) {
        error(msg);
    }

    /**
     * Hides the progress and lets the host activity show the message.
     */
    public void error(String msg) {
        setProgressVisible(false);
        if (getBaseActivity() != null) {
            getBaseActivity().error(msg);
        }
    }

    public void setProgressVisible(boolean visible) {
        if (getBaseActivity() != null) {
            getBaseActivity().setProgressVisible(visible);
        }
    }

    public void setProgressVisible(boolean visible, String message) {
        if (getBaseActivity() != null) {
            getBaseActivity().setProgressVisible(visible, message);
        }
    }

    public void setTitle(@StringRes int resId) {
        if (mToolbar != null) {
            mToolbar.setTitle(resId);
        }
    }

    public void setTitle(CharSequence title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Finishes the host activity.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void dismissKeyboard() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissKeyboard();
        }
    }

    public int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    /**
     * Looks up a view of this fragment's view.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    public <T extends View> T findViewById(View parent, @IdRes int id) {
        return parent.findViewById(id);
    }

    public <T extends View> T getView(View parent, @IdRes int id) {
        return parent.findViewById(id);
    }

    public <T extends View> T getView(Activity activity, @IdRes int id) {
        return activity.findViewById(id);
    }
}
