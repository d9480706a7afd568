package com.biz.app.ui.bind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.TestSupport;
import com.biz.app.model.UserModel;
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

import static org.junit.Assert.assertTrue;

/**
 * Base of the payment, member, coupon, mine and bind-phone tests: a fresh backend, a rider signed
 * in through UserModel.login, and the static singletons the app keeps reset afterwards.
 */
public abstract class SignedInRiderTest {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestSupport.startBackend();
        reset(UserModel.class, "userModel");
    }

    @After
    public void resetStatics() throws Exception {
        RxJavaPlugins.reset();
        TestSupport.stopBackend();
        reset(UserModel.class, "userModel");
        reset(EventBus.class, "defaultInstance");
        LocationCache.getInstance().setAuthToken("");
    }

    private static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signs a seeded rider in as the login screen does. */
    protected static void signIn(String user, String password) {
        assertTrue(UserModel.login(user, password, "TMS").subscribeOn(Schedulers.io()).blockingFirst().isOk());
    }

    /** A FragmentParentActivity intent for the fragment, as IntentBuilder.startParentActivity builds it. */
    protected static Intent screen(Class<?> fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, fragment)
                .putExtra(FragmentParentActivity.KEY_TOOLBAR, true);
    }

    protected static Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(FragmentParentActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /** The first view under root that shows the text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a shown dialog with the text, then taps the view with the id in it. */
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
