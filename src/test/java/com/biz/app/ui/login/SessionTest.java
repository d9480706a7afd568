/*
 * Signs rider01 in before each test, with MainActivity marked as the top task and the order list
 * from login awaited, then has the backend end the session in different ways. Calls made with an
 * ended session open LoginActivity with a message in KEY_VALUE and leave the user logged out. One
 * test serves fixed response codes from a local HTTP server, set up through the URL cache. It
 * checks which codes force a logout and that nothing opens once logged out. Another test logs out
 * through the main screen's menu.
 */
package com.biz.app.ui.login;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.OrderModel;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.TokenResult;
import com.biz.app.model.entity.UserInfo;
import com.biz.app.ui.home.MainActivity;
import com.biz.http.cache.HttpUrlCache;
import com.biz.util.Lists;
import com.biz.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.backend.BackendState;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forced re-login on the session codes (after a restart too) and logout from the waiting-orders tab.
 */
public class SessionTest extends LoginTestBase {

    @Before
    public void loggedIn() {
        // A phone reports the app's own task to getRunningTasks, which MainActivity.onResume reads.
        TestSupport.onTop(new ComponentName(app(), MainActivity.class));
        TestSupport.signIn("rider01");
        // Login goes on to load the rider's orders.
        TestSupport.waitFor(() -> !SharedPreferencesUtil.get(app(), "ORDER_LIST", "orderList").isEmpty());
    }

    @Test
    public void sessionEndedElsewhereOpensLoginWithTheMessage() {
        // The rider logs in on another phone, then opens the main screen here, which loads the lists.
        synchronized (backend.state()) {
            // Marking every token as replaced makes the backend answer as it would for a login on
            // another device.
            for (BackendState.Token token : backend.state().tokens.values()) {
                token.replaced = true;
            }
        }
        start(MainActivity.class);
        Intent intent = started(LoginActivity.class);
        String message = app().getString(R.string.text_account_login_out_click_confirm_login_again1);
        assertEquals(message, intent.getStringExtra("KEY_VALUE"));
        // CLEAR_TASK is set, so the test destroys the first started activity, as that task clear
        // would.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserModel.getInstance().isLogin());
        destroyFirst();

        LoginActivity login = start(LoginActivity.class, intent);
        // Advances the main looper clock by 500 ms before looking up the tips dialog fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        DialogFragment tips = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        assertEquals(message, text(tips.getDialog().findViewById(R.id.tips_msg)));
    }

    @Test
    public void sessionEndedAfterARestartOpensLoginWithTheMessage() {
        TestSupport.resetStatics();  // a new process: only the stored session is left
        assertTrue(OrderModel.myOrderList().blockingFirst().isOk());  // the stored token is sent
        synchronized (backend.state()) {
            // Dropping every token makes the backend reject the stored one; this path gives the
            // plain re-login message rather than the one for a replaced token.
            backend.state().tokens.clear();
        }
        start(MainActivity.class);
        Intent intent = started(LoginActivity.class);
        assertEquals(app().getString(R.string.text_account_login_out_click_confirm_login_again), intent.getStringExtra("KEY_VALUE"));
        assertFalse(UserModel.getInstance().isLogin());
    }

    @Test
    public void sessionCodesLogOutOnlyWhileLoggedIn() throws Exception {
        // A one-element array, so the handler lambda can read a code the test changes between
        // calls.
        int[] code = new int[1];
        // Port 0 picks a free loopback port; every path answers 200 with the current code and msg
        // "m".
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"code\":" + code[0] + ",\"msg\":\"m\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Points the app's requests at this server.
            HttpUrlCache.getInstance().saveUrlList(Lists.newArrayList("http://127.0.0.1:" + server.getAddress().getPort() + "/"), "");
            UserInfo user = UserModel.getInstance().getUser();
            int again = R.string.text_account_login_out_click_confirm_login_again;
            // Codes 401, 2400 and 2401 expect the plain re-login message; 1306 expects the other
            // one.
            int[][] cases = {{401, again}, {2400, again}, {2401, again}, {1306, R.string.text_account_login_out_click_confirm_login_again1}};
            for (int[] c : cases) {
                // Restores the logged-in user before each case, since the case before logged it
                // out.
                UserModel.getInstance().setUserInfo(user);
                code[0] = c[0];
                // The code still reaches the caller, besides triggering the logout.
                assertEquals(c[0], OrderModel.myOrderList().blockingFirst().code);
                Intent intent = started(LoginActivity.class);
                assertEquals(app().getString(c[1]), intent.getStringExtra("KEY_VALUE"));
                assertTrue(intent.getBooleanExtra("KEY_BOOLEAN", false));
                assertFalse(UserModel.getInstance().isLogin());
            }
            // Logged out, the code only comes back to the caller.
            assertEquals(1306, OrderModel.myOrderList().blockingFirst().code);
            // No LoginActivity was started this time.
            assertNull(shadowOf(app()).getNextStartedActivity());
            // With code 901 the caller receives the network error text as msg in place of the
            // server's "m".
            code[0] = 901;
            assertEquals(app().getString(R.string.text_network_error), OrderModel.myOrderList().blockingFirst().msg);
        } finally {
            // stop(0) closes the server without waiting.
            server.stop(0);
        }
    }

    @Test
    public void logoutFromTheWaitingOrdersMenu() {
        assertTrue(UserModel.getInstance().isLogin());
        MainActivity main = start(MainActivity.class);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_exit, 0);
        // The exit item asks for confirmation before logging out.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_msg_logout), text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);

        // The positive button logs out: login opens, the main screen finishes and the user is
        // logged out.
        assertEquals(LoginActivity.class.getName(), classOf(started(LoginActivity.class)));
        assertTrue(main.isFinishing());
        assertFalse(UserModel.getInstance().isLogin());
        // The backend drops the token in a separate request, so the test waits for it and reads
        // the state under its lock.
        TestSupport.waitFor(() -> {
            synchronized (backend.state()) {
                return backend.state().tokens.isEmpty();
            }
        });
        // Signed in again: the new session's token is the one the app sends.
        TestSupport.signIn("rider01");
        // Auto-login with the new session's token succeeds.
        assertTrue(UserModel.autoLogin().blockingFirst().isOk());
    }
}
