package com.biz.app.ui.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.biz.app.TestSupport;
import com.biz.http.cache.HttpUrlCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the launch and login tests share: the backend stand-in, fresh static singletons, the
 * activities a test starts (destroyed after it) and the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
abstract class LoginTestBase {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
    }

    @After
    public void stopAll() throws Exception {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestSupport.stopBackend();
        HttpUrlCache.getInstance().saveUrlList(null, "");
        TestSupport.resetStatics();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        TestSupport.waitFor(() -> true);
        return c.get();
    }

    <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** Destroys the activity started first (as CLEAR_TASK or finish would). */
    void destroyFirst() {
        controllers.remove(0).pause().stop().destroy();
    }

    /** Waits for the next activity the app starts. */
    static Intent next() {
        TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    static String classOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Waits for the app to start an activity of the class, skipping other starts. */
    static Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
