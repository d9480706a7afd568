package com.biz.app.ui.home.my;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.home.HomeTestBase;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.order.OrderTrackAdapter;
import com.biz.app.ui.order.OrderTrackFragment;
import com.biz.app.widget.hoverview.HoverView;
import com.biz.base.FragmentParentActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendState.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B6: the route screen plans the stops of several orders, and starts them all. */
public class RouteTrackTest extends HomeTestBase {

    @After
    public void clearSettings() {
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lon");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void stopsAreSortedImmediateFirstNearestNextDrawnAndStarted() {
        // The riding-distance web service has no server here (its calls go to a closed loopback
        // port), so the straight distances decide.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("stub.location.lat", "31.2400");
        System.setProperty("stub.location.lon", "121.5000");
        login("rider01", "Rider2024");
        // A second immediate order, due after D1006 but next to the rider.
        Gson gson = new Gson();
        synchronized (backend.state()) {
            Order near = gson.fromJson(gson.toJson(backend.state().order("D1006")), Order.class);
            near.deliveryCode = "D1016";
            near.orderCode = "O2016";
            near.riderId = "10001";
            near.receiverAddrLat = 31.2395;
            near.receiverAddrLng = 121.5005;
            near.requestedDeliveryTime = System.currentTimeMillis() + 60 * 60_000L;
            backend.state().orders.add(near);
        }
        MainActivity home = startHome();
        tapTab(home, R.id.action_order);
        OrderDeliveryOrderListFragment my = fragment(home, OrderDeliveryOrderListFragment.class);
        TestSupport.waitFor(() -> my.adapter.getItemCount() == 3);
        assertEquals("[D1006, D1016, D1007]", MyOrdersTest.codes(my.adapter.getList()));

        my.getView().findViewById(R.id.btn).performClick();
        TestSupport.waitFor(() -> true);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1030, started.requestCode);
        assertEquals(OrderTrackFragment.class, started.intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        FragmentParentActivity screen = start(FragmentParentActivity.class, started.intent);
        OrderTrackFragment route = fragment(screen, OrderTrackFragment.class);
        View view = route.getView();
        OrderTrackAdapter stops = (OrderTrackAdapter) ((RecyclerView) view.findViewById(R.id.contentRecyclerView)).getAdapter();
        TestSupport.waitFor(() -> "[D1016, D1006, D1007]".equals(MyOrdersTest.codes(stops.getList())));
        assertEquals("已选 3 单", text(view, R.id.tv_order_count));
        assertEquals("立即出发", text(view, R.id.tv_affirm));
        assertEquals(route.getString(R.string.text_start_at_once_tips), text(view, R.id.tv_tips));

        // The map shows the stops numbered in that order.
        MapView map = view.findViewById(R.id.map);
        TestSupport.waitFor(() -> markers(map).size() == 3);
        assertEquals("[D1016, D1006, D1007]", MyOrdersTest.codes(markers(map)));

        // The rider slides the panel up, long-presses D1016 and drags it below D1006, then slides
        // the panel away: the route is drawn again in the new order.
        HoverView panel = view.findViewById(R.id.hoverView);
        RecyclerView list = view.findViewById(R.id.contentRecyclerView);
        float x = panel.getWidth() / 2f;
        drag(panel, x, -panel.getScrollY() + 10, 0, null);
        assertEquals(HoverView.Status.CLOSED, panel.getCurrentStatus());
        View row = list.getLayoutManager().findViewByPosition(0);
        float rowY = -panel.getScrollY() + list.getTop() + row.getTop() + row.getHeight() / 2f;
        drag(panel, x, rowY, rowY + row.getHeight() * 1.5f, row);
        assertEquals("[D1006, D1016, D1007]", MyOrdersTest.codes(stops.getList()));
        drag(panel, x, -panel.getScrollY() + 10, panel.getHeight() * 2, null);
        TestSupport.waitFor(() -> "[D1006, D1016, D1007]".equals(MyOrdersTest.codes(markers(map))));

        view.findViewById(R.id.tv_affirm).performClick();
        TestSupport.waitFor(() -> tips("确定开始配送已选订单吗？") != null);
        tapRight(tips("确定开始配送已选订单吗？"));
        TestSupport.waitFor(screen::isFinishing);
        for (String code : new String[]{"D1016", "D1006", "D1007"}) {
            assertEquals(Order.STATUS_DELIVERING, backend.order(code).deliveryStatus);
        }
        // Each carries the straight length of its leg: rider -> D1016 -> D1006 -> D1007.
        assertEquals(73, backend.order("D1016").distance, 2);
        assertEquals(1684, backend.order("D1006").distance, 10);
        assertEquals(793, backend.order("D1007").distance, 5);

        // UpdateOrderEvent refreshes "my orders": every order is in delivery.
        TestSupport.waitFor(() -> my.adapter.getItemCount() == 3 && my.adapter.getItem(0).deliveryStatus == 3);
    }

    /** A slow finger drag on the view from one height to another, held first on a long-pressed row. */
    private static void drag(View view, float x, float fromY, float toY, View longPressed) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, fromY, t);
        if (longPressed != null) {
            longPressed.performLongClick();
        }
        for (int i = 1; i <= 12; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 12, t + i * 50);
        }
        touch(view, MotionEvent.ACTION_UP, x, toY, t + 700);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The orders of the numbered stop markers on the map, by their number. */
    static List<OrderDetailInfo> markers(MapView map) {
        List<OrderDetailInfo> stops = new ArrayList<>();
        for (int i = 0; ; i++) {
            OrderDetailInfo found = null;
            for (Overlay overlay : map.getMap().getOverlays()) {
                Bundle extra = overlay.getExtraInfo();
                if (extra != null && extra.getInt("index", -1) == i) {
                    found = extra.getParcelable("KEY_INFO");
                }
            }
            if (found == null) {
                return stops;
            }
            stops.add(found);
        }
    }
}
