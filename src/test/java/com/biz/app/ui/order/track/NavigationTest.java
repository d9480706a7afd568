package com.biz.app.ui.order.track;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.map.TraceServiceTest;
import com.biz.app.ui.guide.BikeGuideActivity;
import com.biz.app.ui.guide.GuideActivity;
import com.biz.app.ui.guide.SetAddressActivity;
import com.biz.app.ui.guide.WalkGuideActivity;
import com.flyco.dialog.widget.ActionSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E4: starting navigation from the route screen: the built-in navigation for each way of travel,
 * the map app with its market fallback, and the too-close check.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TraceServiceTest.resetStatics();
        System.setProperty("stub.location.lat", "31.2200");
        System.setProperty("stub.location.lon", "121.5000");
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lon");
        System.clearProperty("stub.navi.fail");
        TraceServiceTest.resetStatics();
    }

    @Test
    public void builtInBikeNavigationGuidesToTheStop() {
        SetAddressActivity route = routeScreen();
        route.findViewById(R.id.nav).performClick();
        pick("内置导航");
        Intent guide = shadowOf(route).getNextStartedActivity();
        assertEquals(BikeGuideActivity.class.getName(), guide.getComponent().getClassName());

        BikeGuideActivity bike = Robolectric.buildActivity(BikeGuideActivity.class, guide).setup().get();
        TestSupport.waitFor(() -> content(bike) instanceof TextView);
        assertTrue(((TextView) content(bike)).getText().toString().contains("31.233,121.514"));
        assertFalse(bike.isFinishing());
    }

    @Test
    public void walkAndDriveUseTheirOwnNavigation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SetAddressActivity route = routeScreen();
        route.findViewById(R.id.walk).performClick();
        TestSupport.waitFor(() -> true);
        route.findViewById(R.id.nav).performClick();
        pick("内置导航");
        assertEquals(WalkGuideActivity.class.getName(), shadowOf(route).getNextStartedActivity().getComponent().getClassName());

        route.findViewById(R.id.drive).performClick();
        TestSupport.waitFor(() -> true);
        route.findViewById(R.id.nav).performClick();
        pick("内置导航");
        TestSupport.waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
        assertEquals("开启导航成功", ShadowToast.getTextOfLatestToast());
        Intent guide = shadowOf(route).getNextStartedActivity();
        BNRoutePlanNode start = (BNRoutePlanNode) guide.getSerializableExtra(SetAddressActivity.ROUTE_PLAN_NODE);
        assertEquals(31.22, start.getLatitude(), 1e-9);
        GuideActivity navi = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        assertTrue(((TextView) content(navi)).getText().toString().startsWith("导航中"));
    }

    @Test
    public void tooCloseStopsAndMissingMapAppFallsBackToTheMarket() {
        // A destination 10 m away: no navigation at all.
        SetAddressActivity near = Robolectric.buildActivity(SetAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetAddressActivity.class).putExtra("Lat", 31.22009).putExtra("Long", 121.5000).putExtra("Address", "门口")).setup().get();
        TestSupport.waitFor(() -> ((TextView) near.findViewById(R.id.distance)).getText().length() > 0);
        near.findViewById(R.id.nav).performClick();
        assertEquals("距离太近无法导航", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);

        // The map app is not installed: the market page of the app opens instead.
        SetAddressActivity route = routeScreen();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.autonavi.minimap"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, new android.content.pm.ResolveInfo());
        route.findViewById(R.id.nav).performClick();
        pick("高德导航");
        assertEquals("请检查是否安装高德导航App。", ShadowToast.getTextOfLatestToast());
        assertEquals(market.getData(), shadowOf(route).getNextStartedActivity().getData());
    }

    @Test
    public void bikeGuideClosesWhenTheEngineFails() {
        System.setProperty("stub.navi.fail", "true");
        Intent guide = new Intent(RuntimeEnvironment.getApplication(), BikeGuideActivity.class)
                .putExtra("start", new LatLng(31.22, 121.5)).putExtra("end", new LatLng(31.233, 121.514));
        BikeGuideActivity bike = Robolectric.buildActivity(BikeGuideActivity.class, guide).setup().get();
        TestSupport.waitFor(bike::isFinishing);
        assertEquals("骑行导航失败,已自动关闭导航页面", ShadowToast.getTextOfLatestToast());
    }

    /** The route screen of stop D1009 with its biking route shown. */
    private SetAddressActivity routeScreen() {
        SetAddressActivity route = Robolectric.buildActivity(SetAddressActivity.class, RouteScreenTest.routeIntent(backend.order("D1009"))).setup().get();
        TestSupport.waitFor(() -> ((TextView) route.findViewById(R.id.distance)).getText().length() > 0);
        return route;
    }

    /** Taps the row of the action sheet that reads text. */
    private static void pick(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView rows = find(sheet.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) rows.getAdapter().getView(i, null, rows)).getText().toString())) {
                rows.performItemClick(null, i, i);
                TestSupport.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
