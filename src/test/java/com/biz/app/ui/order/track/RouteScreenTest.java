package com.biz.app.ui.order.track;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Arc;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.map.TraceServiceTest;
import com.biz.app.map.TrackReportTest;
import com.biz.app.model.UserModel;
import com.biz.app.ui.guide.SetAddressActivity;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.my.OrderDeliveryOrderListFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;

import stubs.backend.BackendServer;
import stubs.backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E3: from the track screen of an order in delivery to the route screen: the route for each way
 * of travel with its distance and duration, and a new destination picked by place search.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteScreenTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TraceServiceTest.resetStatics();
        System.setProperty("stub.location.lat", "31.2200");
        System.setProperty("stub.location.lon", "121.5000");
        backend = TrackReportTest.startOnTrackPort();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lon");
        TraceServiceTest.resetStatics();
    }

    @Test
    public void routeIsPlannedForEachWayAndForAPickedPlace() {
        SetAddressActivity route = openRouteOfFirstStop();
        LatLng from = new LatLng(31.2200, 121.5000);
        LatLng to = new LatLng(backend.order("D1009").receiverAddrLat, backend.order("D1009").receiverAddrLng);
        TextView distance = route.findViewById(R.id.distance);
        TextView duration = route.findViewById(R.id.duration);
        try { TestSupport.waitFor(() -> distance.getText().length() > 0); } catch (AssertionError e) {
            throw e; }
        assertRoute(route, from, to, 4.0);

        route.findViewById(R.id.walk).performClick();
        TestSupport.waitFor(() -> duration.getText().toString().equals(minutes(route, from, to, 1.3)));
        assertRoute(route, from, to, 1.3);
        route.findViewById(R.id.drive).performClick();
        TestSupport.waitFor(() -> duration.getText().toString().equals(minutes(route, from, to, 10.0)));

        // The menu opens the place search; the place found becomes the new destination.
        Toolbar toolbar = route.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(0, 0);
        Fragment poi = route.getSupportFragmentManager().findFragmentById(R.id.content);
        LatLng place = new LatLng(31.2400, 121.4990);
        System.setProperty("stub.location.lat", "31.2400");
        System.setProperty("stub.location.lon", "121.4990");
        ((EditText) poi.getView().findViewById(R.id.poi_to)).setText("外滩");
        ListView list = poi.getView().findViewById(R.id.poi_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> duration.getText().toString().equals(minutes(route, from, place, 10.0)));
        assertRoute(route, from, place, 10.0);
    }

    @Test
    public void farDestinationIsAStraightArcAndAFailedSearchIsToldOf() {
        // From the default position (Chengdu) the Shanghai stop is over 1000 km away.
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lon");
        SetAddressActivity far = Robolectric.buildActivity(SetAddressActivity.class, routeIntent(backend.order("D1009"))).setup().get();
        BaiduMap map = ((MapView) far.findViewById(R.id.map)).getMap();
        TestSupport.waitFor(() -> map.getOverlays().size() == 4);
        assertTrue(map.getOverlays().get(0) instanceof Arc);
        assertEquals("", ((TextView) far.findViewById(R.id.distance)).getText().toString());

        System.setProperty("stub.location.lat", "31.2200");
        System.setProperty("stub.location.lon", "121.5000");
        System.setProperty("stub.route.fail", "true");
        try {
            Robolectric.buildActivity(SetAddressActivity.class, routeIntent(backend.order("D1009"))).setup();
            TestSupport.waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("stub.route.fail");
        }
    }

    /** The route screen's intent as the track screen builds it for a stop. */
    static Intent routeIntent(BackendState.Order stop) {
        return new Intent(RuntimeEnvironment.getApplication(), SetAddressActivity.class)
                .putExtra("Lat", stop.receiverAddrLat).putExtra("Long", stop.receiverAddrLng)
                .putExtra("Address", stop.receiverAddress);
    }

    /** My orders, the track menu, then the navigation button of the first stop, as a rider taps them. */
    static SetAddressActivity openRouteOfFirstStop() {
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        TrackReportTest.topActivity(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_order).performClick();
        OrderDeliveryOrderListFragment orders = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderDeliveryOrderListFragment) orders = (OrderDeliveryOrderListFragment) f;
        }
        OrderDeliveryOrderListFragment list = orders;
        TestSupport.waitFor(() -> list.adapter.getItemCount() == 5);
        ((Toolbar) list.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_track, 0);

        Intent trackIntent = shadowOf(main).getNextStartedActivity();
        FragmentParentActivity track = Robolectric.buildActivity(FragmentParentActivity.class, trackIntent).setup().get();
        TextView affirm = track.findViewById(R.id.tv_affirm);
        assertEquals(track.getString(R.string.btn_navigation), affirm.getText().toString());
        affirm.performClick();
        TestSupport.waitFor(() -> true);
        Intent routeIntent = shadowOf(track).getNextStartedActivity();
        return Robolectric.buildActivity(SetAddressActivity.class, routeIntent).setup().get();
    }

    private static void assertRoute(SetAddressActivity route, LatLng from, LatLng to, double speed) {
        int metres = (int) DistanceUtil.getDistance(from, to);
        String km = new BigDecimal(metres).divide(new BigDecimal(1000), 2, RoundingMode.DOWN).toString();
        assertEquals(route.getString(R.string.text_kilometer, km), ((TextView) route.findViewById(R.id.distance)).getText().toString());
        assertEquals(minutes(route, from, to, speed), ((TextView) route.findViewById(R.id.duration)).getText().toString());
    }

    private static String minutes(SetAddressActivity route, LatLng from, LatLng to, double speed) {
        int seconds = (int) ((int) DistanceUtil.getDistance(from, to) / speed);
        return route.getString(R.string.text_duration, String.valueOf(seconds / 60));
    }
}
