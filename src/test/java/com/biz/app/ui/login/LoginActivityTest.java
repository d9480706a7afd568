package com.biz.app.ui.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.UserModel;
import com.biz.app.ui.home.MainActivity;
import com.biz.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A5 login and A6 the battery-optimisation prompt on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ActivityController<LoginActivity> controller;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        LaunchActivityTest.resetSingletons();
        backend = TestSupport.startBackend();
        InitModel.init().blockingFirst();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.stopBackend();
        LaunchActivityTest.resetSingletons();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opened the way the launch screen opens it. */
    private LoginActivity open() {
        controller = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup();
        TestSupport.waitFor(() -> true);
        return controller.get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        TestSupport.waitFor(() -> true);
    }

    /** Taps the platform field and the row of the popup list that shows the name. */
    private static void choosePlatform(LoginActivity activity, String name) {
        activity.findViewById(R.id.tv_type).performClick();
        TestSupport.waitFor(() -> true);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 720, 1000);
        row(content, name).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(name, ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
    }

    /** The popup row (ll_layout) whose text is the name. */
    private static View row(View view, String name) {
        if (view.getId() == R.id.ll_layout && name.equals(((TextView) view.findViewById(R.id.tv_text)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapLoginExpecting(LoginActivity activity, String message) {
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void riderLogsInWithThePrefilledAccountAndOpensMain() throws Exception {
        UserModel.saveLoginMobile("rider01").blockingFirst();
        LoginActivity activity = open();
        EditText account = activity.findViewById(R.id.edit_account);
        TestSupport.waitFor(() -> "rider01".equals(account.getText().toString()));
        assertTrue(((TextView) activity.findViewById(R.id.app_version_number)).getText().toString()
                .startsWith(activity.getString(R.string.text_appVersionNumber)));

        choosePlatform(activity, "配送平台");
        type(activity, R.id.edit_pwd, "Rider2024");
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btn_login).performClick();

        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(UserModel.getInstance().isLogin());
        assertEquals("10001", UserModel.getInstance().getUserId());
        assertTrue(backend.state().tokens.containsKey(UserModel.getInstance().getToken()));
        assertEquals("rider01", UserModel.loginMobile().blockingFirst());
    }

    @Test
    public void checksRunInOrderAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity activity = open();
        tapLoginExpecting(activity, activity.getString(R.string.text_error_register_phone_not_valid));
        type(activity, R.id.edit_account, "  ");
        tapLoginExpecting(activity, activity.getString(R.string.text_error_register_phone_not_valid));
        type(activity, R.id.edit_account, " rider01 ");
        type(activity, R.id.edit_pwd, "12345");
        tapLoginExpecting(activity, activity.getString(R.string.text_error_register_pwd_not_valid));
        type(activity, R.id.edit_pwd, "Wrong2024");
        tapLoginExpecting(activity, activity.getString(R.string.text_error_login_platform));
        choosePlatform(activity, "门店系统");
        tapLoginExpecting(activity, "账号或密码错误");
        assertTrue(!UserModel.getInstance().isLogin());
        assertEquals("", SharedPreferencesUtil.get(app(), "USER_INFO", "token"));
    }

    @Test
    public void batteryPromptOnlyWhenNotExempt() {
        Intent request = shadowOf(open()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app().getPackageName(), request.getDataString());
        controller.pause().stop().destroy();

        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        assertNull(shadowOf(open()).getNextStartedActivity());
    }
}
