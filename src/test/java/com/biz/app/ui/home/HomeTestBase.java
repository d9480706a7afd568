package com.biz.app.ui.home;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.UserModel;
import com.biz.http.ResponseJson;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home tests share: a seeded rider logged in through UserModel.login against the backend
 * stand-in, MainActivity started as the login screen starts it, and the singletons reset after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class HomeTestBase {

    protected BackendServer backend;
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the backend and logs the rider in as the login screen does. */
    protected void login(String userName, String password) {
        backend = TestSupport.startBackend();
        ResponseJson<?> json = UserModel.login(userName, password, "TMS").blockingFirst();
        assertTrue(json.msg, json.isOk());
    }

    /** MainActivity with the intent LoginActivity builds, its first list loaded. */
    protected MainActivity startHome() {
        MainActivity home = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TestSupport.waitFor(() -> home.findViewById(R.id.list) != null);
        return home;
    }

    /** Starts an activity (from an intent the app built) and keeps it to destroy after the test. */
    protected <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        onTop(intent.getComponent());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** The app's next started intent, which must be there. */
    protected static Intent nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    /** What ActivityManager.getRunningTasks reports as the top activity, as a phone does. */
    protected static void onTop(ComponentName component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    protected static void tapTab(MainActivity home, int itemId) {
        home.findViewById(itemId).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** The first fragment of the type in the activity, searched through the child managers. */
    protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            F child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    protected static int page(MainActivity home) {
        return ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** The shown TipsDialogFragment dialog whose message is the text, or null. */
    protected static Dialog tips(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView msg = dialog.isShowing() ? dialog.findViewById(R.id.tips_msg) : null;
            if (msg != null && message.equals(msg.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Whether a shown dialog has a view with exactly this text. */
    protected static boolean shownText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void tapRight(Dialog dialog) {
        dialog.findViewById(R.id.tips_right).performClick();
        TestSupport.waitFor(() -> true);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @After
    public void resetSingletons() throws Exception {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        TestSupport.waitFor(() -> true);
        TestSupport.stopBackend();
        Field user = UserModel.class.getDeclaredField("userModel");
        user.setAccessible(true);
        user.set(null, null);
        MainActivity.isTips = false;
    }
}
