/*
 * Exercises the order detail screen: taking a waiting order and giving it back, history mode with
 * the rating screen, a load the server refuses, the intercept answer on taking, the phone and SMS
 * contact paths, and a cancel push. Location comes from stub.location.* system properties, which
 * are flipped between steps. After each step backend fields such as deliveryStatus, riderId and
 * interceptStatus show what reached the server. Dialogs, toasts and started intents are read
 * through Robolectric shadows. The rating screen is the only target started and inspected for its
 * own content.
 */
package com.biz.app.ui.order.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.bind.BindPhoneFragment;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.app.ui.home.UserStarFragment;
import com.biz.app.widget.ZyRatingBar;
import com.biz.base.FragmentParentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static com.biz.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order detail screen. */
public class OrderDetailFragmentTest extends OrderScreenTest {

    /** The rows of a waiting order; the valuables notice, then the location query; taking it; giving it back. */
    @Test
    public void takeAndGiveBackAnOrder() {
        signIn("rider01");
        // Set before the screen opens because the distance row is filled on load. With these
        // coordinates it reads 0m, which is awaited next.
        System.setProperty("stub.location.lat", "31.235");
        System.setProperty("stub.location.lon", "121.506");
        FragmentParentActivity a = openDetail(listed("D1001"), false);
        TestSupport.waitFor(() -> texts(a).contains("0m"));
        shows(a, "订单详情", "O2001", "D1001", "小程序", "王小明",
                "136****0001", "P1001", "智能手机", "共计：2", "订单金额：¥3999.00", "接单");
        assertEquals(View.GONE, a.findViewById(R.id.btn_look_star).getVisibility());

        // While stub.location.fail is set, taking stops at the location query. The error toast
        // shows and deliveryStatus stays 1.
        System.setProperty("stub.location.fail", "true");
        tap(button(a));
        // The notice dialog comes before the location query on every tap, so each attempt must
        // dismiss it.
        assertEquals("接单提醒", dialogTexts().get(0));
        tapInDialog("我知道了");
        TestSupport.waitFor(() -> a.getString(R.string.text_error_query_loc).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.order("D1001").deliveryStatus);

        // Cleared before the second tap, or that attempt would fail the same way.
        System.clearProperty("stub.location.fail");
        tap(button(a));
        tapInDialog("我知道了");
        TestSupport.waitFor(() -> "取消接单".equals(button(a).getText().toString()));
        assertEquals(2, backend.order("D1001").deliveryStatus);
        // The order now carries the signed-in rider's id, and the screen has already set RESULT_OK
        // while it stays open.
        assertEquals("10001", backend.order("D1001").riderId);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        tap(button(a));
        TestSupport.waitFor(() -> "接单".equals(button(a).getText().toString()));
        assertEquals(1, backend.order("D1001").deliveryStatus);
        // Giving back mirrors taking: status returns to 1 and riderId is cleared.
        assertNull(backend.order("D1001").riderId);
    }

    /** History mode: no action button nor phone row; the rating with its stars and tags. */
    @Test
    public void historyOrderShowsTheRating() throws Exception {
        signIn("rider01");
        // Passing true as openDetail's history flag hides the action layout and the phone row.
        FragmentParentActivity a = openDetail(listed("D1012"), true);
        assertEquals(View.GONE, a.findViewById(R.id.layout_btn).getVisibility());
        assertFalse(texts(a).contains("联系电话"));

        tap(a.findViewById(R.id.btn_look_star));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UserStarFragment.class, intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        FragmentParentActivity star = start(intent);
        shows(star, "用户评价", "送货快,态度好", "包装完好");
        // mStar is private in ZyRatingBar, so it is read by reflection. The pack rating must be 5.
        Field f = ZyRatingBar.class.getDeclaredField("mStar");
        f.setAccessible(true);
        assertEquals(5f, f.get(star.findViewById(R.id.ratingbar_pack)));
    }

    /** An order the server refuses shows its msg; confirming closes the screen. */
    @Test
    public void loadFailureShowsTheServerMessage() {
        signIn("rider01");
        OrderDetailInfo info = listed("D1002");
        // listed runs first, while the order is still in the pool. Reassigning it afterwards makes
        // the load fail, and the server's message is shown in a dialog.
        backend.order("D1002").riderId = "10002";
        backend.order("D1002").deliveryStatus = 2;
        FragmentParentActivity a = openDetail(info, false);
        waitDialog("配送单不存在");
        tapInDialog("确定");
        assertTrue(a.isFinishing());
    }

    /** Taking an order answered with 8019: the customer asked to cancel; confirming the intercept stops the delivery. */
    @Test
    public void interceptedOrderIsStopped() {
        signIn("rider01");
        FragmentParentActivity a = openDetail(listed("D1005"), false);
        tap(button(a));
        waitDialog("订单O2005,用户已申请取消,是否拦截?");
        tapInDialog("确认拦截");
        TestSupport.waitFor(a::isFinishing);
        // Confirming the intercept sets interceptStatus to 2 and removes the rider, and the screen
        // closes.
        assertEquals(2, backend.order("D1005").interceptStatus);
        assertNull(backend.order("D1005").riderId);
    }

    /** The virtual number dialog and its dial; SMS; a bound phone equal to the receiver's. */
    @Test
    public void contactTheReceiver() {
        signIn("rider01");
        FragmentParentActivity a = openDetail(listed("D1006"), false);
        tap(a.findViewById(R.id.btn_phone));
        // The trailing space is part of the text being waited for. dialogTexts is checked with
        // contains on whole strings, so "17100000001" alone would not match.
        waitDialog("17100000001 ");
        assertTrue(dialogTexts().contains("请使用绑定手机13800000001拨打"));
        tapInDialog("拨打");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:17100000001", dial.getDataString());

        tap(a.findViewById(R.id.btn_msg));
        assertEquals("smsto:13600000006", shadowOf(a).getNextStartedActivity().getDataString());

        // Saves the receiver's own number as the bound phone and empties virtualBindings. The
        // same-phone text shows and no binding is created.
        new BindPhoneViewModel(a).setSpBindPhone("13600000006");
        backend.state().virtualBindings.clear();
        tap(a.findViewById(R.id.btn_phone));
        assertTrue(dialogTexts().contains(a.getString(R.string.text_phone_same)));
        assertTrue(backend.state().virtualBindings.isEmpty());
    }

    /** 1042 opens bind phone; 3036 offers the receiver's own number every third time. */
    @Test
    public void callFailures() {
        signIn("rider02");
        FragmentParentActivity a = openDetail(listed("D1008"), false);
        tap(a.findViewById(R.id.btn_phone));
        // rider02 starts with no bound phone, so calling gives the bind toast and starts
        // BindPhoneFragment.
        TestSupport.waitFor(() -> "请先绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BindPhoneFragment.class, shadowOf(a).getNextStartedActivity().getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));

        // A bound phone is set and virtualNumbers emptied, so every call attempt fails.
        // ShadowToast.reset before each tap makes the wait see that attempt's own toast.
        backend.rider("10002").bindTel = "13800000002";
        backend.state().virtualNumbers.clear();
        for (int i = 1; i <= 3; i++) {
            ShadowToast.reset();
            tap(a.findViewById(R.id.btn_phone));
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // shownDialog is checked first because dialogTexts needs a dialog. The receiver-mobile
            // offer must appear on attempt 3 only, not on 1 or 2.
            assertEquals(i == 3, shownDialog() != null && dialogTexts().contains(a.getString(R.string.text_please_call_receiver_mobile)));
        }
        tapInDialog("拨打");
        // The offered dial goes to the receiver's own number, not to a virtual one.
        assertEquals("tel:13600000008", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** A cancel push for the open order shows the notice and closes; another order's is ignored. */
    @Test
    public void cancelledOrderNotice() {
        signIn("rider01");
        FragmentParentActivity a = openDetail(listed("D1006"), false);
        // A cancel for D1007 while D1006 is open. The empty wait lets it be handled, so a wrongly
        // shown dialog would fail assertNull.
        EventBus.getDefault().post(new CancelOrderEvent("D1007"));
        TestSupport.waitFor(() -> true);
        assertNull(shownDialog());
        EventBus.getDefault().post(new CancelOrderEvent("D1006"));
        waitDialog("订单O2006已被用户取消");
        // The notice's own button closes the detail screen.
        tap(shownDialog().findViewById(R.id.button));
        assertTrue(a.isFinishing());
    }
}
