package com.biz.app.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.biz.app.TestSupport;
import com.biz.app.map.TraceServiceTest;
import com.biz.app.model.InitModel;
import com.biz.app.model.entity.UpgradeInfo;
import com.biz.app.ui.login.LaunchActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K1: the first screen asks for the latest release and the init data; a newer release is offered
 * on the screen that is showing, "以后再说" drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TraceServiceTest.resetStatics();
        resetUpgradeManager();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
        resetUpgradeManager();
        TraceServiceTest.resetStatics();
    }

    @Test
    public void newerReleaseIsOfferedAtLaunchAndOpensTheDownload() {
        release(999);
        LaunchActivity launch = launch();
        TestSupport.waitFor(() -> upgradeDialog() != null);
        AlertDialog offer = upgradeDialog();
        assertEquals("修复若干问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertTrue(InitModel.getInstance().isInit());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        Intent download = shadowOf(launch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(backend.baseUrl() + "app/rider-2.0.apk", download.getDataString());
    }

    @Test
    public void laterDropsTheOfferAndAnOlderReleaseIsNotOffered() throws Exception {
        release(999);
        launch();
        TestSupport.waitFor(() -> upgradeDialog() != null);
        upgradeDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> InitModel.getUpgrade().onErrorReturnItem(new UpgradeInfo()).blockingFirst().versionCode == 0);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        TestSupport.waitFor(() -> true);
        assertFalse(upgradeDialog() != null && upgradeDialog().isShowing());

        // A release that is not newer than the installed one.
        resetUpgradeManager();
        release(0);
        launch();
        TestSupport.waitFor(() -> InitModel.getUpgrade().onErrorReturnItem(new UpgradeInfo()).blockingFirst().url != null);
        TestSupport.waitFor(() -> true);
        assertFalse(upgradeDialog() != null && upgradeDialog().isShowing());
    }

    private void release(int versionCode) {
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("versionCode", versionCode);
        upgrade.addProperty("versionName", "2.0");
        upgrade.addProperty("content", "修复若干问题");
        upgrade.addProperty("url", backend.baseUrl() + "app/rider-2.0.apk");
        synchronized (backend.state()) {
            backend.state().upgrade = upgrade;
        }
    }

    /** As a phone's launcher starts the app. */
    private static LaunchActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.biz.app", LaunchActivity.class.getName());
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    /** The shown upgrade offer, if any (the launch screen has its own dialogs). */
    private static AlertDialog upgradeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "发现新版本2.0".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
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
