package com.biz.app.map;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.UserModel;
import com.biz.app.ui.home.MainActivity;
import com.biz.http.cache.HttpUrlCache;
import com.biz.util.Lists;
import com.biz.http.HttpConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E1: while an order is in delivery the rider's fixes are stored and reported to the track host.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackReportTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TraceServiceTest.resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        if (backend != null) backend.stop();
        System.clearProperty("stub.location.lat");
        TraceServiceTest.resetStatics();
    }

    @Test
    public void fixesAreReportedToTheTrackHostAndKeptUntilAccepted() {
        backend = startOnTrackPort();
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        topActivity(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HttpConfig.setLog(true);
        main.findViewById(R.id.action_order).performClick();

        // The first fix goes to the track host with every order the rider carries, then the store is empty.
        TestSupport.waitFor(() -> backend.trackReports().size() == 1);
        JsonObject body = backend.trackReports().get(0).body;
        assertEquals("[\"O2008\",\"O2009\",\"O2010\",\"O2011\",\"O2015\"]", sorted(body.get("orderCodes")));
        JsonObject point = body.getAsJsonArray("trackDetails").get(0).getAsJsonObject();
        assertEquals("30.5728", point.get("latitude").getAsString());
        assertEquals("104.0668", point.get("longitude").getAsString());
        TestSupport.waitFor(() -> UserModel.getInstance().getTracks().isEmpty());

        // A fix less than 1 m from the last reported one is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(UserModel.getInstance().getTracks().isEmpty());

        // The track host is down: the new point stays stored.
        backend.stop();
        System.setProperty("stub.location.lat", "30.5738");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("biz").stream().anyMatch(l -> l.msg.startsWith("getLongitude-filed")));
        assertEquals(1, UserModel.getInstance().getTracks().size());

        // Back up (the rider signs in again): the next fix sends the kept point with the new one.
        backend = startOnTrackPort();
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        System.setProperty("stub.location.lat", "30.5748");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> backend.trackReports().size() == 1);
        JsonArray points = backend.trackReports().get(0).body.getAsJsonArray("trackDetails");
        assertEquals(2, points.size());
        assertEquals("30.5738", points.get(0).getAsJsonObject().get("latitude").getAsString());
        assertEquals("30.5748", points.get(1).getAsJsonObject().get("latitude").getAsString());
        TestSupport.waitFor(() -> UserModel.getInstance().getTracks().isEmpty());
    }

    private static String sorted(JsonElement array) {
        List<String> codes = new ArrayList<>();
        array.getAsJsonArray().forEach(e -> codes.add(e.getAsString()));
        Collections.sort(codes);
        return new Gson().toJson(codes);
    }

    /** What the device reports as the top activity of the current task (MainActivity asks on resume). */
    public static void topActivity(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Lists.newArrayList(task));
    }

    /** The backend stand-in on the port of api_track_head (waiting while another run holds it). */
    public static BackendServer startOnTrackPort() {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_track_head)).getPort();
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            try {
                BackendServer server = BackendServer.start(port);
                HttpUrlCache.getInstance().saveUrlList(Lists.newArrayList(new String[]{server.baseUrl()}), "");
                return server;
            } catch (IllegalStateException busy) {
                if (System.currentTimeMillis() > end) throw busy;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
