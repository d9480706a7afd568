package com.biz.app.upgrade;

import android.app.*;
import android.content.Intent;
import android.widget.TextView;

import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.ui.login.LaunchActivity;
import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import static com.biz.app.TestSupport.*;
import static com.biz.app.map.TrackAndRouteTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The first screen fetches the latest release and the init data; a newer release is offered until put off. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Before
    public void setUp() {
        resetStatics();
        // checked is set false so the release check runs as it would on a fresh start of the app.
        field(UpgradeManager.class, null, "checked", false);
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
        // The resumed screen, its view model and the dialog that UpgradeManager holds are dropped,
        // so no later test sees objects from this one.
        for (String name : new String[]{"resumed", "resumedViewModel", "dialog"}) field(UpgradeManager.class, null, name, (Object) null);
        field(UpgradeManager.class, null, "checked", false);
        resetStatics();
    }

    @Test
    public void newerReleaseIsOfferedUntilPutOff() {
        BackendServer backend = TestSupport.startBackend();
        JsonObject upgrade = new JsonObject();
        // 999 has to count as newer than the app's own release, since the test expects the offer.
        upgrade.addProperty("versionCode", 999);
        upgrade.addProperty("versionName", "2.0");
        upgrade.addProperty("content", "修复若干问题");
        upgrade.addProperty("url", backend.baseUrl() + "rider.apk");
        backend.state().upgrade = upgrade;

        Activity launch = launch();
        waitFor(() -> offer() != null);
        assertEquals("修复若干问题", ((TextView) offer().findViewById(android.R.id.message)).getText().toString());
        assertTrue(InitModel.getInstance().isInit());
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(backend.baseUrl() + "rider.apk", shadowOf(launch).getNextStartedActivity().getDataString());

        launch();  // offered again, and put off: the cached release is dropped
        waitFor(() -> offer() != null);
        offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits until the cached release reads as empty; an error from that lookup also counts as
        // empty.
        waitFor(() -> InitModel.getUpgrade().isEmpty().onErrorReturnItem(true).blockingGet());
        launch();
        waitFor(() -> true);
        assertNull(offer());
    }

    /** As a phone's launcher starts the app. */
    private static Activity launch() {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.biz.app", LaunchActivity.class.getName())).setup().get();
    }

    /** The upgrade offer showing (the launch screen has dialogs of its own). */
    private static AlertDialog offer() {
        // Gives null when no matching dialog is showing, which the last assertion of the test
        // relies on.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && "发现新版本2.0".contentEquals(shadowOf((AlertDialog) d).getTitle())).findFirst().orElse(null);
    }
}
