/*
 * Robolectric tests of the rider home screen and the screens it opens. They cover the bottom bar,
 * the waiting lists with paging, pull-to-refresh and events, search, the history filters and
 * coupon, "my orders", and the route screen with its sorted, draggable stops. Each test logs in
 * through UserModel.login and may edit or copy seeded backend orders under the state's lock before
 * starting MainActivity. Started controllers are torn down newest first after each test, then the
 * backend is stopped, statics are reset and MainActivity.isTips is cleared. Touch, dialog, popup
 * and date-picker helpers drive the UI, and waitFor serves both as a condition wait and as a
 * settle pass.
 */
package com.biz.app.ui.home;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.alarm.PlayService;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.event.UpdateMainOrderEvent;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.push.PushHandle;
import com.biz.app.ui.guide.SetAddressActivity;
import com.biz.app.ui.home.his.OrderHistoryListFragment;
import com.biz.app.ui.home.main.BaseMainOrderListFragment;
import com.biz.app.ui.home.main.ImmediateFragment;
import com.biz.app.ui.home.main.MainSearchFragment;
import com.biz.app.ui.home.main.NormalFragment;
import com.biz.app.ui.home.my.OrderDeliveryOrderListFragment;
import com.biz.app.ui.order.OrderTrackAdapter;
import com.biz.app.ui.order.OrderTrackFragment;
import com.biz.app.ui.order.detail.OrderDetailFragment;
import com.biz.app.widget.hoverview.HoverView;
import com.biz.base.FragmentParentActivity;
import com.biz.util.Maps;
import com.biz.widget.Toolbar;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import de.greenrobot.event.EventBus;
import stubs.backend.BackendServer;
import stubs.backend.BackendState.Order;

import static com.biz.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen as a rider uses it: logged in by UserModel.login, the home started as LoginActivity does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * Text of the confirm dialog shown before a delivery starts; confirm and dialog match on it.
     */
    private static final String START = "确定开始配送已选订单吗？";
    /**
     * Set only by login, so edit and addOrder may only run after it.
     */
    private BackendServer backend;
    /**
     * Each controller that start builds, in start order, so teardown can reverse it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private void login(String userName, String password) {
        backend = TestSupport.startBackend();
        // blockingFirst waits for the login response, and the assertion stops the test on a
        // refused login.
        assertTrue(UserModel.login(userName, password, "TMS").blockingFirst().isOk());
    }

    private MainActivity startHome() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts the activity as the task's top one, which getRunningTasks reports. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Marked as the top task before setup, so the activity is already on top while it is
        // created and resumed.
        TestSupport.onTop(intent.getComponent());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        T activity = controller.setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** Changes an order of the backend. */
    private void edit(String code, Consumer<Order> change) {
        // Done while holding the state object's monitor, the same lock that addOrder takes.
        synchronized (backend.state()) {
            change.accept(backend.state().order(code));
        }
    }

    /** Adds a changed copy of a seeded order under another code. */
    private void addOrder(String seed, String code, Consumer<Order> edit) {
        synchronized (backend.state()) {
            Gson gson = new Gson();
            // A Gson round trip deep-copies the seed, so the edits below leave the seeded order
            // unchanged.
            Order order = gson.fromJson(gson.toJson(backend.state().order(seed)), Order.class);
            order.deliveryCode = code;
            // The order code is O followed by the new code, for example D3100 gives OD3100.
            order.orderCode = "O" + code;
            edit.accept(order);
            backend.state().orders.add(order);
        }
    }

    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth first: each fragment is tested for the type before its children are searched, and the
     * first match in getFragments order wins. Null means no match at any depth.
     */
    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            F found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapTab(MainActivity home, int itemId) {
        home.findViewById(itemId).performClick();
        waitFor(() -> true);
    }

    /**
     * The tests read 0 as the waiting page, 1 as "my orders" and 2 as "mine", matching the tabs
     * they tap.
     */
    private static int page(MainActivity home) {
        return ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** The shown tips or notice dialog with this message. */
    private static Dialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView msg = dialog.findViewById(R.id.tips_msg);
            // The tips layout keeps its message in tips_msg and the notice layout in tv_message,
            // so one lookup covers both.
            msg = msg != null ? msg : dialog.findViewById(R.id.tv_message);
            // Dialogs that are hidden or lack both views are skipped, and null means none matched.
            if (dialog.isShowing() && msg != null && message.equals(msg.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for the dialog with this message and taps its right button. */
    private static void confirm(String message) {
        waitFor(() -> dialog(message) != null);
        // Looked up again after the wait, because waitFor returns no value.
        dialog(message).findViewById(R.id.tips_right).performClick();
        waitFor(() -> true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(Fragment list) {
        return list.getView().findViewById(R.id.super_recycler_view);
    }

    private static View row(Fragment list, int position) {
        // Null for rows that are not laid out, so only positions on screen work.
        return rows(list).getLayoutManager().findViewByPosition(position);
    }

    private static void scroll(Fragment list, int dy) {
        // RecyclerView clamps scrollBy, so 100_000 reaches the bottom and -100_000 reaches the
        // top.
        rows(list).scrollBy(0, dy);
        waitFor(() -> true);
    }

    private static String codes(List<OrderDetailInfo> list) {
        // Renders the codes as a List's toString, such as [D1003, D1004], which the tests compare
        // as text.
        return list.stream().map(info -> info.deliveryCode).collect(Collectors.toList()).toString();
    }

    @After
    public void resetSingletons() throws Exception {
        // Destroyed newest first, so a screen goes before the activity that started it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        waitFor(() -> true);
        TestSupport.stopBackend();
        TestSupport.resetStatics();
        // isTips is static, so a tip armed in one test would otherwise carry into the next.
        MainActivity.isTips = false;
    }

    /**
     * rider01 is idle here, and the help icon is shown only until it has been tapped once.
     */
    @Test
    public void bottomBarSwitchesPagesHelpShowsOnceAndBackTwiceGoesHome() {
        login("rider01", "Rider2024");
        MainActivity home = startHome();
        // The title comes from the seeded rider's data, read off TabFragment's own toolbar.
        assertEquals("城东配送站", ((Toolbar) fragment(home, TabFragment.class).getView().findViewById(R.id.toolbar)).getTitle());

        tapTab(home, R.id.action_order);
        View help = home.findViewById(R.id.iv_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        tapTab(home, R.id.action_mine);
        assertEquals(2, page(home));
        tapTab(home, R.id.action_order);
        assertEquals(1, page(home));
        // After the tap and a tab round trip, the help icon stays gone.
        assertEquals(View.GONE, help.getVisibility());
        tapTab(home, R.id.action_wait);
        assertEquals(0, page(home));

        // The first back only shows a toast and starts nothing.
        home.onBackPressed();
        assertEquals(home.getString(R.string.toast_back_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        // The second back starts the launcher home intent and does not finish the activity.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    /**
     * rider02 is delivering, so the home lands on "my orders" and refuses the waiting tab.
     */
    @Test
    public void whileDeliveringTheWaitingTabIsRefusedAndAnInterceptPushOpensTheOrder() {
        login("rider02", "Rider2025");
        MainActivity home = startHome();
        // LoginUpdateOrderEvent, posted 300 ms after start, moves a delivering rider to "my orders".
        waitFor(() -> page(home) == 1);
        tapTab(home, R.id.action_wait);
        assertEquals(1, page(home));
        // The refusal is a dialog that must be confirmed before the next step.
        confirm(home.getString(R.string.text_delivering_order_now));

        // Orders refreshed after an action, more than one: the next tap on the tab tips once.
        UserModel.getInstance().updateMyUserOrder();
        waitFor(() -> MainActivity.isTips);
        tapTab(home, R.id.action_order);
        assertEquals(home.getString(R.string.tab_oeder_tips), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the second tap can show that no new toast appears.
        ShadowToast.reset();
        tapTab(home, R.id.action_order);
        assertNull(ShadowToast.getTextOfLatestToast());

        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 is posted so the test can see handleMessage clear the id it is given.
        nm.notify(7, new Notification.Builder(home, "order").build());
        Map<String, String> data = Maps.newHashMap();
        data.put("deliveryCode", "D1015");
        data.put("orderCode", "O2015");
        // The intercept message carries both codes, and the dialog text names the order code.
        PushHandle.handleMessage("INTERCEPT", data, 7);
        confirm("订单O2015,用户已申请取消。");
        assertNull(shadowOf(nm).getNotification(7));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Compared unmasked: a request started through a support fragment would carry that
        // fragment's index in the high 16 bits.
        assertEquals(1030, started.requestCode);
        assertEquals(OrderDetailFragment.class, started.intent.getSerializableExtra("KEY_FRAGMENT"));
        // With a false default, the assertion needs the overlay extra present and true.
        assertTrue(started.intent.getBooleanExtra("KEY_BOOLEAN_OVERLAY", false));
        assertEquals("D1015", ((OrderDetailInfo) started.intent.getParcelableExtra("KEY_INFO")).deliveryCode);
    }

    /**
     * rider01 is free and sees the immediate and normal waiting tabs.
     */
    @Test
    public void tabsPageRefreshAndOpenAnOrderOrItsAddress() {
        login("rider01", "Rider2024");
        for (int i = 0; i < 22; i++) {
            // The 22 copies are due 90 to 111 minutes ahead, coded D3100 to D3121, and list after
            // D1001, D1002 and D1005.
            long due = System.currentTimeMillis() + (90 + i) * 60_000L;
            addOrder("D1001", "D3" + (100 + i), o -> o.requestedDeliveryTime = due);
        }
        MainActivity home = startHome();
        BaseMainOrderListFragment immediate = fragment(home, ImmediateFragment.class);
        waitFor(() -> codes(immediate.adapter.getList()).startsWith("[D1001, D1002, D1005, D3100"));
        assertEquals("上海市浦东新区世纪大道100号  1201", text(rows(immediate).getChildAt(0), R.id.text_delivery_address));
        scroll(immediate, 100_000);
        // Reaching the bottom loads the rest: the first page holds 20, and 3 seeded plus 22 copies
        // make 25.
        waitFor(() -> immediate.adapter.getItemCount() == 25);

        // Another rider takes D1001: a pull shows the first page again, without it.
        edit("D1001", o -> o.riderId = "10002");
        pull(immediate);
        // A pull reloads only the first page, so 20 rows show although 24 orders remain.
        waitFor(() -> immediate.adapter.getItemCount() == 20);
        assertFalse(codes(immediate.adapter.getList()).contains("D1001"));
        // It comes back: the event sent after an accept or cancel reloads the page.
        edit("D1001", o -> o.riderId = null);
        EventBus.getDefault().post(new UpdateMainOrderEvent());
        waitFor(() -> codes(immediate.adapter.getList()).startsWith("[D1001"));

        ((TabLayout) fragment(home, TabFragment.class).getView().findViewById(R.id.tabs)).getTabAt(1).select();
        // The TabLayout's second tab holds the normal orders.
        BaseMainOrderListFragment normal = fragment(home, NormalFragment.class);
        waitFor(() -> "[D1003, D1004]".equals(codes(normal.adapter.getList())));
        // Row 1 is D1004, per the list order asserted just above.
        rows(normal).getChildAt(1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        // Started from a fragment, so the support library adds the fragment index in the high 16
        // bits, and only the low 16 bits are compared.
        assertEquals(1030, detail.requestCode & 0xffff);
        // With a true default, the assertion fails if the extra is missing, so it must be present
        // and false.
        assertFalse(detail.intent.getBooleanExtra("KEY_BOOLEAN_OVERLAY", true));
        assertEquals("D1004", ((OrderDetailInfo) detail.intent.getParcelableExtra("KEY_INFO")).deliveryCode);
        // The address area of a row opens SetAddressActivity instead of the detail.
        rows(normal).getChildAt(1).findViewById(R.id.layout_address).performClick();
        Intent address = shadowOf(home).getNextStartedActivity();
        assertEquals(SetAddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("上海市浦东新区浦电路300号", address.getStringExtra("Address"));
    }

    @Test
    public void searchAsksTheServerByCodeAndFiltersLocally() {
        login("rider01", "Rider2024");
        MainActivity home = startHome();
        View box = fragment(home, ImmediateFragment.class).getView().findViewById(R.id.edit_search);
        long now = SystemClock.uptimeMillis();
        // The box is driven by raw down and up touches, not performClick.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent intent = shadowOf(home).getNextStartedActivity();

        // The next started intent hosts the search fragment and is started here.
        FragmentParentActivity screen = start(FragmentParentActivity.class, intent);
        MainSearchFragment search = fragment(screen, MainSearchFragment.class);
        EditText edit = search.getView().findViewById(R.id.edit_search);
        edit.setText("   ");
        search.getView().findViewById(R.id.iv_search).performClick();
        waitFor(() -> true);
        // Input of only spaces yields no rows.
        assertEquals(0, search.adapter.getItemCount());
        edit.setText(" D100 ");
        search.getView().findViewById(R.id.iv_search).performClick();
        // The padded query still returns every code beginning with D100, in the order the server
        // sent them.
        waitFor(() -> "[D1001, D1002, D1005, D1003, D1004]".equals(codes(search.adapter.getList())));
        // Typing narrows the loaded rows without asking the server.
        edit.setText("D1003");
        waitFor(() -> "[D1003]".equals(codes(search.adapter.getList())));
        search.getView().findViewById(R.id.iv_back).performClick();
        waitFor(screen::isFinishing);
    }

    /** A finger pulling the list down from its top. */
    private static void pull(BaseMainOrderListFragment list) {
        // Starts from the list's top, so the drag begins with nothing left to scroll up.
        scroll(list, -100_000);
        View refresh = list.getView().findViewById(R.id.super_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Twenty events 50 px apart: DOWN at y 50, MOVEs up to 950 and UP at 1000, a 950 px pull.
        for (int y = 50; y <= 1000; y += 50) {
            int action = y == 50 ? MotionEvent.ACTION_DOWN : y == 1000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        // No frames are drawn here: the spinner's animation ends as its last frame would end it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup group = (ViewGroup) refresh;
        try {
            // onAnimationEnd is a protected View method, so it is reached by reflection.
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            // Of the layout's first two children, it goes to whichever is not the recycler view.
            end.invoke(group.getChildAt(group.getChildAt(0) == rows(list) ? 1 : 0));
        } catch (ReflectiveOperationException e) {
            // A missing method fails the test instead of leaving the refresh unfinished.
            throw new AssertionError(e);
        }
    }

    /**
     * The history of rider01's signed orders, with type, date and code filters and a coupon.
     */
    @Test
    public void historyFiltersPagesOpensReadOnlyAndAppliesACoupon() {
        login("rider01", "Rider2024");
        // D1012 signed at noon yesterday and D1013 at noon three days ago.
        edit("D1012", o -> o.signingTime = noon(-1).getTimeInMillis());
        edit("D1013", o -> o.signingTime = noon(-3).getTimeInMillis());
        for (int i = 0; i < 19; i++) {
            // Nineteen copies signed at noon four days ago, minus 0 to 18 minutes, coded D4100 to
            // D4118.
            long signed = noon(-4).getTimeInMillis() - i * 60_000L;
            addOrder("D1013", "D4" + (100 + i), o -> {
                o.riderId = "10001";
                o.signType = 0;
                o.signingTime = signed;
            });
        }
        MainActivity home = startHome();
        tapTab(home, R.id.action_mine);
        home.findViewById(R.id.btn_order_history).performClick();
        waitFor(() -> fragment(home, OrderHistoryListFragment.class) != null);
        OrderHistoryListFragment history = fragment(home, OrderHistoryListFragment.class);
        View view = history.getView();
        waitFor(() -> codes(history.adapter.getList()).startsWith("[D1012, D1013, D4100"));
        // The count is 21: D1012, D1013 and the 19 copies.
        assertEquals("21", text(view, R.id.text_count));
        scroll(history, 100_000);
        // The second page brings the rows past the first 20.
        waitFor(() -> history.adapter.getItemCount() == 21);

        // Type: the popup's second entry keeps immediate orders.
        chooseType(view, 1);
        waitFor(() -> "[D1012]".equals(codes(history.adapter.getList())));
        assertEquals("1", text(view, R.id.text_count));
        // Position 0 is chosen again so the date steps run without the type filter.
        chooseType(view, 0);

        // Dates: 3 days ago to yesterday keeps D1012 and D1013; a cancelled end only clears the text.
        EditText date = view.findViewById(R.id.edit_date);
        // The D41xx copies, signed four days ago, fall outside this range.
        pickDates(date, noon(-3), noon(-1));
        waitFor(() -> "[D1012, D1013]".equals(codes(history.adapter.getList())));
        pickDates(date, noon(-5), null);
        waitFor(() -> date.getText().length() == 0);

        // The code: typing narrows the rows shown, the search asks the server.
        EditText code = view.findViewById(R.id.edit_search);
        code.setText("1013");
        waitFor(() -> history.adapter.getItemCount() == 1);
        view.findViewById(R.id.tv_search).performClick();
        // After the server search, the count field shows one match.
        waitFor(() -> "1".equals(text(view, R.id.text_count)));
        code.setText("");
        view.findViewById(R.id.tv_search).performClick();
        waitFor(() -> "2".equals(text(view, R.id.text_count)));

        rows(history).getChildAt(1).performClick();
        // A history row opens its detail with KEY_BOOLEAN true, and a false default means a
        // missing extra fails.
        assertTrue(shadowOf(home).getNextStartedActivityForResult().intent.getBooleanExtra("KEY_BOOLEAN", false));

        // Only D1012 has a coupon; its button applies it once.
        assertEquals(View.GONE, rows(history).getChildAt(1).findViewById(R.id.btn_apply).getVisibility());
        // Row 0 is D1012, whose apply button asks before sending the coupon request.
        rows(history).getChildAt(0).findViewById(R.id.btn_apply).performClick();
        confirm("是否发放满50减5元券");
        // The success text embeds couponUsePlatformName from the backend state.
        waitFor(() -> dialog("申请成功，优惠券在订单完成后2-5天发放，请在"
                + backend.state().couponUsePlatformName + "查收") != null);
        // The newest ticket on the backend is the one for D1012.
        assertEquals("D1012", backend.tickets().get(backend.tickets().size() - 1).deliveryCode);
        // After applying, D1012's button hides, so the coupon can be applied only once per order.
        waitFor(() -> rows(history).getChildAt(0).findViewById(R.id.btn_apply).getVisibility() == View.GONE);

        // Back closes the history and stays on "mine".
        shadowOf(home).clearNextStartedActivities();
        // Started activities were cleared just before, so the null check below sees only what back
        // starts.
        home.onBackPressed();
        assertNull(fragment(home, OrderHistoryListFragment.class));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static void chooseType(View view, int position) {
        // The filter text opens a popup, and the latest popup window is taken to be that one.
        view.findViewById(R.id.text_filter).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, position, position);
    }

    /** Taps the date field, picks the start date, then the end date or, with none, cancels it. */
    private static void pickDates(EditText date, Calendar start, Calendar end) {
        date.performClick();
        for (Calendar day : new Calendar[]{start, end}) {
            // After the start date is confirmed, the latest dialog is taken to be the end picker.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            if (day == null) {
                picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                // Calendar months are zero-based, and updateDate takes them the same way.
                picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            waitFor(() -> true);
        }
    }

    /**
     * The date is shifted by days and the hour set to 12, while minutes and seconds keep the
     * current time.
     */
    private static Calendar noon(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, 12);
        return day;
    }

    /**
     * rider02's delivering list, with its row marks, the route menu item and the two refresh
     * paths.
     */
    @Test
    public void deliveringRiderSeesMarkedRowsTheRouteMenuAndRefreshes() {
        login("rider02", "Rider2025");
        // D1010 is due in three minutes, which marks its row "about to time out".
        edit("D1010", o -> o.requestedDeliveryTime = System.currentTimeMillis() + 3 * 60_000L);
        MainActivity home = startHome();
        OrderDeliveryOrderListFragment my = fragment(home, OrderDeliveryOrderListFragment.class);
        waitFor(() -> page(home) == 1 && my.adapter.getItemCount() == 5);
        // The order shown comes from UserModel's own list.
        assertEquals("[D1009, D1010, D1008, D1015, D1011]", codes(UserModel.getInstance().getMyOrderList()));
        assertEquals("订单数量：5", text(my.getView(), R.id.text_price));
        assertFalse(my.getView().findViewById(R.id.btn).isEnabled());
        assertEquals("第1单", text(row(my, 0), R.id.text_delivery_order));
        assertEquals("已超时", text(row(my, 0), R.id.text_order_notice));
        assertEquals("即将超时", text(row(my, 1), R.id.text_order_notice));
        // getCreatedFromResId tells which drawable resource built the yellow background of row 1.
        assertEquals(R.drawable.shape_edit_gray_background_yellow,
                shadowOf(row(my, 1).findViewById(R.id.rl_bg_color).getBackground()).getCreatedFromResId());
        // The first service started on the application is PlayService.
        assertEquals(PlayService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());

        ((Toolbar) my.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_track, 0);
        // The route menu item starts the route screen for a result.
        ShadowActivity.IntentForResult route = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5, route.intent.getParcelableArrayListExtra("KEY_LIST").size());
        // contains uses equals, so the first parceled entry must equal one of UserModel's orders.
        assertTrue(UserModel.getInstance().getMyOrderList().contains(route.intent.getParcelableArrayListExtra("KEY_LIST").get(0)));

        // The customer's cancel arrives by push: the list is asked for again.
        edit("D1011", o -> o.closed = true);
        // D1011 is closed on the backend before the event, so the refetch returns four.
        EventBus.getDefault().post(new CancelOrderEvent("D1011"));
        waitFor(() -> my.adapter.getItemCount() == 4);
        // Back with OK from an order's detail: the list is asked for again.
        row(my, 0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(detail.intent.getBooleanExtra("KEY_BOOLEAN_OVERLAY", false));
        // D1009 is closed before the result arrives, so the reload on RESULT_OK drops the list to
        // three.
        edit("D1009", o -> o.closed = true);
        shadowOf(home).receiveResult(detail.intent, Activity.RESULT_OK, null);
        waitFor(() -> my.adapter.getItemCount() == 3);
    }

    /**
     * Freeing D1007 leaves D1006 as rider01's only order, and interceptStatus 1 puts a cancel
     * request on it.
     */
    @Test
    public void startingTheOnlyOrderNeedsAFixAndAnswersACancelRequest() {
        login("rider01", "Rider2024");
        edit("D1007", o -> o.riderId = null);
        edit("D1006", o -> o.interceptStatus = 1);
        MainActivity home = startHome();
        tapTab(home, R.id.action_order);
        // The help icon is tapped away before the list is used.
        home.findViewById(R.id.iv_help).performClick();
        OrderDeliveryOrderListFragment my = fragment(home, OrderDeliveryOrderListFragment.class);
        waitFor(() -> my.adapter.getItemCount() == 1);
        View go = my.getView().findViewById(R.id.btn);
        assertTrue(go.isEnabled());

        // No fix: nothing is sent.
        System.setProperty("stub.location.fail", "true");
        // stub.location.fail is set just above, so no position is obtained for this start.
        go.performClick();
        confirm(START);
        confirm(my.getString(R.string.text_error_query_loc));
        // After the location error, the backend order is still accepted.
        assertEquals(Order.STATUS_ACCEPTED, backend.order("D1006").deliveryStatus);

        // The customer asked to cancel: start answers 8019, and the rider declines to intercept.
        System.clearProperty("stub.location.fail");
        go.performClick();
        confirm(START);
        waitFor(() -> dialog("订单O2006,用户已申请取消,是否拦截?") != null);
        // tips_left declines, and the backend then records interceptStatus 3 while keeping the
        // order accepted.
        dialog("订单O2006,用户已申请取消,是否拦截?").findViewById(R.id.tips_left).performClick();
        waitFor(() -> backend.order("D1006").interceptStatus == 3);
        assertEquals(Order.STATUS_ACCEPTED, backend.order("D1006").deliveryStatus);

        go.performClick();
        confirm(START);
        waitFor(() -> backend.order("D1006").deliveryStatus == Order.STATUS_DELIVERING);
        // Row deliveryStatus 3 matches delivering on the backend, and the start button disables
        // itself.
        waitFor(() -> my.adapter.getItem(0).deliveryStatus == 3 && !go.isEnabled());
        // Once delivering, the toolbar menu holds a single item.
        assertEquals(1, ((Toolbar) my.getView().findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void stopsAreSortedNearestFirstReorderedByDragAndStarted() {
        // Riding distances and times come from the route-matrix stand-in that login's backend serves.
        System.setProperty("stub.location.lat", "31.2400");
        System.setProperty("stub.location.lon", "121.5000");
        login("rider01", "Rider2024");
        // A second immediate order, due after D1006 but next to the rider.
        addOrder("D1006", "D1016", o -> {
            o.riderId = "10001";
            // About 73 m from the rider: 0.0005° of latitude is about 56 m and 0.0005° of
            // longitude about 48 m at this latitude.
            o.receiverAddrLat = 31.2395;
            o.receiverAddrLng = 121.5005;
            o.requestedDeliveryTime = System.currentTimeMillis() + 60 * 60_000L;
        });
        MainActivity home = startHome();
        tapTab(home, R.id.action_order);
        OrderDeliveryOrderListFragment my = fragment(home, OrderDeliveryOrderListFragment.class);
        waitFor(() -> my.adapter.getItemCount() == 3);
        assertEquals("[D1006, D1016, D1007]", codes(my.adapter.getList()));

        my.getView().findViewById(R.id.btn).performClick();
        waitFor(() -> true);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Started by the activity itself, so the code carries no fragment bits and is compared
        // unmasked.
        assertEquals(1030, started.requestCode);
        FragmentParentActivity screen = start(FragmentParentActivity.class, started.intent);
        View view = fragment(screen, OrderTrackFragment.class).getView();
        RecyclerView list = view.findViewById(R.id.contentRecyclerView);
        OrderTrackAdapter stops = (OrderTrackAdapter) list.getAdapter();
        // Immediate orders first, each next one the nearest to the last.
        waitFor(() -> "[D1016, D1006, D1007]".equals(codes(stops.getList())));
        MapView map = view.findViewById(R.id.map);
        // Markers carry their index and order in their extra bundle, which stop reads.
        waitFor(() -> "D1016".equals(stop(map, 0)) && "D1007".equals(stop(map, 2)));

        // The rider slides the panel up, long-presses D1016 and drags it below D1006, then slides
        // the panel away: the route is drawn again in the new order.
        HoverView panel = view.findViewById(R.id.hoverView);
        float x = panel.getWidth() / 2f;
        // Panel coordinates are offset by -getScrollY(), so this starts 10 px below the panel's
        // shown top.
        drag(panel, x, -panel.getScrollY() + 10, 0, null);
        assertEquals(HoverView.Status.CLOSED, panel.getCurrentStatus());
        View row = list.getLayoutManager().findViewByPosition(0);
        // The first row's centre in panel coordinates: scroll offset, plus the list and row tops,
        // plus half the row height.
        float rowY = -panel.getScrollY() + list.getTop() + row.getTop() + row.getHeight() / 2f;
        // A drag of 1.5 row heights down moves D1016 below D1006.
        drag(panel, x, rowY, rowY + row.getHeight() * 1.5f, row);
        assertEquals("[D1006, D1016, D1007]", codes(stops.getList()));
        // Dragging down twice the panel height slides the panel away, and the map then redraws the
        // stops.
        drag(panel, x, -panel.getScrollY() + 10, panel.getHeight() * 2, null);
        waitFor(() -> "D1006".equals(stop(map, 0)) && "D1016".equals(stop(map, 1)));

        // Without a fix nothing is sent, and no spinner stays over the screen.
        System.setProperty("stub.location.fail", "true");
        view.findViewById(R.id.tv_affirm).performClick();
        confirm(START);
        waitFor(() -> screen.getString(R.string.text_error_query_loc).equals(ShadowToast.getTextOfLatestToast()));
        // ProgressDialog is the spinner type checked.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        System.clearProperty("stub.location.fail");

        view.findViewById(R.id.tv_affirm).performClick();
        confirm("确定开始配送已选订单吗？");
        waitFor(screen::isFinishing);
        // Each carries the riding length and time of its planned leg: rider, D1016, D1006, D1007.
        assertEquals(73, backend.order("D1016").distance, 2);
        assertEquals(1684, backend.order("D1006").distance, 10);
        assertEquals(793, backend.order("D1007").distance, 5);
        for (String code : new String[]{"D1016", "D1006", "D1007"}) {
            // For each order, the arrival time is distance divided by BIKE_SPEED, truncated by the
            // int cast.
            assertEquals((int) (backend.order(code).distance / RoutePlanSearch.BIKE_SPEED), backend.order(code).scheduledArrivalTime);
        }
        // UpdateOrderEvent refreshes "my orders": every order is in delivery.
        waitFor(() -> my.adapter.getItemCount() == 3 && my.adapter.getItem(2).deliveryStatus == 3);
    }

    /**
     * D1017 copies D1007 with priority 0 and is due in a minute.
     */
    @Test
    public void anOrderOfNoRoutedPriorityKeepsItsPlaceAmongTheSortedStops() {
        login("rider01", "Rider2024");
        addOrder("D1007", "D1017", o -> {
            o.riderId = "10001";
            o.deliveryPriority = 0;
            o.requestedDeliveryTime = System.currentTimeMillis() + 60_000L;
        });
        MainActivity home = startHome();
        tapTab(home, R.id.action_order);
        OrderDeliveryOrderListFragment my = fragment(home, OrderDeliveryOrderListFragment.class);
        waitFor(() -> my.adapter.getItemCount() == 3);
        // It is listed first in "my orders".
        assertEquals("[D1017, D1006, D1007]", codes(my.adapter.getList()));

        my.getView().findViewById(R.id.btn).performClick();
        waitFor(() -> true);
        FragmentParentActivity screen = start(FragmentParentActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        View view = fragment(screen, OrderTrackFragment.class).getView();
        MapView map = view.findViewById(R.id.map);
        // A third stop marker shows the route has been drawn.
        waitFor(() -> stop(map, 2) != null);
        // The route screen keeps D1017 first, and the other stops keep the order they had.
        assertEquals("[D1017, D1006, D1007]", codes(((OrderTrackAdapter) ((RecyclerView) view.findViewById(R.id.contentRecyclerView)).getAdapter()).getList()));
    }

    /** A slow finger drag on the view, held first on a long-pressed row when one is given. */
    private static void drag(View view, float x, float fromY, float toY, View longPressed) {
        // Every event time is offset from t, so the gesture looks like 700 ms of finger movement.
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, fromY, t);
        if (longPressed != null) {
            longPressed.performLongClick();
        }
        // Twelve moves, each a further 1/12 of the way, 50 ms apart.
        for (int i = 1; i <= 12; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 12, t + i * 50);
        }
        touch(view, MotionEvent.ACTION_UP, x, toY, t + 700);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled once dispatched, as obtain takes events from a pool.
        event.recycle();
        // The looper idles 50 ms after each event, so timed callbacks fall between events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The order of the map's stop marker with this number. */
    private static String stop(MapView map, int index) {
        String code = null;
        // Every overlay is scanned, and the last one whose index matches wins.
        for (Overlay overlay : map.getMap().getOverlays()) {
            Bundle extra = overlay.getExtraInfo();
            // The -1 default skips overlays without an index, and null is returned when none
            // matches.
            if (extra != null && extra.getInt("index", -1) == index) {
                code = ((OrderDetailInfo) extra.getParcelable("KEY_INFO")).deliveryCode;
            }
        }
        return code;
    }
}
