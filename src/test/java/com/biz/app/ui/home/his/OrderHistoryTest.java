package com.biz.app.ui.home.his;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.home.HomeTestBase;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.order.OrderAdapter;
import com.biz.app.ui.order.detail.OrderDetailFragment;
import com.biz.base.FragmentParentActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.backend.BackendState.Order;
import stubs.backend.BackendState.Ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B7: the order history under "mine", its filters, totals, paging and the coupon button. */
public class OrderHistoryTest extends HomeTestBase {

    @Test
    public void historyFiltersByTypeDateAndCodeAndAppliesACoupon() {
        login("rider01", "Rider2024");
        Calendar yesterday = noon(-1);
        synchronized (backend.state()) {
            backend.state().order("D1012").signingTime = yesterday.getTimeInMillis();
            backend.state().order("D1013").signingTime = noon(-3).getTimeInMillis();
        }
        OrderHistoryListFragment history = openHistory();
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 2);
        View view = history.getView();
        assertEquals("[D1012, D1013]", codes(history.adapter));
        assertEquals("2", text(view, R.id.text_count));

        // Type: "立即配送" is the second entry of the popup.
        view.findViewById(R.id.text_filter).performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 1);
        assertEquals("立即配送", text(view, R.id.text_filter));
        assertEquals("[D1012]", codes(history.adapter));
        assertEquals("1", text(view, R.id.text_count));
        view.findViewById(R.id.text_filter).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 2);

        // Dates: from yesterday to yesterday keeps D1012 only; a cancelled end date changes nothing.
        EditText date = view.findViewById(R.id.edit_date);
        date.performClick();
        pickDate(yesterday);
        pickDate(yesterday);
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 1);
        String day = yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.DAY_OF_MONTH);
        assertEquals(day + "~" + day, date.getText().toString());
        date.performClick();
        pickDate(noon(-5));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> date.getText().length() == 0);
        assertEquals("[D1012]", codes(history.adapter));

        // The code: typing narrows the rows shown, the search asks the server.
        date.performClick();
        pickDate(noon(-7));
        pickDate(noon(0));
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 2);
        EditText code = view.findViewById(R.id.edit_search);
        code.setText("1013");
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 1);
        view.findViewById(R.id.tv_search).performClick();
        TestSupport.waitFor(() -> "1".equals(text(view, R.id.text_count)));
        assertEquals("[D1013]", codes(history.adapter));
        code.setText("");
        view.findViewById(R.id.tv_search).performClick();
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 2);

        // A row opens its order read-only.
        rows(history).getChildAt(1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(history.getActivity()).getNextStartedActivityForResult();
        assertEquals(OrderDetailFragment.class, detail.intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        assertTrue(detail.intent.getBooleanExtra("KEY_BOOLEAN", false));
        assertEquals("D1013", ((OrderDetailInfo) detail.intent.getParcelableExtra("KEY_INFO")).deliveryCode);

        // Only D1012 has a coupon; its button asks, then applies once.
        TextView apply = rows(history).getChildAt(0).findViewById(R.id.btn_apply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        assertEquals(View.GONE, rows(history).getChildAt(1).findViewById(R.id.btn_apply).getVisibility());
        apply.performClick();
        TestSupport.waitFor(() -> tips("是否发放满50减5元券") != null);
        tapRight(tips("是否发放满50减5元券"));
        TestSupport.waitFor(() -> tickets("D1012") == 1);
        TestSupport.waitFor(() -> shownText("申请成功，优惠券在订单完成后2-5天发放，请在" + backend.state().couponUsePlatformName + "查收"));
        TestSupport.waitFor(() -> rows(history).getChildAt(0).findViewById(R.id.btn_apply).getVisibility() == View.GONE);

        // Back closes the history and leaves "mine".
        MainActivity home = (MainActivity) history.getActivity();
        shadowOf(home).clearNextStartedActivities();
        home.onBackPressed();
        assertNull(fragment(home, OrderHistoryListFragment.class));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void scrollingLoadsTheNextPageAndAFailedApplySaysSo() {
        login("rider01", "Rider2024");
        Gson gson = new Gson();
        synchronized (backend.state()) {
            Order seed = backend.state().order("D1013");
            for (int i = 0; i < 21; i++) {
                Order order = gson.fromJson(gson.toJson(seed), Order.class);
                order.deliveryCode = "D4" + String.format("%03d", i);
                order.orderCode = "O" + order.deliveryCode;
                order.riderId = "10001";
                order.signType = 0;
                order.signingTime = seed.signingTime - (i + 1) * 60_000L;
                backend.state().orders.add(order);
            }
        }
        OrderHistoryListFragment history = openHistory();
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 20);
        assertEquals("23", text(history.getView(), R.id.text_count));
        rows(history).scrollBy(0, 100_000);
        TestSupport.waitFor(() -> history.adapter.getItemCount() == 23);
        assertEquals("D4020", history.adapter.getItem(22).deliveryCode);

        // The coupon was given meanwhile elsewhere: the server refuses and the rider is told.
        synchronized (backend.state()) {
            backend.state().order("D1012").couponName = null;
        }
        rows(history).scrollBy(0, -100_000);
        rows(history).getChildAt(0).findViewById(R.id.btn_apply).performClick();
        TestSupport.waitFor(() -> tips("是否发放满50减5元券") != null);
        tapRight(tips("是否发放满50减5元券"));
        TestSupport.waitFor(() -> shownText("申请失败,请重新申请。"));
        assertEquals(0, tickets("D1012"));
    }

    /** Mine tab, then its history entry, as the rider taps them. */
    private OrderHistoryListFragment openHistory() {
        MainActivity home = startHome();
        tapTab(home, R.id.action_mine);
        TestSupport.waitFor(() -> home.findViewById(R.id.btn_order_history) != null);
        home.findViewById(R.id.btn_order_history).performClick();
        TestSupport.waitFor(() -> fragment(home, OrderHistoryListFragment.class) != null);
        return fragment(home, OrderHistoryListFragment.class);
    }

    /** Sets the date in the latest date picker and confirms it. */
    private static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    private static Calendar noon(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        return day;
    }

    private int tickets(String deliveryCode) {
        int count = 0;
        for (Ticket ticket : backend.tickets()) {
            count += deliveryCode.equals(ticket.deliveryCode) ? 1 : 0;
        }
        return count;
    }

    private static RecyclerView rows(OrderHistoryListFragment history) {
        return history.getView().findViewById(R.id.super_recycler_view);
    }

    private static String codes(OrderAdapter adapter) {
        List<String> codes = new ArrayList<>();
        for (OrderDetailInfo info : adapter.getList()) {
            codes.add(info.deliveryCode);
        }
        return codes.toString();
    }
}
