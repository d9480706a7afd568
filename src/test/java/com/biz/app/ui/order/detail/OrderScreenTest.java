package com.biz.app.ui.order.detail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.OrderModel;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.base.FragmentParentActivity;
import com.biz.util.IntentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the order screen tests: a seeded rider logged in through UserModel.login, the order
 * handed on as the lists do, screens started with the app's intents, texts of screens and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class OrderScreenTest {

    protected BackendServer backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() {
        backend = TestSupport.startBackend();
    }

    @After
    public void reset() throws Exception {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        TestSupport.stopBackend();
        for (String p : new String[]{"fail", "lat", "lon"}) System.clearProperty("stub.location." + p);
        for (Class<?> c : new Class<?>[]{UserModel.class, InitModel.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Logs in as the login screen does and loads the init data (reason lists) as the launch does. */
    protected void login(String name) {
        assertTrue(UserModel.login(name, backend.rider(name).password, "TMS").blockingFirst().isOk());
        InitModel.init().blockingFirst();
    }

    /** The order from the rider's own list or the waiting pool. */
    protected OrderDetailInfo listed(String code) {
        List<OrderDetailInfo> all = new ArrayList<>(OrderModel.myOrderList().blockingFirst().data);
        all.addAll(OrderModel.searchOrderList(code, "", 20).blockingFirst().data.deliveryVos);
        for (OrderDetailInfo info : all) {
            if (code.equals(info.deliveryCode)) return info;
        }
        return OrderModel.detail(code).blockingFirst().data;
    }

    /** The order detail with the extras OrderAdapter gives it. */
    protected FragmentParentActivity openDetail(OrderDetailInfo info, boolean history) {
        FragmentParentActivity a = start(new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra(IntentBuilder.KEY_BOOLEAN, history)
                .putExtra(IntentBuilder.KEY_BOOLEAN_OVERLAY, false)
                .putExtra(IntentBuilder.KEY_INFO, info)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, OrderDetailFragment.class)
                .putExtra(FragmentParentActivity.KEY_TOOLBAR, true));
        TestSupport.waitFor(() -> texts(a).contains(info.deliveryCode) || (dialog() != null && !(dialog() instanceof ProgressDialog)));
        return a;
    }

    protected FragmentParentActivity start(Intent intent) {
        ActivityController<FragmentParentActivity> c = Robolectric.buildActivity(FragmentParentActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Starts the screen the activity asked for a result of. */
    protected FragmentParentActivity next(Activity from) {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return start(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    protected static TextView button(Activity a) {
        return a.findViewById(R.id.btn);
    }

    protected static void tap(View v) {
        v.performClick();
        TestSupport.waitFor(() -> true);
    }

    /** The showing dialog shown last, or null. */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    protected static void waitDialog(String text) {
        TestSupport.waitFor(() -> dialog() != null && dialogTexts().contains(text));
    }

    protected static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Asserts that the screen shows all the texts. */
    protected static void shows(Activity a, String... texts) {
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList(texts)));
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    protected static List<String> texts(View v) {
        return views(v, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    protected static void tapInDialog(String text) {
        View v = find(dialog().getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + dialogTexts(), v);
        tap(v);
    }

    protected static View find(View v, String text) {
        return views(v, TextView.class).stream().filter(t -> text.contentEquals(t.getText())).findFirst().orElse(null);
    }

    /** The visible views of the type under v, in layout order. */
    protected static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
