package com.biz.app.ui.bind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.OrderModel;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.base.FragmentParentActivity;
import com.biz.http.LocationCache;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.backend.BackendServer;

import static org.junit.Assert.*;

/** Base of this area's tests: a fresh backend, sign-in through UserModel.login, statics reset after. */
public abstract class SignedInRiderTest {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestSupport.startBackend();
        reset(UserModel.class, "userModel");
        reset(InitModel.class, "intModel");
        reset(EventBus.class, "defaultInstance");
    }

    @After
    public void resetStatics() throws Exception {
        RxJavaPlugins.reset();
        TestSupport.stopBackend();
        reset(UserModel.class, "userModel");
        reset(InitModel.class, "intModel");
        reset(EventBus.class, "defaultInstance");
        LocationCache.getInstance().setAuthToken("");
    }

    private static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Loads the init data as the launch does, then signs in as the login screen does. */
    protected static void signIn(String user, String password) {
        InitModel.init().subscribeOn(Schedulers.io()).blockingFirst();
        assertTrue(UserModel.login(user, password, "TMS").subscribeOn(Schedulers.io()).blockingFirst().isOk());
    }

    protected static OrderDetailInfo order(String deliveryCode) {
        return OrderModel.detail(deliveryCode).subscribeOn(Schedulers.io()).blockingFirst().data;
    }

    protected static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The intent IntentBuilder.startParentActivity builds for the fragment. */
    protected static Intent screen(Class<?> fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, fragment).putExtra(FragmentParentActivity.KEY_TOOLBAR, true);
    }

    protected static Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(FragmentParentActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** The first view under root that shows the text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a shown dialog with the text and taps the view with the id in it. */
    protected static void tapInDialog(String text, int id) {
        TestSupport.waitFor(() -> dialogWith(text) != null);
        dialogWith(text).findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    protected static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }
}
