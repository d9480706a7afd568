/*
 * Starts LaunchActivity as the launcher would and follows it down each branch: the first-run
 * privacy dialog, the permission check, the init data load and the choice between the login and
 * main screens. Helpers mark the dialog as agreed by writing first1=false to the Config_file
 * preferences, grant the runtime permissions through the shadow application, and read the latest
 * dialog. Started activities are taken from the shadow application's queue. TestSupport stops and
 * starts the backend and resets the static models to mimic a fresh process.
 */
package com.biz.app.ui.login;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.UserModel;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.WebviewFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen, its first-run privacy dialog, the permission request and the
 * routing to the login or main screen.
 */
public class LaunchActivityTest extends LoginTestBase {

    /**
     * Gives the MAIN action and LAUNCHER category with an explicit class, so the activity receives
     * a launcher-style start.
     */
    private LaunchActivity launch() {
        return start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), LaunchActivity.class.getName()));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * first1=false is the value agreeing stores, so the privacy dialog is skipped on the next
     * launch.
     */
    private static void agreedBefore() {
        SharedPreferencesUtil.setBoolean(app(), "Config_file", "first1", false);
    }

    /**
     * Granting all six permissions up front keeps the permission error toast away in the tests
     * that expect none.
     */
    private static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void privacyDialogLinksOpenWebPagesAndNotNowOnlyCloses() {
        LaunchActivity activity = launch();
        AlertDialog dialog = dialog();
        assertEquals("用户协议和用户隐私", text(dialog.findViewById(R.id.alertTitle)));
        // Pairs each link button with the toolbar title and address its page must show.
        int[] ids = {R.id.btnPrivate, R.id.btnProtocol};
        String[][] pages = {{"隐私政策", "https://static.app.example/delivery/html/private.html"},
                {"用户协议", "https://static.app.example/delivery/html/userPrivacy.html"}};
        for (int i = 0; i < ids.length; i++) {
            dialog.findViewById(ids[i]).performClick();
            Intent web = next();
            assertEquals(WebviewFragment.class, web.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
            FragmentParentActivity page = start(FragmentParentActivity.class, web);
            assertEquals(pages[i][0], ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
            assertEquals(pages[i][1], shadowOf((WebView) page.findViewById(R.id.cacheWebView)).getLastLoadedUrl());
        }

        // The negative button only closes the dialog: the screen stays open and nothing is
        // started.
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // No agreement was stored, so a new launch shows the dialog again.
        launch();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void agreeWithPermissionsGrantedLoadsInitDataAndOpensLogin() {
        grantAll();
        LaunchActivity activity = launch();
        dialog().getButton(BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        // Agreeing stores first1=false; the default of true would come back only if nothing had
        // been stored.
        assertFalse(SharedPreferencesUtil.getBoolean(app(), "Config_file", "first1", true));

        assertEquals(LoginActivity.class.getName(), classOf(next()));
        assertTrue(activity.isFinishing());
        // The init data came from the backend, and its first login way has code TMS.
        assertEquals("TMS", InitModel.getInstance().getLoginWay().get(0).code);
        // No toast at all means neither the permission error nor a failure message was shown.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void deniedPermissionsShowTheErrorAndStillGoOn() {
        // Permissions are left ungranted here, yet the launch still goes on to login after showing
        // the error toast.
        agreedBefore();
        launch();
        assertEquals(LoginActivity.class.getName(), classOf(next()));
        assertEquals(app().getString(R.string.text_error_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSessionOpensMain() throws Exception {
        agreedBefore();
        grantAll();
        // Logs in, then resets the statics to mimic a new process where only the stored session
        // remains; init reloads it, so isLogin is true before the launch.
        UserModel.login("rider01", "Rider2024", "TMS").blockingFirst();
        TestSupport.resetStatics();
        InitModel.init().blockingFirst();
        assertTrue(UserModel.getInstance().isLogin());

        launch();
        assertEquals(MainActivity.class.getName(), classOf(next()));
    }

    @Test
    public void autoLoginByStoredTokenOpensMain() throws Exception {
        agreedBefore();
        grantAll();
        // The token was stored, but not the user (the user detail call had failed).
        UserModel.login("rider01", "Rider2024", "TMS").blockingFirst();
        // Empties the stored user but keeps the token, so isLogin is false while a token remains
        // for auto-login.
        SharedPreferencesUtil.set(app(), "USER_INFO", "userInfo", "");
        TestSupport.resetStatics();
        InitModel.init().blockingFirst();
        assertFalse(UserModel.getInstance().isLogin());

        launch();
        assertEquals(MainActivity.class.getName(), classOf(next()));
        // Auto-login fetched the user again, and the id is rider01's.
        assertEquals("10001", UserModel.getInstance().getUserId());
    }

    @Test
    public void failedInitShowsRetryDialogAndRetryGoesToLogin() {
        agreedBefore();
        grantAll();
        // With the backend down, the init load fails and the retry dialog appears instead of any
        // start.
        TestSupport.stopBackend();
        launch();
        TestSupport.waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("更新数据失败请重试！", text(dialog().findViewById(android.R.id.message)));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The backend is back before the dialog's negative button is tapped, so that tap retries
        // successfully, completes init and opens login.
        TestSupport.startBackend();
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), classOf(next()));
        assertTrue(InitModel.getInstance().isInit());
    }
}
