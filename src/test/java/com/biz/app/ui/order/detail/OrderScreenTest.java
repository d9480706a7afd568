/*
 * Base class for the order screen tests. Before each test it starts a fresh stub backend. After
 * each test, every activity built through start is paused, stopped and destroyed, then the backend
 * is stopped and statics are reset. listed finds an order the way the app's lists do, openDetail
 * starts the detail with the list's extras, and next starts whatever an activity asked a result
 * of. The static helpers tap views, wait for dialogs and collect texts; each tap is followed by an
 * always-true waitFor.
 */
package com.biz.app.ui.order.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.OrderModel;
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

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static com.biz.app.TestSupport.*;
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
    /**
     * Only activities built through start are recorded here and torn down by reset.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() {
        backend = TestSupport.startBackend();
    }

    @After
    public void reset() throws Exception {
        // Activities are destroyed before the backend stops and before statics are reset.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        stopBackend();
        resetStatics();
    }

    /** The order from the rider's own list or the waiting pool. */
    protected OrderDetailInfo listed(String code) {
        // Copied into a new list so addAll does not touch the model's list. The pool search uses
        // the code as its query with a limit of 20. If neither list holds the code,
        // OrderModel.detail is the fallback.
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
        // Ends on the code being shown or on any dialog that is not a ProgressDialog. A load error
        // dialog therefore ends the wait, while the loading spinner does not.
        TestSupport.waitFor(() -> texts(a).contains(info.deliveryCode) || (shownDialog() != null && !(shownDialog() instanceof ProgressDialog)));
        return a;
    }

    protected FragmentParentActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume to visible.
        ActivityController<FragmentParentActivity> c = Robolectric.buildActivity(FragmentParentActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Starts the screen the activity asked for a result of. */
    protected FragmentParentActivity next(Activity from) {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult takes the queued intent off the queue, so a second next
        // on the same activity waits for a new start.
        return start(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    protected static TextView button(Activity a) {
        return a.findViewById(R.id.btn);
    }

    protected static void tap(View v) {
        v.performClick();
        // The always-true waitFor after the click gives work the click queued a chance to run
        // before the next step.
        TestSupport.waitFor(() -> true);
    }

    protected static void waitDialog(String text) {
        // Matches whole texts, so the string must equal one text in the dialog exactly.
        TestSupport.waitFor(() -> shownDialog() != null && dialogTexts().contains(text));
    }

    protected static List<String> dialogTexts() {
        // Requires a shown dialog. Callers that may have none check shownDialog first.
        return texts(shownDialog().getWindow().getDecorView());
    }

    /** Asserts that the screen shows all the texts. */
    protected static void shows(Activity a, String... texts) {
        // The screen's texts are passed as the message, so a failure prints what was actually
        // shown.
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList(texts)));
    }
}
