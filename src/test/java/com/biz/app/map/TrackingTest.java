package com.biz.app.map;

import android.app.ActivityManager;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.baidu.trace.*;
import com.biz.app.R;
import com.biz.app.model.*;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.main.StringCompress;
import com.biz.app.ui.home.my.OrderDeliveryOrderListFragment;
import com.biz.http.HttpConfig;
import com.biz.http.cache.HttpUrlCache;
import com.biz.util.Lists;

import org.junit.*;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

import de.greenrobot.event.EventBus;
import stubs.backend.BackendServer;

import static com.biz.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** E1, E2: with an order in delivery, fixes go to the track host and the trace service runs. Helpers for this area. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Rule
    public final Area area = new Area();

    @Test
    public void fixesGoToTheTrackHostAndStayStoredUntilAccepted() throws Exception {
        myOrders(signIn().get());
        HttpConfig.setLog(true);
        waitFor(() -> area.backend.trackReports().size() == 1);
        String body = area.backend.trackReports().get(0).body.toString();
        assertTrue(body, body.matches(".*\"orderCodes\":\\[(\"O20(08|09|10|11|15)\",?){5}].*\"latitude\":\"30.5728\",\"longitude\":\"104.0668\".*"));
        waitFor(() -> UserModel.getInstance().getTracks().isEmpty());
        move(null);  // under 1 m from the last report: dropped
        assertTrue(UserModel.getInstance().getTracks().isEmpty());

        area.backend.stop();  // the track host is down: the point stays stored
        move("30.5738");
        waitFor(() -> ShadowLog.getLogsForTag("biz").stream().anyMatch(l -> l.msg.startsWith("getLongitude-filed")));
        assertEquals(1, UserModel.getInstance().getTracks().size());
        area.backend = startOnTrackPort();  // a new stand-in, so the rider signs in again
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        move("30.5748");
        waitFor(() -> area.backend.trackReports().size() == 1);
        assertTrue(area.backend.trackReports().get(0).body.toString().matches(".*30\\.5738.*30\\.5748.*"));
        waitFor(() -> UserModel.getInstance().getTracks().isEmpty());
    }

    @Test
    public void traceRunsWithTheInitIntervalsAndCarriesTheOrders() throws Exception {
        area.backend.state().init.addProperty("collectTime", "8");
        InitModel.init().blockingFirst();
        myOrders(signIn().get());
        EyesUtils eyes = EyesUtils.getInstance(RuntimeEnvironment.getApplication());
        LBSTraceClient client = (LBSTraceClient) field(eyes, "mClient");
        waitFor(client::isGathering);
        assertTrue(client.isTracing() && eyes.checkTimeInterval(8, 30));
        assertEquals("rider_10002", ((Trace) field(eyes, "mTrace")).getEntityName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));  // a pack: reportTrack = Base64(GZIP(JSON))
        String orders = StringCompress.getInstance().unCompressStr(true, client.getLastAttributes().get("reportTrack"));
        assertTrue(orders, orders.matches("\\[(\\{\"no\":\"O20\\d\\d\",\"ds\":.*,\"la\":31\\.2\\d*,\"lo\":121\\.5\\d*},?){5}]"));

        area.backend.state().init.addProperty("collectTime", "10");  // new intervals restart it
        InitModel.init().blockingFirst();
        UserModel.getInstance().updateMyUserOrder();
        waitFor(() -> eyes.checkTimeInterval(10, 30) && client.isGathering());
    }

    private static void move(String lat) {
        if (lat != null) System.setProperty("stub.location.lat", lat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Per test: fresh singletons and the backend stand-in on the track host's port; the settings cleared after. */
    public static class Area extends ExternalResource {
        public BackendServer backend;

        @Override
        protected void before() throws Exception {
            resetStatics();
            backend = startOnTrackPort();
        }

        @Override
        protected void after() {
            backend.stop();
            for (String p : new String[]{"stub.location.lat", "stub.location.lon", "stub.route.fail"}) System.clearProperty(p);
            try {
                resetStatics();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The backend stand-in on the port of api_track_head (waiting while another run holds it). */
    public static BackendServer startOnTrackPort() throws InterruptedException {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_track_head)).getPort();
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(200)) {
            try {
                BackendServer server = BackendServer.start(port);
                HttpUrlCache.getInstance().saveUrlList(Lists.newArrayList(server.baseUrl()), "");
                return server;
            } catch (IllegalStateException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    /** rider02 signs in (the app's login call); the home screen shows, on top as the device reports. */
    public static ActivityController<MainActivity> signIn() {
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Lists.newArrayList(task));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        return main;
    }

    /** Taps the "my orders" tab and waits for rider02's five orders. */
    public static OrderDeliveryOrderListFragment myOrders(MainActivity main) {
        main.findViewById(R.id.action_order).performClick();
        OrderDeliveryOrderListFragment orders = fragment(main, OrderDeliveryOrderListFragment.class);
        waitFor(() -> orders.adapter.getItemCount() == 5);
        return orders;
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The singletons these jobs touch outlive a test (the event bus keeps screens registered). */
    public static void resetStatics() throws Exception {
        for (Object[] s : new Object[][]{{UserModel.class, "userModel"}, {InitModel.class, "intModel"},
                {EyesUtils.class, "mEyesUtils"}, {EventBus.class, "defaultInstance"}}) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
