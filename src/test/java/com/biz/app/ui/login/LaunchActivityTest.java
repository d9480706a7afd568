package com.biz.app.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.TokenResult;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.WebviewFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A2-A4: the launcher screen, its first-run privacy dialog, the permission request and the
 * routing to the login or main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestSupport.stopBackend();
        resetSingletons();
    }

    /** UserModel and InitModel keep their state in static singletons that outlive a test. */
    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{UserModel.class, InitModel.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.biz.http.LocationCache.getInstance().setAuthToken("");
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private LaunchActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), LaunchActivity.class.getName());
        return start(LaunchActivity.class, launcher);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The activity the launch screen routes to, waiting for the routing to happen. */
    private static Intent routed(Activity activity) {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void privacyDialogLinksOpenWebPagesAndNotNowOnlyCloses() {
        LaunchActivity activity = launch();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议和用户隐私", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        String[][] links = {{"隐私政策", "https://static.app.example/delivery/html/private.html"},
                {"用户协议", "https://static.app.example/delivery/html/userPrivacy.html"}};
        int[] ids = {R.id.btnPrivate, R.id.btnProtocol};
        for (int i = 0; i < ids.length; i++) {
            dialog.findViewById(ids[i]).performClick();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebviewFragment.class, web.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
            FragmentParentActivity page = start(FragmentParentActivity.class, web);
            TestSupport.waitFor(() -> true);
            assertEquals(links[i][0], ((android.support.v7.widget.Toolbar) page.findViewById(com.biz.http.R.id.toolbar)).getTitle());
            WebView webView = page.findViewById(R.id.cacheWebView);
            assertEquals(links[i][1], shadowOf(webView).getLastLoadedUrl());
        }

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(SharedPreferencesUtil.getBoolean(app(), "Config_file", "first1", true));

        launch();
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void agreeWithPermissionsGrantedLoadsInitDataAndOpensLogin() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        LaunchActivity activity = launch();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(SharedPreferencesUtil.getBoolean(app(), "Config_file", "first1", true));

        Intent next = routed(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("TMS", InitModel.getInstance().getLoginWay().get(0).code);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void deniedPermissionsShowTheErrorAndStillGoOn() {
        SharedPreferencesUtil.setBoolean(app(), "Config_file", "first1", false);
        LaunchActivity activity = launch();
        Intent next = routed(activity);
        assertEquals(app().getString(R.string.text_error_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedSessionOpensMain() throws Exception {
        SharedPreferencesUtil.setBoolean(app(), "Config_file", "first1", false);
        shadowOf(app()).grantPermissions(PERMISSIONS);
        InitModel.init().blockingFirst();
        // A rider who logged in before: token and user stored.
        UserModel.login("rider01", "Rider2024", "TMS").blockingFirst();
        resetSingletons();
        InitModel.init().blockingFirst();
        assertTrue(UserModel.getInstance().isLogin());

        LaunchActivity activity = launch();
        Intent next = routed(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void autoLoginByStoredTokenOpensMain() throws Exception {
        SharedPreferencesUtil.setBoolean(app(), "Config_file", "first1", false);
        shadowOf(app()).grantPermissions(PERMISSIONS);
        InitModel.init().blockingFirst();
        // The token was stored, but the user was not (the user detail call had failed).
        UserModel.login("rider01", "Rider2024", "TMS").blockingFirst();
        SharedPreferencesUtil.set(app(), "USER_INFO", "userInfo", "");
        resetSingletons();
        InitModel.init().blockingFirst();
        assertFalse(UserModel.getInstance().isLogin());

        LaunchActivity activity = launch();
        Intent next = routed(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserModel.getInstance().isLogin());
        assertEquals("10001", UserModel.getInstance().getUserId());
    }

    @Test
    public void failedInitShowsRetryDialogAndRetryGoesToLogin() {
        SharedPreferencesUtil.setBoolean(app(), "Config_file", "first1", false);
        shadowOf(app()).grantPermissions(PERMISSIONS);
        TestSupport.stopBackend();

        LaunchActivity activity = launch();
        TestSupport.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog dialog = latestDialog();
        assertEquals("更新数据失败请重试！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestSupport.startBackend();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent next = routed(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(InitModel.getInstance().isInit());
    }
}
