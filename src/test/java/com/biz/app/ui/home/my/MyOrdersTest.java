package com.biz.app.ui.home.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.alarm.PlayService;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.home.HomeTestBase;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.order.OrderTrackFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubs.backend.BackendState.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B4 and B5: the rider's current orders and starting the delivery of a single one. */
public class MyOrdersTest extends HomeTestBase {

    @After
    public void clearLocation() {
        System.clearProperty("stub.location.fail");
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lon");
    }

    @Test
    public void deliveringRiderSeesMarkedRowsAndTheRouteMenuAndTheListFollowsEvents() {
        login("rider02", "Rider2025");
        synchronized (backend.state()) {
            backend.state().order("D1010").requestedDeliveryTime = System.currentTimeMillis() + 3 * 60_000L;
        }
        MainActivity home = startHome();
        TestSupport.waitFor(() -> page(home) == 1);
        OrderDeliveryOrderListFragment my = fragment(home, OrderDeliveryOrderListFragment.class);
        TestSupport.waitFor(() -> my.adapter.getItemCount() == 5);
        assertEquals("[D1009, D1010, D1008, D1015, D1011]", codes(my.adapter.getList()));
        assertEquals(5, UserModel.getInstance().getMyOrderList().size());
        assertEquals("订单数量：5", text(my.getView(), R.id.text_price));
        assertFalse(my.getView().findViewById(R.id.btn).isEnabled());

        View overdue = row(my, 0);
        assertEquals("第1单", text(overdue, R.id.text_delivery_order));
        assertEquals("已超时", text(overdue, R.id.text_order_notice));
        assertEquals(R.drawable.shape_edit_gray_background_red, background(overdue));
        View dueSoon = row(my, 1);
        assertEquals("即将超时", text(dueSoon, R.id.text_order_notice));
        assertEquals(R.drawable.shape_edit_gray_background_yellow, background(dueSoon));
        assertEquals(R.drawable.shape_edit_gray_background, background(row(my, 2)));

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayService.class.getName(), service.getComponent().getClassName());

        Toolbar toolbar = my.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_track, 0);
        ShadowActivity.IntentForResult route = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1030, route.requestCode);
        assertEquals(OrderTrackFragment.class, route.intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        assertEquals(5, route.intent.getParcelableArrayListExtra("KEY_LIST").size());

        // The customer's cancel arrives by push: the list is asked for again.
        synchronized (backend.state()) {
            backend.state().order("D1011").closed = true;
        }
        EventBus.getDefault().post(new CancelOrderEvent("D1011"));
        TestSupport.waitFor(() -> my.adapter.getItemCount() == 4);

        // Back from an order's detail with OK: the list is asked for again.
        row(my, 0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(detail.intent.getBooleanExtra("KEY_BOOLEAN_OVERLAY", false));
        assertEquals("D1009", ((OrderDetailInfo) detail.intent.getParcelableExtra("KEY_INFO")).deliveryCode);
        synchronized (backend.state()) {
            backend.state().order("D1009").closed = true;
        }
        shadowOf(home).receiveResult(detail.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> my.adapter.getItemCount() == 3);
        assertEquals(3, UserModel.getInstance().getMyOrderList().size());
    }

    @Test
    public void startingTheOnlyOrderAsksLocatesAndPutsItInDelivery() {
        OrderDeliveryOrderListFragment my = myOrdersWithOnlyD1006();
        assertEquals("订单数量：1", text(my.getView(), R.id.text_price));
        View go = my.getView().findViewById(R.id.btn);
        assertTrue(go.isEnabled());
        assertEquals(0, ((Toolbar) my.getView().findViewById(R.id.toolbar)).getMenu().size());

        System.setProperty("stub.location.lat", "31.2400");
        System.setProperty("stub.location.lon", "121.5000");
        go.performClick();
        TestSupport.waitFor(() -> tips("确定开始配送已选订单吗？") != null);
        tapRight(tips("确定开始配送已选订单吗？"));
        TestSupport.waitFor(() -> backend.order("D1006").deliveryStatus == Order.STATUS_DELIVERING);
        assertEquals(31.24, backend.order("D1006").latitude, 1e-9);
        TestSupport.waitFor(() -> my.adapter.getItemCount() == 1 && my.adapter.getItem(0).deliveryStatus == 3);
        TestSupport.waitFor(() -> !go.isEnabled());
        assertNotNull(((Toolbar) my.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_track));
    }

    @Test
    public void aCancelledOrderAsksToInterceptAndAFailedFixSendsNothing() {
        OrderDeliveryOrderListFragment my = myOrdersWithOnlyD1006();
        View go = my.getView().findViewById(R.id.btn);

        System.setProperty("stub.location.fail", "true");
        go.performClick();
        TestSupport.waitFor(() -> tips("确定开始配送已选订单吗？") != null);
        tapRight(tips("确定开始配送已选订单吗？"));
        TestSupport.waitFor(() -> tips(my.getString(R.string.text_error_query_loc)) != null);
        assertEquals(Order.STATUS_ACCEPTED, backend.order("D1006").deliveryStatus);
        tapRight(tips(my.getString(R.string.text_error_query_loc)));

        // The customer asked to cancel: start answers 8019 and the rider is asked to intercept.
        System.clearProperty("stub.location.fail");
        synchronized (backend.state()) {
            backend.state().order("D1006").interceptStatus = 1;
        }
        go.performClick();
        TestSupport.waitFor(() -> tips("确定开始配送已选订单吗？") != null);
        tapRight(tips("确定开始配送已选订单吗？"));
        TestSupport.waitFor(() -> tips("订单O2006,用户已申请取消,是否拦截?") != null);
        assertEquals(Order.STATUS_ACCEPTED, backend.order("D1006").deliveryStatus);
        tapRight(tips("订单O2006,用户已申请取消,是否拦截?"));
        TestSupport.waitFor(() -> backend.order("D1006").interceptStatus == 2);
        TestSupport.waitFor(() -> my.adapter.getItemCount() == 0);
        assertEquals("订单数量：0", text(my.getView(), R.id.text_price));
    }

    /** rider01 with D1007 given back to the pool, on the "my orders" page. */
    private OrderDeliveryOrderListFragment myOrdersWithOnlyD1006() {
        login("rider01", "Rider2024");
        synchronized (backend.state()) {
            backend.state().order("D1007").riderId = null;
            backend.state().order("D1007").deliveryStatus = Order.STATUS_WAIT_ACCEPT;
        }
        MainActivity home = startHome();
        tapTab(home, R.id.action_order);
        home.findViewById(R.id.iv_help).performClick();
        OrderDeliveryOrderListFragment my = fragment(home, OrderDeliveryOrderListFragment.class);
        TestSupport.waitFor(() -> my.adapter.getItemCount() == 1);
        return my;
    }

    static String codes(List<OrderDetailInfo> list) {
        List<String> codes = new ArrayList<>();
        for (OrderDetailInfo info : list) {
            codes.add(info.deliveryCode);
        }
        return codes.toString();
    }

    private static View row(OrderDeliveryOrderListFragment my, int position) {
        RecyclerView list = my.getView().findViewById(R.id.super_recycler_view);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.rl_bg_color).getBackground()).getCreatedFromResId();
    }
}
