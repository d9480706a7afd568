/*
 * Drives the analytics library as a host app does, through its hit builders, lifecycle callbacks
 * and upload client under Robolectric, and checks the JSON hits that an AnalyticsServer on a free
 * port receives. setUp inits ManService, saves every public field of its Constants, clears the
 * token, drains the not-uploaded queue, then starts a server and points the man.host property at
 * it. tearDown undoes each of these in turn. Most tests queue hits and then call uploadQueue,
 * which does the auth, work and delete steps itself, so they don't depend on the schedule's
 * timing. hit then finds one received hit by event_id and page.
 */
package cn.i9i9.man;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.ConnectionPool;

import stubs.analytics.AnalyticsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics library, used as a host app uses it, against the analytics server
 * stand-in. ManService is a process-wide singleton: every test inits it the same way (the first init
 * wins), and the shared state a test changes (Constants, token, queue, schedule) is put back.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    /**
     * Passed to every setUp init; configurationTravelsOnHits asserts that app_key is still KEY
     * after a later init with other values.
     */
    private static final String KEY = "man-key";
    private static final String SECRET = "man-secret";

    /**
     * Keyed by Field and filled after init in setUp, so tearDown writes back the values that init
     * produced rather than the class defaults.
     */
    private final Map<Field, Object> savedConstants = new HashMap<>();
    private Application app;
    private AnalyticsServer server;

    /**
     * Its hits carry the annotated name "Orders" as page, not the class name.
     */
    @ManPage(name = "Orders")
    public static class OrdersActivity extends Activity {
    }

    /**
     * Unannotated, so its hits carry the simple class name as page.
     */
    public static class PlainActivity extends Activity {
    }

    /**
     * Unannotated; its page view is found under the simple class name.
     */
    public static class TicketsFragment extends Fragment {
    }

    /**
     * Gives the page name as a string resource; customEvents expects the resolved app_name text as
     * the page.
     */
    @ManPage(nameRes = R.string.app_name)
    private static class NamedSource {
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test; the fourth argument is true, and failedCallsFreeTheirConnection
        // sets setDebug back to true after turning it off.
        ManService.init(app, KEY, SECRET, true);
        // Class.getFields returns public fields only, so only those are saved and restored.
        for (Field field : Constants.class.getFields()) {
            savedConstants.put(field, field.get(constants()));
        }
        // With no token, each test's first upload asks for a new one, so getTokensIssued counts
        // only this test's requests.
        OkHttpUtils.getInstance().setAuthEntity(null);
        // Re-queries after each delete and stops only on an empty result, so rows left by an
        // earlier test can't change this test's queue sizes.
        for (List<ManEntity> rows = queue(); !rows.isEmpty(); rows = queue()) {
            ManQueueManager.getInstance().deleteUploadedList(rows);
        }
        // Port 0 lets the server take a free port, which baseUrl then reports.
        server = AnalyticsServer.start(0);
        System.setProperty("man.host", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Stops the schedule that switchToWifi starts, so it can't upload into the next test's
        // server.
        UploadManager.getInstance().stop();
        // ManService outlives the test, so annotation mode would otherwise carry over.
        ManService.getInstance().setAnnotationPresent(false);
        for (Map.Entry<Field, Object> entry : savedConstants.entrySet()) {
            entry.getKey().set(constants(), entry.getValue());
        }
        // Cleared before the server stops, so no later call reaches a dead port through this host.
        System.clearProperty("man.host");
        server.stop();
    }

    /** The first init's key signs the token request; the setters' values travel on every hit. */
    @Test
    public void configurationTravelsOnHits() throws Exception {
        ManService.init(app, "other-key", "other-secret");
        ManService service = ManService.getInstance();
        service.setAppName("rider");
        service.setChannel("store");
        service.setAppVersion("2.1.0");
        service.setIp("10.0.0.8");
        service.setTdid("td-1");
        service.setLatLng(31.2, 121.5);
        service.setLocation("CN", "Shanghai", "Shanghai", "Pudong");
        service.setAliAppKey("ali-1");

        // A null properties map still produces a queued hit.
        new PageHitBuilder("Home").setProperties(null).send();
        uploadQueue(1);

        JsonObject hit = hit("2001", "Home");
        assertEquals(KEY, service.app_key);
        // String.join writes a missing field as "null", so any absent field fails this comparison.
        assertEquals("rider|store|2.1.0|10.0.0.8|31.2|121.5|CN|Shanghai|Shanghai|Pudong|ali-1|Android",
                String.join("|", str(hit, "app_name"), str(hit, "channel"), str(hit, "app_version"),
                        str(hit, "client_ip"), str(hit, "latitude"), str(hit, "longitude"), str(hit, "country"),
                        str(hit, "province"), str(hit, "city"), str(hit, "district"), str(hit, "app_id"), str(hit, "os")));
        // The utdid value is used as the regex prefix, so the session id must start with the hit's
        // own utdid.
        assertTrue(str(hit, "session_id").matches(str(hit, "utdid") + "_ali-1_\\d+"));
        assertTrue(str(hit, "args").contains("tdid=td-1"));
    }

    /** An activity's page view on destroy (duration, intent properties) and the exit hit. */
    @Test
    public void activityPagesAreTracked() throws Exception {
        // Registered on the application, so activities built by Robolectric report their lifecycle
        // to it.
        app.registerActivityLifecycleCallbacks(new PageLifecycleCallback());
        // The map is wrapped in a HashMap so it can travel as a Serializable extra.
        Intent intent = new Intent(app, OrdersActivity.class)
                .putExtra(PageLifecycleCallback.KEY_ALIPAGE_KEY, new HashMap<>(Collections.singletonMap("from", "push")));
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class, intent).setup();
        // Advances the main looper's clock by 1500 ms, the lower bound the duration asserts below
        // rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        controller.pause().stop().destroy();
        // Two rows: the page view (2001) and the exit hit (1010).
        uploadQueue(2);

        JsonObject page = hit("2001", "Orders");
        assertTrue(str(page, "args").contains("from=push"));
        assertTrue(Long.parseLong(str(page, "arg3")) >= 1500);
        assertTrue(Long.parseLong(str(hit("1010", "Orders"), "arg1")) >= 1500);
    }

    /** A rotation recreates the activity within the session: one exit hit, for the whole time. */
    @Test
    public void rotationKeepsTheSession() throws Exception {
        app.registerActivityLifecycleCallbacks(new PageLifecycleCallback());
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The recreated instance runs 500 ms more, so an exit that counted only it would fail the
        // >= 1500 check.
        controller.recreate();  // as a rotation does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause().stop().destroy();
        // Three rows in all, and only one of them the exit hit.
        uploadQueue(3);

        assertTrue(Long.parseLong(str(hit("1010", "Orders"), "arg1")) >= 1500);
        assertEquals(3, server.getHits().size());
    }

    /** In annotation mode only @ManPage activities send page views. */
    @Test
    public void annotationModeTracksManPagesOnly() throws Exception {
        // Turned back off in tearDown.
        ManService.getInstance().setAnnotationPresent(true);
        app.registerActivityLifecycleCallbacks(new PageLifecycleCallback());
        // Built and destroyed with no idle, since only which hits arrive is checked here.
        Robolectric.buildActivity(PlainActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(OrdersActivity.class).setup().pause().stop().destroy();
        uploadQueue(3);

        // The three hits: both exits and the annotated page view; none for PlainActivity's page.
        hit("1010", "PlainActivity");
        // hit throws an AssertionError when no such hit was received.
        hit("1010", "Orders");
        hit("2001", "Orders");
        // Exactly three hits, so no page view for PlainActivity was sent.
        assertEquals(3, server.getHits().size());
    }

    /** A fragment observed by FragmentLifecycleObserver sends its page view on destroy. */
    @Test
    public void fragmentPagesAreTracked() throws Exception {
        // No PageLifecycleCallback is registered here, so the fragment's page view is the only
        // row.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        TicketsFragment fragment = new TicketsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PageLifecycleCallback.KEY_ALIPAGE_KEY, new HashMap<>(Collections.singletonMap("tab", "new")));
        fragment.setArguments(args);
        // The observer is added before commitNow, so it sees the fragment's whole lifecycle.
        fragment.getLifecycle().addObserver(new FragmentLifecycleObserver());
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "tickets").commitNow();
        // Only idleFor moves the clock between add and destroy, which is why arg3 can be asserted
        // as exactly "800".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        controller.pause().stop().destroy();
        uploadQueue(1);

        JsonObject page = hit("2001", "TicketsFragment");
        assertEquals("800", str(page, "arg3"));
        assertTrue(str(page, "args").contains("tab=new"));
    }

    /** Login is sent at once, without the queue, and sets the user of later hits; page views carry the previous page. */
    @Test
    public void manualPageAndUserHits() throws Exception {
        new PageHitBuilder("Login").login("rider-4", "Rider Four");
        // Waits on the server rather than the queue, since the login hit never goes through it.
        TestSupport.waitFor(() -> server.getHits().size() == 1);
        hit("1007", "Login");
        assertTrue(queue().isEmpty());

        new PageHitBuilder("List").setDuration(200L).send();
        new PageHitBuilder("Detail").send();
        // Two rows, because the login hit is not in the queue.
        uploadQueue(2);
        assertEquals("200", str(hit("2001", "List"), "arg3"));
        JsonObject detail = hit("2001", "Detail");
        // Detail carries the previous page, List, in arg1 and the user set by login.
        assertEquals("List|rider-4", str(detail, "arg1") + "|" + str(detail, "user_id"));
    }

    /** Custom events (event 19999, name in arg1), with a page from @ManPage's nameRes. */
    @Test
    public void customEvents() throws Exception {
        new EventHitBuilder("Orders", "accept").setDuration(30L)
                .setProperties(new HashMap<>(Collections.singletonMap("order", "42"))).send();
        // With only an event name, the page comes from the source's @ManPage nameRes.
        new EventHitBuilder("scan").setPageNameBySource(new NamedSource()).send();
        uploadQueue(2);

        JsonObject accept = hit("19999", "Orders");
        assertEquals("accept|30", str(accept, "arg1") + "|" + str(accept, "arg3"));
        assertTrue(str(accept, "args").contains("order=42"));
        assertEquals("scan", str(hit("19999", app.getString(R.string.app_name)), "arg1"));
    }

    /** On Wi-Fi the schedule uploads the queue (first run after 20 s) and empties it; the token is reused. */
    @Test
    public void scheduleUploadsTheQueueOnWifi() throws Exception {
        switchToWifi();
        new PageHitBuilder("Home").send();
        new EventHitBuilder("Home", "refresh").send();
        // await rather than waitFor: the upload runs on the library's threads, and 45 s leaves
        // room for the first run at 20 s beyond waitFor's 10 s limit.
        await(() -> server.getHits().size() == 2 && queue().isEmpty(), 45);
        // logout is sent at once, like login.
        new PageHitBuilder("Home").logout();
        TestSupport.waitFor(() -> server.getHits().size() == 3);

        hit("19999", "Home");
        // One token serves both the scheduled upload and the logout.
        assertEquals(1, server.getTokensIssued());
    }

    /** A bad sign and an expired token leave the hit queued, and the next upload sends it. */
    @Test
    public void rejectedSignAndTokenKeepHitsQueued() throws Exception {
        // The setting holds only while this server starts, so the shared server keeps the default
        // secret.
        AnalyticsServer badSign = startServer("stub.analytics.appSecret", "other-secret");
        AnalyticsServer expiring = startServer("stub.analytics.tokenTtlMs", "0");
        try {
            System.setProperty("man.host", badSign.baseUrl());
            new PageHitBuilder("Login").login("rider-6", "Rider Six");
            // The login hit rejected for its sign lands in the queue as one row.
            TestSupport.waitFor(() -> queue().size() == 1);
            assertEquals(0, badSign.getTokensIssued());
            assertEquals(1, badSign.getRejectedCount());

            System.setProperty("man.host", expiring.baseUrl());
            new PageHitBuilder("Login").logout();
            // After the token request, the hit is rejected with the expired token and joins the
            // queue as a second row.
            TestSupport.waitFor(() -> queue().size() == 2);
            assertEquals(1, expiring.getTokensIssued());
            assertEquals(1, expiring.getRejectedCount());
            assertTrue(expiring.getHits().isEmpty());
            // The rejected token is dropped, so the next upload must request a new one.
            assertNull(ManService.getInstance().getAuthEntity());
        } finally {
            badSign.stop();
            expiring.stop();
        }
        // Back on the shared server, with no token: uploadQueue authenticates again and sends both
        // queued rows.
        System.setProperty("man.host", server.baseUrl());
        uploadQueue(2);
        assertEquals(2, server.getHits().size());
    }

    /** In a release build (no logging client), calls answered with an HTTP error free their connection. */
    @Test
    public void failedCallsFreeTheirConnection() throws Exception {
        OkHttpUtils http = OkHttpUtils.getInstance();
        // The private client field is read and saved so the finally block can put the debug client
        // back.
        Field client = OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Object debugClient = client.get(http);
        ManService.getInstance().setDebug(false);
        // With debug off and the field null, getClient builds a new client, as the javadoc above
        // describes.
        client.set(http, null);
        try {
            System.setProperty("man.host", server.baseUrl() + "/moved");  // every path answers 404
            // The pool of the client just built, checked after each failed call.
            ConnectionPool pool = http.getClient().connectionPool();
            assertFalse(http.auth());
            // Equal counts mean no connection is still in use once the call has failed.
            assertEquals(pool.connectionCount(), pool.idleConnectionCount());

            AuthEntity token = new AuthEntity();
            token.accessToken = "token";
            // A token is set so work gets past the auth check and makes its request.
            http.setAuthEntity(token);
            assertFalse(http.work(Collections.singletonList(new ManEntity())));
            assertEquals(pool.connectionCount(), pool.idleConnectionCount());
        } finally {
            ManService.getInstance().setDebug(true);
            client.set(http, debugClient);
        }
    }

    private static Constants constants() {
        return ManService.getInstance().getConstants();
    }

    private static List<ManEntity> queue() {
        return ManQueueManager.getInstance().queryNotUploadedList();
    }

    /** Once the queue holds the given rows, one run of what the upload schedule does (auth, work, delete). */
    private static void uploadQueue(int rows) {
        // >= because queued rows may be more than the rows this test is waiting for.
        TestSupport.waitFor(() -> queue().size() >= rows);
        List<ManEntity> list = queue();
        OkHttpUtils http = OkHttpUtils.getInstance();
        // auth runs only when isAuth is false; both steps must succeed before the rows are
        // deleted, so a failed upload leaves them queued.
        assertTrue((http.isAuth() || http.auth()) && http.work(list));
        ManQueueManager.getInstance().deleteUploadedList(list);
    }

    /**
     * Cleared in finally even when start throws, so the setting never leaks into later servers or
     * tests.
     */
    private static AnalyticsServer startServer(String setting, String value) {
        System.setProperty(setting, value);
        try {
            return AnalyticsServer.start(0);
        } finally {
            System.clearProperty(setting);
        }
    }

    /** Connects Wi-Fi and tells the library's network receiver, as the system's broadcast does. */
    private void switchToWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        new NetWorkChangReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Waits up to the given seconds for work on the library's own threads (the upload schedule). */
    private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Real time and sleeps only; unlike TestSupport.waitFor it never idles the main looper.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /**
     * Parses each received JSON string and returns the first match; on none, the error lists every
     * hit.
     */
    private JsonObject hit(String eventId, String page) {
        for (String json : server.getHits()) {
            JsonObject hit = JsonParser.parseString(json).getAsJsonObject();
            if (eventId.equals(str(hit, "event_id")) && page.equals(str(hit, "page"))) {
                return hit;
            }
        }
        throw new AssertionError("no hit " + eventId + " " + page + " in " + server.getHits());
    }

    /**
     * Null when the field is absent, which lets the callers compare it with equals or pass it to
     * String.join.
     */
    private static String str(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null ? null : element.getAsString();
    }
}
