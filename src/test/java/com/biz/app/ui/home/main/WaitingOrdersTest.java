package com.biz.app.ui.home.main;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.event.UpdateMainOrderEvent;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.guide.SetAddressActivity;
import com.biz.app.ui.home.HomeTestBase;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.TabFragment;
import com.biz.app.ui.order.OrderAdapter;
import com.biz.app.ui.order.detail.OrderDetailFragment;
import com.biz.base.FragmentParentActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubs.backend.BackendState.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2 and B3: the waiting pool's immediate and normal tabs, and the search by order code. */
public class WaitingOrdersTest extends HomeTestBase {

    @Test
    public void tabsShowThePoolAndARowOpensItsOrderOrItsAddress() {
        login("rider01", "Rider2024");
        MainActivity home = startHome();
        BaseMainOrderListFragment immediate = fragment(home, ImmediateFragment.class);
        TestSupport.waitFor(() -> immediate.adapter.getItemCount() == 3);
        assertEquals("[D1001, D1002, D1005]", codes(immediate.adapter));
        View row = rows(immediate).getChildAt(0);
        assertEquals("王小明", text(row, R.id.text_custom_name));
        assertEquals("上海市浦东新区世纪大道100号  1201", text(row, R.id.text_delivery_address));

        TabLayout tabs = fragment(home, TabFragment.class).getView().findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        BaseMainOrderListFragment normal = fragment(home, NormalFragment.class);
        TestSupport.waitFor(() -> normal.adapter.getItemCount() == 2);
        assertEquals("[D1003, D1004]", codes(normal.adapter));

        rows(normal).getChildAt(1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1030, detail.requestCode & 0xffff);
        assertEquals(OrderDetailFragment.class, detail.intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        assertFalse(detail.intent.getBooleanExtra("KEY_BOOLEAN", true));
        assertFalse(detail.intent.getBooleanExtra("KEY_BOOLEAN_OVERLAY", true));
        assertEquals("D1004", ((OrderDetailInfo) detail.intent.getParcelableExtra("KEY_INFO")).deliveryCode);

        rows(normal).getChildAt(1).findViewById(R.id.layout_address).performClick();
        Intent address = nextStarted(home);
        assertEquals(SetAddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals(31.2190, address.getDoubleExtra("Lat", 0), 1e-9);
        assertEquals(121.5310, address.getDoubleExtra("Long", 0), 1e-9);
        assertEquals("上海市浦东新区浦电路300号", address.getStringExtra("Address"));
    }

    @Test
    public void pullToRefreshAndTheEventReloadThePageAndScrollingLoadsTheNext() {
        login("rider01", "Rider2024");
        addPoolOrders("D3", 22, "客户12号");
        MainActivity home = startHome();
        BaseMainOrderListFragment immediate = fragment(home, ImmediateFragment.class);
        TestSupport.waitFor(() -> immediate.adapter.getItemCount() == 20);

        scrollDown(immediate);
        TestSupport.waitFor(() -> immediate.adapter.getItemCount() == 25);
        assertEquals(25, new java.util.HashSet<>(codes(immediate)).size());
        scrollDown(immediate);
        View last = rows(immediate).getLayoutManager().findViewByPosition(24);
        assertEquals("客户*号", text(last, R.id.text_custom_name));

        // Another rider takes D1001: a pull shows the first page again, without it.
        synchronized (backend.state()) {
            backend.state().order("D1001").riderId = "10002";
            backend.state().order("D1001").deliveryStatus = Order.STATUS_ACCEPTED;
        }
        pull(immediate);
        for (int i = 0; i < 50; i++) { TestSupport.waitFor(() -> true); try { Thread.sleep(100); } catch (Exception e) {} }
        TestSupport.waitFor(() -> immediate.adapter.getItemCount() == 20);
        assertFalse(codes(immediate).contains("D1001"));

        // An order comes back to the pool: the event sent after accept/cancel reloads the page.
        synchronized (backend.state()) {
            backend.state().order("D1001").riderId = null;
            backend.state().order("D1001").deliveryStatus = Order.STATUS_WAIT_ACCEPT;
        }
        EventBus.getDefault().post(new UpdateMainOrderEvent());
        TestSupport.waitFor(() -> codes(immediate).contains("D1001"));
        assertEquals(20, immediate.adapter.getItemCount());
    }

    @Test
    public void searchAsksTheServerByCodeWithPagingAndFiltersLocally() {
        login("rider01", "Rider2024");
        addPoolOrders("D2", 20, "客户");
        MainActivity home = startHome();
        BaseMainOrderListFragment immediate = fragment(home, ImmediateFragment.class);
        TestSupport.waitFor(() -> immediate.adapter.getItemCount() == 20);
        EditText box = immediate.getView().findViewById(R.id.edit_search);
        assertFalse(box.isFocusable());
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent intent = nextStarted(home);
        assertEquals(MainSearchFragment.class, intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        assertFalse(intent.getBooleanExtra(FragmentParentActivity.KEY_TOOLBAR, true));
        assertEquals(0, intent.getIntExtra("KEY_TYPE", -1));

        FragmentParentActivity screen = start(FragmentParentActivity.class, intent);
        MainSearchFragment search = fragment(screen, MainSearchFragment.class);
        EditText edit = search.getView().findViewById(R.id.edit_search);
        View go = search.getView().findViewById(R.id.iv_search);
        edit.setText("   ");
        go.performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(0, search.adapter.getItemCount());

        edit.setText(" D100 ");
        go.performClick();
        TestSupport.waitFor(() -> search.adapter.getItemCount() == 5);
        assertEquals("[D1001, D1002, D1005, D1003, D1004]", codes(search.adapter));

        // Typing narrows the loaded rows without asking the server.
        edit.setText("D1003");
        TestSupport.waitFor(() -> search.adapter.getItemCount() == 1);
        assertEquals("D1003", search.adapter.getItem(0).deliveryCode);

        edit.setText("D");
        go.performClick();
        TestSupport.waitFor(() -> search.adapter.getItemCount() == 20);
        scrollDown(search);
        TestSupport.waitFor(() -> search.adapter.getItemCount() == 25);

        search.getView().findViewById(R.id.iv_back).performClick();
        TestSupport.waitFor(screen::isFinishing);
    }

    /** Copies of D1001 waiting in the pool (immediate), due after the seeded ones. */
    private void addPoolOrders(String prefix, int count, String receiver) {
        Gson gson = new Gson();
        synchronized (backend.state()) {
            Order seed = backend.state().order("D1001");
            for (int i = 0; i < count; i++) {
                Order order = gson.fromJson(gson.toJson(seed), Order.class);
                order.deliveryCode = prefix + String.format("%03d", i);
                order.orderCode = "O" + order.deliveryCode;
                order.receiverName = receiver;
                order.requestedDeliveryTime = System.currentTimeMillis() + (90 + i) * 60_000L;
                backend.state().orders.add(order);
            }
        }
    }

    private static RecyclerView rows(com.biz.app.ui.home.BaseOrderListFragment f) {
        return f.getView().findViewById(R.id.super_recycler_view);
    }

    private static List<String> codes(com.biz.app.ui.home.BaseOrderListFragment f) {
        List<String> codes = new ArrayList<>();
        for (OrderDetailInfo info : f.adapter.getList()) {
            codes.add(info.deliveryCode);
        }
        return codes;
    }

    private static String codes(OrderAdapter adapter) {
        List<String> codes = new ArrayList<>();
        for (OrderDetailInfo info : adapter.getList()) {
            codes.add(info.deliveryCode);
        }
        return codes.toString();
    }

    /** A finger scroll to the end of the list. */
    private static void scrollDown(com.biz.app.ui.home.BaseOrderListFragment f) {
        rows(f).scrollBy(0, 100_000);
        TestSupport.waitFor(() -> true);
    }

    /** A finger scrolling back to the top of the list and pulling it down. */
    private static void pull(com.biz.app.ui.home.BaseOrderListFragment f) {
        rows(f).scrollBy(0, -100_000);
        View refresh = f.getView().findViewById(R.id.super_refresh_layout);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int y = 60; y <= 1000; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1000, 0));
        // The spinner's animation has no frames drawn here: end it as its last frame does, which
        // asks the list to refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        android.view.ViewGroup group = (android.view.ViewGroup) refresh;
        View spinner = group.getChildAt(0) instanceof RecyclerView ? group.getChildAt(1) : group.getChildAt(0);
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
