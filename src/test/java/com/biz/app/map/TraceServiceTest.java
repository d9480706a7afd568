package com.biz.app.map;

import android.os.Looper;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.InitModel;
import com.biz.app.model.UserModel;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.main.StringCompress;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E2: the trace service runs with the init data's intervals while the rider has an order in
 * delivery, and its custom attribute carries the orders.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceServiceTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        backend = TrackReportTest.startOnTrackPort();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        resetStatics();
    }

    @Test
    public void traceRunsWithInitIntervalsAndReportsTheOrders() throws Exception {
        backend.state().init.addProperty("collectTime", "8");
        backend.state().init.addProperty("reportTime", "40");
        InitModel.init().blockingFirst();
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        TrackReportTest.topActivity(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_order).performClick();
        TestSupport.waitFor(() -> client().isGathering());

        EyesUtils eyes = EyesUtils.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(eyes.isStart() && client().isTracing());
        assertTrue(eyes.checkTimeInterval(8, 40));
        assertEquals("rider_10002", ((Trace) field(eyes, "mTrace")).getEntityName());

        // Each pack carries reportTrack = Base64(GZIP(JSON)) of the orders in delivery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        String json = StringCompress.getInstance().unCompressStr(true, client().getLastAttributes().get("reportTrack"));
        JsonArray orders = JsonParser.parseString(json).getAsJsonArray();
        assertEquals(5, orders.size());
        JsonObject first = orders.get(0).getAsJsonObject();
        assertEquals(backend.state().orderByOrderCode(first.get("no").getAsString()).receiverAddrLat, first.get("la").getAsDouble(), 0);
    }

    @Test
    public void traceRestartsOnlyForNewIntervalsAndNotWithoutDelivery() throws Exception {
        UserModel.login("rider01", "Rider2024", "TMS").blockingFirst();
        shadowOf(Looper.getMainLooper()).idle();
        // rider01's orders are accepted but not started.
        assertFalse(EyesUtils.getInstance(RuntimeEnvironment.getApplication()).isStart());

        UserModel.getInstance().loginOut();
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        TestSupport.waitFor(() -> client().isGathering());
        EyesUtils eyes = EyesUtils.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(eyes.checkTimeInterval(5, 30));
        LBSTraceClient client = client();

        backend.state().init.addProperty("collectTime", "10");
        backend.state().init.addProperty("reportTime", "60");
        InitModel.init().blockingFirst();
        UserModel.getInstance().updateMyUserOrder();
        TestSupport.waitFor(() -> eyes.checkTimeInterval(10, 60));
        TestSupport.waitFor(() -> client.isGathering());
        assertTrue(eyes.isStart() && client.isTracing());
    }

    private static LBSTraceClient client() {
        try {
            return (LBSTraceClient) field(EyesUtils.getInstance(RuntimeEnvironment.getApplication()), "mClient");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The singletons these jobs touch outlive a test (the event bus keeps the screens registered). */
    public static void resetStatics() throws Exception {
        for (Object[] s : new Object[][]{{UserModel.class, "userModel"}, {InitModel.class, "intModel"},
                {EyesUtils.class, "mEyesUtils"}, {EventBus.class, "defaultInstance"}}) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
