package com.biz.app.ui.order.track;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.biz.app.R;
import com.biz.app.map.TrackingTest;
import com.biz.app.ui.guide.*;
import com.biz.app.ui.home.MainActivity;
import com.biz.base.FragmentParentActivity;
import com.biz.widget.Toolbar;
import com.flyco.dialog.widget.ActionSheetDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.biz.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** E3, E4: the route screen of a stop (ways of travel, a picked place, the far-away arc) and navigation from it. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private static final LatLng HERE = new LatLng(31.22, 121.5);
    @Rule
    public final TrackingTest.Area area = new TrackingTest.Area();

    @Before
    public void setUp() {
        at(HERE);
    }

    @Test
    public void routeOfTheFirstStopForEachWayAndForAPickedPlace() {
        // My orders, the track menu, then the track screen's navigation button.
        MainActivity main = TrackingTest.signIn().get();
        ((Toolbar) TrackingTest.myOrders(main).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_track, 0);
        FragmentParentActivity track = Robolectric.buildActivity(FragmentParentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        track.findViewById(R.id.tv_affirm).performClick();
        waitFor(() -> true);
        SetAddressActivity route = Robolectric.buildActivity(SetAddressActivity.class, shadowOf(track).getNextStartedActivity()).setup().get();

        LatLng stop = new LatLng(area.backend.order("D1009").receiverAddrLat, area.backend.order("D1009").receiverAddrLng);
        waitFor(() -> shows(route, stop, 4));
        route.findViewById(R.id.walk).performClick();
        waitFor(() -> shows(route, stop, 1.3));
        route.findViewById(R.id.drive).performClick();
        waitFor(() -> shows(route, stop, 10));

        ((Toolbar) route.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);  // the place search
        LatLng place = new LatLng(31.24, 121.499);
        at(place);
        ((EditText) route.findViewById(R.id.poi_to)).setText("外滩");
        ListView places = route.findViewById(R.id.poi_list);
        waitFor(() -> places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        waitFor(() -> shows(route, place, 10));
    }

    @Test
    public void farStopIsAStraightArcAndAFailedSearchIsToldOf() {
        at(new LatLng(30.5728, 104.0668));  // Chengdu, over 1000 km away
        BaiduMap map = ((MapView) routeScreen(false).findViewById(R.id.map)).getMap();
        waitFor(() -> map.getOverlays().size() == 4);  // arc, arrow, start and end
        assertTrue(map.getOverlays().get(0) instanceof Arc);

        at(HERE);
        System.setProperty("stub.route.fail", "true");
        routeScreen(false);
        waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void builtInNavigationForEachWay() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SetAddressActivity route = routeScreen(true);
        BikeGuideActivity bike = Robolectric.buildActivity(BikeGuideActivity.class, navigate(route, "内置导航")).setup().get();
        waitFor(() -> content(bike).contains("→ 31.233,121.514"));

        route.findViewById(R.id.walk).performClick();
        assertEquals(WalkGuideActivity.class.getName(), navigate(route, "内置导航").getComponent().getClassName());

        route.findViewById(R.id.drive).performClick();
        Intent drive = navigate(route, "内置导航");
        assertEquals("开启导航成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HERE.latitude, ((BNRoutePlanNode) drive.getSerializableExtra("routePlanNode")).getLatitude(), 0);
        assertTrue(content(Robolectric.buildActivity(GuideActivity.class, drive).setup().get()).startsWith("导航中"));
    }

    @Test
    public void tooCloseIsRefusedAndAMissingMapAppOpensTheMarket() {
        SetAddressActivity near = Robolectric.buildActivity(SetAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetAddressActivity.class).putExtra("Lat", 31.22009).putExtra("Long", 121.5)).setup().get();
        waitFor(() -> text(near, R.id.distance).equals("10米"));
        near.findViewById(R.id.nav).performClick();
        assertEquals("距离太近无法导航", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);

        SetAddressActivity route = routeScreen(true);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.autonavi.minimap"));
        shadowOf(route.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        assertEquals(market.getData(), navigate(route, "高德导航").getData());
        assertEquals("请检查是否安装高德导航App。", ShadowToast.getTextOfLatestToast());
    }

    /** The route screen of stop D1009 as the track screen opens it. */
    private SetAddressActivity routeScreen(boolean routed) {
        SetAddressActivity route = Robolectric.buildActivity(SetAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetAddressActivity.class).putExtra("Lat", area.backend.order("D1009").receiverAddrLat)
                .putExtra("Long", area.backend.order("D1009").receiverAddrLng).putExtra("Address", "商城路738号")).setup().get();
        if (routed) waitFor(() -> !text(route, R.id.distance).isEmpty());
        return route;
    }

    /** Taps the navigation button, then the sheet's row; the screen it starts. */
    private static Intent navigate(SetAddressActivity route, String row) {
        waitFor(() -> true);
        route.findViewById(R.id.nav).performClick();
        ListView rows = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < rows.getCount(); i++) {
            if (row.contentEquals(((TextView) rows.getAdapter().getView(i, null, rows)).getText())) rows.performItemClick(null, i, i);
        }
        waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
        return shadowOf(route).getNextStartedActivity();
    }

    /** Distance and duration shown for the route from HERE at the speed (m/s) of the way of travel. */
    private static boolean shows(SetAddressActivity route, LatLng to, double speed) {
        int metres = (int) DistanceUtil.getDistance(HERE, to);
        return text(route, R.id.distance).equals(String.format(java.util.Locale.ROOT, "%.2f公里", Math.floor(metres / 10.0) / 100))
                && text(route, R.id.duration).equals((int) (metres / speed) / 60 + "分钟");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView list(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return (ListView) found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    private static String content(Activity activity) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static void at(LatLng position) {
        System.setProperty("stub.location.lat", String.valueOf(position.latitude));
        System.setProperty("stub.location.lon", String.valueOf(position.longitude));
    }
}
