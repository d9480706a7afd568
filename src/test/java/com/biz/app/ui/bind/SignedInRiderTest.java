/*
 * Base for these bind tests, which gives each test a backend from TestSupport.startBackend with
 * statics reset before it. After each test it clears the RxJava plugin hooks, stops the backend
 * and resets statics again. Its helpers build the FragmentParentActivity intent that hosts a
 * fragment, start that activity, click views and format string resources. Each UI helper ends with
 * a settle pass through waitFor.
 */
package com.biz.app.ui.bind;

import android.app.Activity;
import android.content.Intent;

import com.biz.app.TestSupport;
import com.biz.app.model.OrderModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.base.FragmentParentActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.backend.BackendServer;

import static com.biz.app.TestSupport.*;

/** Base of this area's tests: a fresh backend, sign-in through UserModel.login, statics reset after. */
public abstract class SignedInRiderTest {

    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = TestSupport.startBackend();
        resetStatics();
    }

    @After
    public void tearDown() {
        // Hooks set during a test are dropped before the backend stops, so the next test starts
        // from the RxJava defaults.
        RxJavaPlugins.reset();
        stopBackend();
        resetStatics();
    }

    protected static OrderDetailInfo order(String deliveryCode) {
        // Subscribes on the io scheduler and blocks the test thread until the first response,
        // returning only its data.
        return OrderModel.detail(deliveryCode).subscribeOn(Schedulers.io()).blockingFirst().data;
    }

    protected static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The intent IntentBuilder.startParentActivity builds for the fragment. */
    protected static Intent screen(Class<?> fragment) {
        // The toolbar flag is set to true, so hosted fragments start with a toolbar.
        return new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, fragment).putExtra(FragmentParentActivity.KEY_TOOLBAR, true);
    }

    protected static Activity start(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the hosted fragment's view
        // exists on return.
        Activity activity = Robolectric.buildActivity(FragmentParentActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }
}
