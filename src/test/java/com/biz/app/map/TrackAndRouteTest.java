/*
 * Drives the map area end to end against a BackendServer bound to the port of the track host.
 * signIn logs rider02 in and opens MainActivity, and myOrders opens the order list and waits for
 * five orders. From there the tests check track uploads and their storage while the host is down,
 * the trace client's intervals and packed attributes, biking legs on a route overlay, the route
 * screen's distance and duration for each way of travel, and the navigation choices. The device
 * position comes from the system properties stub.location.lat/lon, which at and move set; move
 * also advances the main looper five seconds. The Area rule, signIn, myOrders and fragment are
 * public so that other test classes reuse them.
 */
package com.biz.app.map;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.*;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.biz.app.R;
import com.biz.app.map.overlayutil.DeliveryBikingRouteOverlay;
import com.biz.app.model.*;
import com.biz.app.model.entity.DeliverieEntity;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.guide.*;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.main.StringCompress;
import com.biz.app.ui.home.my.OrderDeliveryOrderListFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.http.HttpConfig;
import com.biz.http.cache.HttpUrlCache;
import com.biz.util.Lists;
import com.biz.widget.Toolbar;
import com.flyco.dialog.widget.ActionSheetDialog;

import org.junit.*;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import stubs.backend.BackendServer;

import static com.biz.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * With an order in delivery, fixes go to the track host and the trace service runs; the
 * route screen of a stop and navigation from it. Helpers for this area's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackAndRouteTest {

    /**
     * Default position for every test; shows measures all expected distances from this point, so a
     * route screen checked with shows must start here.
     */
    private static final LatLng HERE = new LatLng(31.22, 121.5);
    private static final LatLng STOP = new LatLng(31.233, 121.514);  // D1009, rider02's first stop

    /**
     * Runs around each test: resets statics and starts the server before, then stops it and clears
     * routematrix.host after.
     */
    @Rule
    public final Area area = new Area();

    @Before
    public void setUp() {
        // Tests that need another position call at again before they open a screen.
        at(HERE);
    }

    @Test
    public void fixesGoToTheTrackHostAndStayStoredUntilAccepted() throws Exception {
        // The orders must be listed before any track report can carry their codes, which the body
        // check below relies on.
        myOrders(signIn().get());
        // Logging is switched on before the failed upload further down, whose line under the tag
        // biz the test waits for.
        HttpConfig.setLog(true);
        waitFor(() -> area.backend.trackReports().size() == 1);
        String body = area.backend.trackReports().get(0).body.toString();
        // The body must hold an orderCodes array of five quoted codes, each one of O2008–O2011 or
        // O2015, followed later by latitude "31.22" and longitude "121.5" written as strings.
        assertTrue(body, body.matches(".*\"orderCodes\":\\[(\"O20(08|09|10|11|15)\",?){5}].*\"latitude\":\"31.22\",\"longitude\":\"121.5\".*"));
        // Stored points are removed only once the host has accepted the report, so this wait shows
        // the upload succeeded.
        waitFor(() -> UserModel.getInstance().getTracks().isEmpty());
        move(null);  // under 1 m from the last report: dropped
        assertTrue(UserModel.getInstance().getTracks().isEmpty());

        area.backend.stop();  // the track host is down: the point stays stored
        move("31.221");
        // Waiting for the failure log makes sure the upload attempt is over before the stored
        // points are counted.
        waitFor(() -> ShadowLog.getLogsForTag("biz").stream().anyMatch(l -> l.msg.startsWith("getLongitude-filed")));
        // The only stored point is the 31.221 fix; the earlier one was accepted, and the 1 m move
        // was dropped.
        assertEquals(1, UserModel.getInstance().getTracks().size());
        area.backend = startOnTrackPort();  // a new stand-in, so the rider signs in again
        // The new server knows no session, so the rider logs in again before the next upload.
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        move("31.222");
        waitFor(() -> area.backend.trackReports().size() == 1);
        // The stored 31.221 point is sent in the same report as the new 31.222 fix, and ahead of
        // it.
        assertTrue(area.backend.trackReports().get(0).body.toString().matches(".*31\\.221\".*31\\.222\".*"));
        waitFor(() -> UserModel.getInstance().getTracks().isEmpty());
    }

    @Test
    public void traceRunsWithTheInitIntervalsAndCarriesTheOrders() {
        // The init response now carries collectTime 8; blockingFirst waits for init to finish, so
        // the trace started after the orders load uses it.
        area.backend.state().init.addProperty("collectTime", "8");
        InitModel.init().blockingFirst();
        OrderDeliveryOrderListFragment list = myOrders(signIn().get());
        EyesUtils eyes = EyesUtils.getInstance(RuntimeEnvironment.getApplication());
        // Reads the private mClient of the EyesUtils singleton by reflection to query its
        // gathering state and last attributes.
        LBSTraceClient client = (LBSTraceClient) field(EyesUtils.class, eyes, "mClient");
        waitFor(client::isGathering);
        // The client must be tracing as well as gathering, with the intervals 8 and 30 in force.
        assertTrue(client.isTracing() && eyes.checkTimeInterval(8, 30));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));  // a pack: reportTrack = Base64(GZIP(JSON))
        // unCompressStr(true, …) undoes the Base64 and GZIP of the reportTrack attribute, giving
        // the JSON of the orders.
        String orders = StringCompress.getInstance().unCompressStr(true, client.getLastAttributes().get("reportTrack"));
        // The pack must be a JSON array of five objects, each with no O20dd, a ds field, la near
        // 31.2 and lo near 121.5.
        assertTrue(orders, orders.matches("\\[(\\{\"no\":\"O20\\d\\d\",\"ds\":.*,\"la\":31\\.2\\d*,\"lo\":121\\.5\\d*},?){5}]"));
        // Backend state is edited while holding its monitor, as everywhere in these tests.
        synchronized (area.backend.state()) {
            area.backend.order("D1008").closed = true;  // a new list while the trace runs still reaches the screen
        }
        // Refetching the list while the trace runs must still update the screen, from five orders
        // to four.
        UserModel.getInstance().updateMyUserOrder();
        waitFor(() -> list.adapter.getItemCount() == 4);

        area.backend.state().init.addProperty("collectTime", "10");  // new intervals restart it
        InitModel.init().blockingFirst();
        UserModel.getInstance().updateMyUserOrder();
        // Both conditions together show that the client was stopped, set to 10 and 30, and started
        // gathering again.
        waitFor(() -> eyes.checkTimeInterval(10, 30) && client.isGathering());
    }

    @Test
    public void theFirstStopOfARideGetsItsLegsTimeAndLength() {
        // A lambda can capture only effectively final locals, so the one-element array carries the
        // result out.
        BikingRouteResult[] ride = new BikingRouteResult[1];
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        // The proxy answers every listener method by storing its first argument, so the biking
        // result of this search lands in ride[0].
        search.setOnGetRoutePlanResultListener((OnGetRoutePlanResultListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnGetRoutePlanResultListener.class}, (proxy, method, args) -> ride[0] = (BikingRouteResult) args[0]));
        search.bikingSearch(new BikingRoutePlanOption().from(PlanNode.withLocation(HERE)).to(PlanNode.withLocation(STOP)));
        waitFor(() -> ride[0] != null);
        BikingRouteLine leg = ride[0].getRouteLines().get(0);
        OrderDetailInfo stop = new OrderDetailInfo();
        stop.deliveryCode = "D1009";
        Context app = RuntimeEnvironment.getApplication();
        // An overlay for a single stop, D1009. After setData, its first delivery must take its
        // time and length from that leg.
        DeliveryBikingRouteOverlay overlay = new DeliveryBikingRouteOverlay(app, new MapView(app).getMap(), Lists.newArrayList(stop));
        overlay.setData(leg);
        DeliverieEntity first = overlay.getDeliveries(Lists.newArrayList(stop)).get(0);
        assertEquals(leg.getDuration(), first.scheduledArrivalTime);
        // A delta of 0 requires the distance to be copied exactly.
        assertEquals(leg.getDistance(), first.distance, 0);
    }

    @Test
    public void routeOfTheFirstStopForEachWayAndForAPickedPlace() {
        // My orders, the track menu, then the track screen's navigation button.
        MainActivity main = signIn().get();
        ((Toolbar) myOrders(main).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_track, 0);
        // The track screen opens inside FragmentParentActivity, and its tv_affirm button starts
        // the route screen.
        FragmentParentActivity track = next(main, FragmentParentActivity.class);
        track.findViewById(R.id.tv_affirm).performClick();
        SetAddressActivity route = next(track, SetAddressActivity.class);
        // 4 m/s is the expected speed for the default biking way, 1.3 for walking and 10 for
        // driving, as the next clicks show.
        waitFor(() -> shows(route, STOP, 4));
        route.findViewById(R.id.walk).performClick();
        waitFor(() -> shows(route, STOP, 1.3));
        route.findViewById(R.id.drive).performClick();
        waitFor(() -> shows(route, STOP, 10));

        ((Toolbar) route.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);  // the place search
        LatLng place = new LatLng(31.24, 121.499);
        // The position moves to the picked place before the query; the route drawn after the pick
        // is then checked against it at driving speed, the way chosen last.
        at(place);
        ((EditText) route.findViewById(R.id.poi_to)).setText("外滩");
        ListView places = route.findViewById(R.id.poi_list);
        waitFor(() -> places.getCount() == 1);
        // Picks the single row that the query produced.
        places.performItemClick(null, 0, 0);
        waitFor(() -> shows(route, place, 10));
    }

    @Test
    public void farStopIsAStraightArc() {
        at(new LatLng(30.5728, 104.0668));  // Chengdu, over 1000 km away
        BaiduMap map = ((MapView) routeTo(STOP).findViewById(R.id.map)).getMap();
        waitFor(() -> map.getOverlays().size() == 4);  // arc, arrow, start and end
        // The arc is drawn first, so it sits at index 0.
        assertTrue(map.getOverlays().get(0) instanceof Arc);
    }

    @Test
    public void navigationIsRefusedWhenTooCloseAndOtherwiseGuidesForEachWay() {
        // 0.00009° of latitude is about 10 m, which the screen shows in metres, as "10米", instead
        // of in the kilometre form that shows checks.
        SetAddressActivity near = routeTo(new LatLng(31.22009, 121.5));
        assertEquals("10米", text(near, R.id.distance));
        near.findViewById(R.id.nav).performClick();
        assertEquals("距离太近无法导航", ShadowToast.getTextOfLatestToast());

        // The built-in guides are reached only after these permissions are granted and external
        // storage is reported mounted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SetAddressActivity route = routeTo(STOP);
        navigate(route, "内置导航");
        BikeGuideActivity bike = next(route, BikeGuideActivity.class);
        // Each guide screen shows the destination as "→ lat,lon", here the coordinates of STOP.
        waitFor(() -> content(bike).contains("→ 31.233,121.514"));
        route.findViewById(R.id.walk).performClick();
        navigate(route, "内置导航");
        WalkGuideActivity walk = next(route, WalkGuideActivity.class);
        waitFor(() -> content(walk).contains("→ 31.233,121.514"));
        route.findViewById(R.id.drive).performClick();
        navigate(route, "内置导航");
        // Driving navigation reports success with a toast, then starts GuideActivity.
        assertEquals("开启导航成功", ShadowToast.getTextOfLatestToast());
        assertTrue(content(next(route, GuideActivity.class)).startsWith("导航中"));

        // The map app is not installed: its market page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.autonavi.minimap"));
        shadowOf(route.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        navigate(route, "高德导航");
        assertEquals("请检查是否安装高德导航App。", ShadowToast.getTextOfLatestToast());
        // The activity started after the refusal carries the market URI of that app.
        assertEquals(market.getData(), shadowOf(route).getNextStartedActivity().getData());
    }

    /** The route screen of a stop as the track screen opens it, once its route is drawn or its distance shown. */
    private static SetAddressActivity routeTo(LatLng stop) {
        // The screen reads the stop from the extras "Lat" and "Long".
        SetAddressActivity route = Robolectric.buildActivity(SetAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetAddressActivity.class).putExtra("Lat", stop.latitude).putExtra("Long", stop.longitude)).setup().get();
        // Ready once either the distance text is set or the map has any overlay; a far stop gets
        // an arc.
        waitFor(() -> !text(route, R.id.distance).isEmpty() || !((MapView) route.findViewById(R.id.map)).getMap().getOverlays().isEmpty());
        return route;
    }

    /**
     * Waits until from has started an activity, then builds that activity from the same intent
     * through create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Taps the navigation button, then the row of the action sheet that this tap opened. */
    private static void navigate(SetAddressActivity route, String row) {
        waitFor(() -> true);
        // Dialogs already shown are snapshotted so that only a sheet opened by this tap is
        // searched.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        route.findViewById(R.id.nav).performClick();
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            for (Dialog sheet : ShadowDialog.getShownDialogs()) {
                // found.isEmpty() stops the search after the first sheet that matched, so found
                // holds views from one sheet only.
                if (sheet instanceof ActionSheetDialog && !before.contains(sheet) && found.isEmpty()) {
                    sheet.getWindow().getDecorView().findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
                }
            }
            return !found.isEmpty();
        });
        // The matched text view sits directly in the sheet's ListView, so a click on its position
        // selects that row.
        ListView rows = (ListView) found.get(0).getParent();
        rows.performItemClick(found.get(0), rows.getPositionForView(found.get(0)), 0);
        // Each row used here starts an activity, and the caller reads that activity through next.
        waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
    }

    /** The route from HERE shown with its distance and its duration at the speed (m/s) of the way of travel. */
    private static boolean shows(SetAddressActivity route, LatLng to, double speed) {
        // Distance is truncated to two decimals: 1966 m gives 1966/1000 = 1 and 1966 % 1000 / 10 =
        // 96, so "1.96公里". At 4 m/s, 1966 / 4 = 491.5, then 491 s / 60 = 8, so "8分钟".
        int metres = (int) DistanceUtil.getDistance(HERE, to);
        return text(route, R.id.distance).equals(metres / 1000 + "." + String.format("%02d", metres % 1000 / 10) + "公里")
                && text(route, R.id.duration).equals((int) (metres / speed) / 60 + "分钟");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String content(Activity activity) {
        // Checks only the first child of the content frame and gives "" when that child is not a
        // TextView.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static void at(LatLng position) {
        // The location stub reads its position from these two properties.
        System.setProperty("stub.location.lat", String.valueOf(position.latitude));
        System.setProperty("stub.location.lon", String.valueOf(position.longitude));
    }

    private static void move(String lat) {
        // Null keeps the latitude, so the next fix repeats the last position; five seconds on the
        // main looper give the location code time to run.
        if (lat != null) System.setProperty("stub.location.lat", lat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Per test: fresh singletons, the backend stand-in on the track host's port; settings cleared after. */
    public static class Area extends ExternalResource {
        public BackendServer backend;

        @Override
        protected void before() throws Exception {
            // Resetting before as well as after keeps singletons from an earlier class out of this
            // test.
            resetStatics();
            backend = startOnTrackPort();
        }

        @Override
        protected void after() {
            backend.stop();
            // Cleared because startOnTrackPort sets it.
            System.clearProperty("routematrix.host");
            resetStatics();
        }
    }

    /** The backend stand-in on the port of api_track_head (waiting while another run holds it), also the route-matrix host. */
    public static BackendServer startOnTrackPort() throws InterruptedException {
        // Takes only the port of the api_track_head URL; the server is started on that port.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_track_head)).getPort();
        // Retries every 200 ms while start throws IllegalStateException for a busy port, and
        // rethrows once 30 s have passed.
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(200)) {
            try {
                BackendServer server = BackendServer.start(port);
                // Saves the server's base URL as the URL list the HTTP layer uses.
                HttpUrlCache.getInstance().saveUrlList(Lists.newArrayList(server.baseUrl()), "");
                // The same server also answers route-matrix queries, through this property.
                System.setProperty("routematrix.host", server.routeMatrixHost());
                return server;
            } catch (IllegalStateException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    /** rider02 signs in (the app's login call); the home screen shows, on top as the device reports. */
    public static ActivityController<MainActivity> signIn() {
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        onTop(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        return main;
    }

    /** Taps "my orders" and waits for rider02's five orders. */
    public static OrderDeliveryOrderListFragment myOrders(MainActivity main) {
        main.findViewById(R.id.action_order).performClick();
        OrderDeliveryOrderListFragment orders = fragment(main, OrderDeliveryOrderListFragment.class);
        // rider02 has five orders in the server's initial state; other tests close some and count
        // down from five.
        waitFor(() -> orders.adapter.getItemCount() == 5);
        return orders;
    }

    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        // get() throws NoSuchElementException when no fragment of that type is attached.
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }
}
