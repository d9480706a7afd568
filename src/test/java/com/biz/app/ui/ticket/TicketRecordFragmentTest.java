/*
 * Checks the coupon records list and the two ways a coupon application starts, against the backend
 * state the signed-in tests share. One test seeds tickets, pages past the end, refreshes and opens
 * an order. Another posts TicketApplyEvent on the EventBus while the records screen shows. The
 * last signs an order in OrderCheckFragment and accepts the coupon it offers. Rows load
 * asynchronously, so the records helper waits for an exact row count with layout settled before
 * any row is read.
 */
package com.biz.app.ui.ticket;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.event.TicketApplyEvent;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.app.ui.order.detail.OrderCheckFragment;
import com.biz.base.FragmentParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubs.backend.BackendState.Ticket;

import static com.biz.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The coupon records opened from the Mine tab, and applying for a coupon. */
@RunWith(RobolectricTestRunner.class)
public class TicketRecordFragmentTest extends SignedInRiderTest {

    private static RecyclerView records(Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.super_recycler_view);
        // The adapter count alone is not enough: the rows must also be laid out, or getChildAt(0)
        // in firstRow could be null or stale.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0
                && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        return list;
    }

    private static String firstRow(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.text_order_code)).getText().toString();
    }

    private void addTicket(String orderCode) {
        Ticket ticket = new Ticket();
        ticket.orderCode = orderCode;
        ticket.deliveryCode = "D" + orderCode;
        ticket.riderId = "10001";
        // Added while holding the lock of backend.state(), since the screen's loads read that same
        // state.
        synchronized (backend.state()) {
            backend.state().tickets.add(ticket);
        }
    }

    @Test
    public void recordsPageFromZeroRefreshAndOpenTheOrder() {
        signIn("rider01");
        for (int i = 1; i <= 9; i++) {
            addTicket("O300" + i);
        }
        Activity screen = start(screen(TicketRecordFragment.class));
        // Nine seeded tickets plus the one rider01 already has make 10 rows (the second test sees
        // that one alone), and the last added, O3009, comes first.
        RecyclerView list = records(screen, 10);
        assertEquals("O3009", firstRow(list));
        // Scrolling past the end asks for more, and since all 10 are already shown the screen
        // toasts that there are no more records and the count stays 10.
        list.scrollBy(0, 5000);
        TestSupport.waitFor(() -> "没有更多发券记录了~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, list.getAdapter().getItemCount());

        addTicket("O3010");
        list.scrollToPosition(0);
        ((TicketRecordFragment) ((FragmentParentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(TicketRecordFragment.class.getName())).onRefresh();
        TestSupport.waitFor(() -> "O3010".equals(firstRow(list)));
        // A row opens its order for a result with request code 1030, passing an OrderDetailInfo
        // whose deliveryCode is the ticket's, "D" plus the order code.
        list.getChildAt(0).performClick();
        IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1030, detail.requestCode);
        assertEquals("DO3010", ((OrderDetailInfo) detail.intent.getParcelableExtra("KEY_INFO")).deliveryCode);
    }

    @Test
    public void applyOnTheRecordsScreensEvent() {
        signIn("rider01");
        Activity screen = start(screen(TicketRecordFragment.class));
        records(screen, 1);
        // Posting the event while the records screen is open applies for the coupon, shows the
        // success dialog and reloads to two rows headed by O2012.
        EventBus.getDefault().post(new TicketApplyEvent("D1012", "满50减5元券"));
        TestSupport.waitFor(() -> dialogWith("申请成功，优惠券在订单完成后2-5天发放.") != null);
        assertEquals("O2012", firstRow(records(screen, 2)));
        // Applying again for the same delivery must fail and leave no progress dialog showing.
        EventBus.getDefault().post(new TicketApplyEvent("D1012", "满50减5元券"));
        TestSupport.waitFor(() -> dialogWith("申请失败,请到历史订单中，进行发券") != null);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The coupon offered when an order with a coupon is signed. */
    @Test
    public void applyWhenSigningOffersTheCoupon() {
        signIn("rider02");
        Activity sign = start(screen(OrderCheckFragment.class).putExtra("KEY_ID", "D1010").putExtra("KEY_INFO", order("D1010")));
        click(sign, R.id.btn);
        tapInDialog(str(R.string.text_confirm_price_product), android.R.id.button1);
        Dialog idCheck = ShadowDialog.getLatestDialog();
        ((EditText) idCheck.findViewById(R.id.edit_id_card)).setText("31011519880512002X");
        idCheck.findViewById(R.id.btn_id).performClick();
        tapInDialog("是否发放满100减10元券", R.id.tips_left);
        TestSupport.waitFor(() -> dialogWith("申请成功，优惠券在订单完成后2-5天发放，请在会员小程序查收") != null);
        // The new ticket is the last in the backend's list and carries the signed order's delivery
        // code.
        assertEquals("D1010", backend.tickets().get(backend.tickets().size() - 1).deliveryCode);
    }
}
