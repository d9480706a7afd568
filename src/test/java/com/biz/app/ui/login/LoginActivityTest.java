/*
 * Drives LoginActivity after initData has loaded the init data, which supplies the platform list.
 * type enters text, and choosePlatform opens the popup list, lays it out at a fixed size and
 * clicks the row whose text matches. Each failed tap is checked by the toast it shows. The tests
 * cover a full login to the main screen, the order of the input checks, and the
 * battery-optimisation request the login screen starts unless the app is already exempt.
 */
package com.biz.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.UserModel;
import com.biz.app.ui.home.MainActivity;
import com.biz.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login and the battery-optimisation prompt on the login screen.
 */
public class LoginActivityTest extends LoginTestBase {

    @Before
    public void initData() {
        // Blocks until the init data has loaded, so the login screen has its platform list when it
        // starts.
        InitModel.init().blockingFirst();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        TestSupport.waitFor(() -> true);
    }

    /** Taps the platform field, then the row of the popup list showing the name. */
    private static void choosePlatform(LoginActivity activity, String name) {
        activity.findViewById(R.id.tv_type).performClick();
        TestSupport.waitFor(() -> true);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View list = popup.getContentView();
        // The list is given a measure and a layout pass at 720 by 1000 before row searches its
        // children for the named row.
        list.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(1000, EXACTLY));
        list.layout(0, 0, 720, 1000);
        row(list, name).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(name, text(activity.findViewById(R.id.tv_type)));
    }

    /** The row (ll_layout) whose text is the name. */
    private static View row(View view, String name) {
        // Depth-first search: a view matches only if it is an ll_layout whose tv_text equals the
        // name. The first match in child order wins, and null means no row has that text.
        if (view.getId() == R.id.ll_layout && name.equals(text(view.findViewById(R.id.tv_text)))) {
            return view;
        }
        // The loop condition ends at once for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapLoginExpecting(LoginActivity activity, String message) {
        // Reset first, so a toast left over from an earlier tap cannot satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void riderLogsInWithThePrefilledAccountAndOpensMain() {
        // Stores the last account, so the login screen fills it in.
        UserModel.saveLoginMobile("rider01").blockingFirst();
        LoginActivity activity = start(LoginActivity.class);
        TestSupport.waitFor(() -> "rider01".equals(text(activity.findViewById(R.id.edit_account))));
        // The version label is the prefix string followed by the version name 1.0.
        assertEquals(activity.getString(R.string.text_appVersionNumber) + "1.0", text(activity.findViewById(R.id.app_version_number)));

        choosePlatform(activity, "配送平台");
        type(activity, R.id.edit_pwd, "Rider2024");
        activity.findViewById(R.id.btn_login).performClick();
        // started skips other starts, such as the battery prompt, until MainActivity appears.
        assertEquals(MainActivity.class.getName(), classOf(started(MainActivity.class)));
        assertTrue(activity.isFinishing());
        assertEquals("10001", UserModel.getInstance().getUserId());
        // The token the app keeps is one the backend issued.
        assertTrue(backend.state().tokens.containsKey(UserModel.getInstance().getToken()));
        // The saved login account is still rider01 after the login.
        assertEquals("rider01", UserModel.loginMobile().blockingFirst());
    }

    @Test
    public void checksRunInOrderAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity activity = start(LoginActivity.class);
        // The checks fire in order: a blank account first, then a five-character password, then a
        // missing platform. Fixing each one moves on to the next message.
        type(activity, R.id.edit_account, "  ");
        tapLoginExpecting(activity, activity.getString(R.string.text_error_register_phone_not_valid));
        // The account check passes despite the surrounding spaces, since the next message is about
        // the password.
        type(activity, R.id.edit_account, " rider01 ");
        type(activity, R.id.edit_pwd, "12345");
        tapLoginExpecting(activity, activity.getString(R.string.text_error_register_pwd_not_valid));
        type(activity, R.id.edit_pwd, "Wrong2024");
        tapLoginExpecting(activity, activity.getString(R.string.text_error_login_platform));
        choosePlatform(activity, "门店系统");
        // Every local check passes, so this message comes from the server's reply to the wrong
        // password.
        tapLoginExpecting(activity, "账号或密码错误");
        assertFalse(UserModel.getInstance().isLogin());
        // A failed login stores no token.
        assertEquals("", SharedPreferencesUtil.get(app(), "USER_INFO", "token"));
    }

    @Test
    public void batteryPromptOnlyWhenNotExempt() {
        start(LoginActivity.class);
        // The first start asks to ignore battery optimisations for this package.
        Intent request = next();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app().getPackageName(), request.getDataString());

        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // Once the package is exempt, a second start asks for nothing.
        shadowOf(power).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        start(LoginActivity.class);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
