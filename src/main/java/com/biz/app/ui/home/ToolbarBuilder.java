/*
 * Wraps a support Toolbar in a fluent helper. Builder creates an instance around the toolbar, and
 * each setter applies one change directly to that toolbar and returns the same helper so calls can
 * be chained. setExitMenu combines setMenu and setMenuListener to add a logout menu. Its
 * confirmation dialog unregisters push aliases, logs the user out, opens the login screen and
 * closes the current activity.
 */
package com.biz.app.ui.home;

import android.app.Activity;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.app.ui.login.LoginActivity;
import com.biz.util.DialogUtil;
import com.biz.util.IntentBuilder;
import com.ut.device.UTDevice;

public class ToolbarBuilder {

    private Toolbar mToolbar;

    public static ToolbarBuilder Builder(Toolbar toolbar){
        return new ToolbarBuilder(toolbar);
    }

    private ToolbarBuilder(Toolbar toolbar){
        this.mToolbar = toolbar;
    }

    public ToolbarBuilder setTitle(String title){
        this.mToolbar.setTitle(title);
        return this;
    }

    public ToolbarBuilder setTitle(@StringRes int resId){
        this.mToolbar.setTitle(resId);
        return this;
    }

    public ToolbarBuilder setStyle(@StyleRes int resId){
        this.mToolbar.setTitleTextAppearance(mToolbar.getContext(),resId);
        return this;
    }

    public ToolbarBuilder setMenu(@MenuRes int resId){
        this.mToolbar.inflateMenu(resId);
        return this;
    }

    public ToolbarBuilder setMenuListener(Toolbar.OnMenuItemClickListener listener){
        this.mToolbar.setOnMenuItemClickListener(listener);
        return this;
    }

    public ToolbarBuilder setBack(View.OnClickListener listener){
        this.mToolbar.setNavigationOnClickListener(listener);
        return this;
    }

    /**
     * Inflates the exit menu and installs a listener on it. Any item in that menu opens the
     * confirmation dialog, because the listener does not check which item was clicked.
     */
    public void setExitMenu(){
        Builder(mToolbar)
            .setMenu(R.menu.exit)//把menu中的布局实例化;
            .setMenuListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    DialogUtil.createDialogViewWithCancel(mToolbar.getContext(),
                          R.string.dialog_msg_logout,
                          (dialog, which) -> {
                              // Removes the push alias registered under this device's id, and the
                              // next call removes the one under the user id. Both calls are
                              // asynchronous with empty callbacks, so the logout below runs
                              // without waiting for their results.
                              PushServiceFactory.getCloudPushService().removeAlias(UTDevice.getUtdid(mToolbar.getContext()), new CommonCallback() {
                                  @Override
                                  public void onSuccess(String s) {

                                  }

                                  @Override
                                  public void onFailed(String s, String s1) {

                                  }
                              });
                              // The user id is read here, before loginOut is called a few lines
                              // below.
                              PushServiceFactory.getCloudPushService().removeAlias(UserModel.getInstance().getUserId(), new CommonCallback() {
                                  @Override
                                  public void onSuccess(String s) {

                                  }

                                  @Override
                                  public void onFailed(String s, String s1) {

                                  }
                              });
                              UserModel.getInstance()
                                    .loginOut();
                              IntentBuilder.Builder()
                                    .setClass(mToolbar.getContext(),LoginActivity.class)
                                    .startActivity();
                              // Clears stored phone-binding data, then finishes the host activity.
                              // The cast requires the toolbar's context to be an Activity;
                              // otherwise it throws ClassCastException.
                              BindPhoneViewModel.clearBindPhoneSp(mToolbar.getContext());
                              ((Activity)mToolbar.getContext()).finish();
                          },
                          R.string.btn_confirm);
                    // Returning false reports the click as not consumed by this listener, even
                    // though the dialog has already been shown by this point.
                    return false;
                }
            });
    }
}
