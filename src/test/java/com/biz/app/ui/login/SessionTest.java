package com.biz.app.ui.login;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.OrderModel;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.TokenResult;
import com.biz.app.model.entity.UserInfo;
import com.biz.app.ui.home.MainActivity;
import com.biz.http.ResponseJson;
import com.biz.http.cache.HttpUrlCache;
import com.biz.util.Lists;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A7 forced re-login on the session codes and A8 logout from the waiting-orders tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        LaunchActivityTest.resetSingletons();
        backend = TestSupport.startBackend();
        InitModel.init().blockingFirst();
        // A phone reports the app's own task to getRunningTasks, which MainActivity.onResume reads.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), MainActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Lists.newArrayList(task));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestSupport.stopBackend();
        LaunchActivityTest.resetSingletons();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** A rider logged in through the backend, then on the main screen. */
    private MainActivity loggedInOnMain() {
        assertTrue(UserModel.login("rider01", "Rider2024", "TMS").blockingFirst().isOk());
        return start(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /** Waits for the app to start the activity, skipping other starts. */
    private static Intent started(Class<?> cls) {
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

    @Test
    public void sessionEndedElsewhereOpensLoginWithTheMessage() {
        assertTrue(UserModel.login("rider01", "Rider2024", "TMS").blockingFirst().isOk());
        // The rider logs in on another phone, then opens the main screen here, which loads the lists.
        synchronized (backend.state()) {
            for (BackendState.Token token : backend.state().tokens.values()) {
                token.replaced = true;
            }
        }
        start(MainActivity.class, new Intent(app(), MainActivity.class));
        Intent intent = started(LoginActivity.class);
        String message = app().getString(R.string.text_account_login_out_click_confirm_login_again1);
        assertEquals(message, intent.getStringExtra("KEY_VALUE"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserModel.getInstance().isLogin());
        // CLEAR_TASK closes the main screen.
        controllers.remove(0).pause().stop().destroy();

        LoginActivity login = start(LoginActivity.class, intent);
        // The dialog comes 500 ms after the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        DialogFragment tips = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        assertEquals(message, ((TextView) tips.getDialog().findViewById(R.id.tips_msg)).getText().toString());
    }

    @Test
    public void sessionCodesLogOutOnlyWhileLoggedIn() throws Exception {
        int[] code = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"code\":" + code[0] + ",\"msg\":\"server says " + code[0] + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            HttpUrlCache.getInstance().saveUrlList(Lists.newArrayList("http://127.0.0.1:" + server.getAddress().getPort() + "/"), "");
            TokenResult token = new TokenResult();
            token.access_token = "t1";
            UserModel.getInstance().setToken(token);
            UserInfo user = new UserInfo();
            user.userId = "10001";
            int[] codes = {401, 2400, 2401, 1306};
            int[] messages = {R.string.text_account_login_out_click_confirm_login_again, R.string.text_account_login_out_click_confirm_login_again,
                    R.string.text_account_login_out_click_confirm_login_again, R.string.text_account_login_out_click_confirm_login_again1};
            for (int i = 0; i < codes.length; i++) {
                UserModel.getInstance().setUserInfo(user);
                assertTrue(UserModel.getInstance().isLogin());
                code[0] = codes[i];
                assertEquals(codes[i], OrderModel.myOrderList().blockingFirst().code);
                Intent intent = shadowOf(app()).getNextStartedActivity();
                assertEquals(app().getString(messages[i]), intent.getStringExtra("KEY_VALUE"));
                assertTrue(intent.getBooleanExtra("KEY_BOOLEAN", false));
                assertFalse(UserModel.getInstance().isLogin());
            }
            // Logged out: the same code only comes back to the caller.
            code[0] = 401;
            assertEquals(401, OrderModel.myOrderList().blockingFirst().code);
            assertNull(shadowOf(app()).getNextStartedActivity());
            // 901: the message becomes the network error text.
            code[0] = 901;
            assertEquals(app().getString(R.string.text_network_error), OrderModel.myOrderList().blockingFirst().msg);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void logoutFromTheWaitingOrdersMenu() {
        MainActivity main = loggedInOnMain();
        TestSupport.waitFor(() -> main.findViewById(R.id.toolbar) != null);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        shadowOf(app()).clearNextStartedActivities();
        toolbar.getMenu().performIdentifierAction(R.id.action_exit, 0);
        TestSupport.waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_msg_logout), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);

        assertEquals(LoginActivity.class.getName(), started(LoginActivity.class).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(UserModel.getInstance().isLogin());
        TestSupport.waitFor(() -> {
            synchronized (backend.state()) {
                return backend.state().tokens.isEmpty();
            }
        });
    }
}
