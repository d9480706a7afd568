package com.biz.app.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.biz.app.TestSupport;
import com.biz.app.map.TrackingTest;
import com.biz.app.model.InitModel;
import com.biz.app.model.entity.UpgradeInfo;
import com.biz.app.ui.login.LaunchActivity;
import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubs.backend.BackendServer;

import static com.biz.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** K1: the first screen fetches the latest release and the init data; a newer release is offered. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TrackingTest.resetStatics();
        resetUpgradeManager();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
        resetUpgradeManager();
        TrackingTest.resetStatics();
    }

    @Test
    public void newerReleaseIsOfferedAtLaunchAndOpensTheDownload() {
        release(999);
        LaunchActivity launch = launch();
        waitFor(() -> offer() != null);
        assertEquals("修复若干问题", ((TextView) offer().findViewById(android.R.id.message)).getText().toString());
        assertTrue(InitModel.getInstance().isInit());
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(backend.baseUrl() + "rider.apk", shadowOf(launch).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterDropsTheOfferAndAnOlderReleaseIsNotOffered() throws Exception {
        release(999);
        launch();
        waitFor(() -> offer() != null);
        offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> cached().url == null);
        launch();
        waitFor(() -> true);
        assertNull(offer());

        resetUpgradeManager();
        release(0);
        launch();
        waitFor(() -> cached().url != null);
        waitFor(() -> true);
        assertNull(offer());
    }

    private void release(int versionCode) {
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("versionCode", versionCode);
        upgrade.addProperty("versionName", "2.0");
        upgrade.addProperty("content", "修复若干问题");
        upgrade.addProperty("url", backend.baseUrl() + "rider.apk");
        synchronized (backend.state()) {
            backend.state().upgrade = upgrade;
        }
    }

    /** As a phone's launcher starts the app. */
    private static LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.biz.app", LaunchActivity.class.getName())).setup().get();
    }

    private static UpgradeInfo cached() {
        return InitModel.getUpgrade().onErrorReturnItem(new UpgradeInfo()).blockingFirst();
    }

    /** The shown upgrade offer (the launch screen has dialogs of its own). */
    private static AlertDialog offer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && "发现新版本2.0".contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void resetUpgradeManager() throws Exception {
        for (String name : new String[]{"checked", "resumed", "resumedViewModel", "dialog"}) {
            Field f = UpgradeManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("checked") ? Boolean.FALSE : null);
        }
    }
}
