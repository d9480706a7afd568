/*
 * Drives the home screen as a signed-in rider under Robolectric. mineTab signs rider01 in, marks
 * MainActivity as the top task, builds the activity and taps the Mine tab, and keeps its
 * controller in home so a test can recreate it. The tests read views by id and click entries,
 * checking that each started intent names the expected fragment class. They also change backend
 * order data under the backend state lock before tapping, and recreate both screens to count the
 * restored fragments. Each wait on asynchronously loaded data goes through TestSupport.waitFor.
 */
package com.biz.app.ui.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.ui.bind.BindPhoneSuccFragment;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.app.ui.tel.MemberTelFragment;
import com.biz.app.ui.ticket.TicketRecordFragment;
import com.biz.base.FragmentParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static com.biz.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab of the home screen and the user info; the history list's coupon button. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends SignedInRiderTest {

    /**
     * Set by mineTab; recreatedScreensKeepTheirFragments needs the controller, not just the
     * activity, so that it can call recreate.
     */
    private ActivityController<MainActivity> home;

    /** Rider01 signed in, the home screen as the login screen opens it, its Mine tab tapped. */
    private Activity mineTab() {
        // The rider signs in before the activity is built, so its setup runs with the rider's
        // session already stored.
        signIn("rider01");
        // The device's task list, which MainActivity reads to know it is on top.
        onTop(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        // setup() takes the activity through create, start, resume and visible, so the tab bar
        // exists before the click below.
        home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Activity main = home.get();
        click(main, R.id.action_mine);
        return main;
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Clicks an entry and pops the next started intent from the shadow queue. It asserts the
     * fragment class carried under KEY_FRAGMENT and returns the intent, so a caller can start that
     * screen. A click that starts nothing leaves next null and fails with a NullPointerException.
     */
    private static Intent opens(Activity main, int entry, Class<?> fragment) {
        click(main, entry);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(fragment, next.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        return next;
    }

    @Test
    public void mineShowsTheRiderAndOpensEachEntry() {
        Activity main = mineTab();
        // Both values come from the rider detail load, so the test waits until the rate and the
        // bind label have been filled.
        TestSupport.waitFor(() -> text(main, R.id.tv_rate).endsWith("98.5%")
                && text(main, R.id.tv_bindPhone).equals(str(R.string.text_my_bind_phone_change)));
        assertEquals("张伟 城东配送站", text(main, R.id.tv_name) + " " + text(main, R.id.tv_address));
        // Each call consumes one started intent, so the entries are checked one at a time, in
        // click order.
        opens(main, R.id.btn_ticket_record, TicketRecordFragment.class);
        opens(main, R.id.btn_bind, BindPhoneSuccFragment.class);
        opens(main, R.id.btn_tel, MemberTelFragment.class);
        opens(main, R.id.btn_about, AboutFragment.class);

        // The user info screen with the detail the tab loaded.
        Activity info = start(opens(main, R.id.rl_info, UserInfoFragment.class));
        assertEquals("rider01 张伟 13900000001 98.5% 城东配送站 5星", text(info, R.id.tv_acc) + " " + text(info, R.id.tv_name) + " "
                + text(info, R.id.tv_phone) + " " + text(info, R.id.tv_rate) + " " + text(info, R.id.tv_store) + " " + text(info, R.id.tv_star));
        // The flow layout must hold two tag views, and the first child's text alone carries both
        // tag words joined by a space.
        ViewGroup tags = info.findViewById(R.id.flowLayout);
        assertEquals(2, tags.getChildCount());
        assertEquals("准时送达 服务热情", ((TextView) tags.getChildAt(0)).getText().toString());
    }

    @Test
    public void historyRowAppliesForItsCoupon() {
        Activity main = mineTab();
        click(main, R.id.btn_order_history);
        // btn_apply sits in a history row and exists only once the list has loaded, hence the null
        // check before isShown.
        TestSupport.waitFor(() -> main.findViewById(R.id.btn_apply) != null && main.findViewById(R.id.btn_apply).isShown());
        // Each step pairs the coupon name set on order D1012 with the dialog text then expected: a
        // null name makes the application fail, a named coupon makes it succeed.
        String[][] steps = {{null, "申请失败,请重新申请。"}, {"满50减5元券", "申请成功，优惠券在订单完成后2-5天发放，请在会员小程序查收"}};
        for (String[] step : steps) {
            // The backend state is shared with the server's request handling, so it is changed
            // only under its lock.
            synchronized (backend.state()) {
                backend.order("D1012").couponName = step[0];
            }
            click(main, R.id.btn_apply);
            // Confirms through the right-hand button of the dialog whose text asks whether to
            // issue the coupon.
            tapInDialog("是否发放满50减5元券", R.id.tips_right);
            TestSupport.waitFor(() -> dialogWith(step[1]) != null);
        }
        // The newest ticket the backend recorded belongs to D1012, so the successful application
        // reached the backend.
        assertEquals("D1012", backend.tickets().get(backend.tickets().size() - 1).deliveryCode);
    }

    /** A rotation recreates the home screen and an entry's screen: each keeps its one restored fragment. */
    @Test
    public void recreatedScreensKeepTheirFragments() {
        Activity main = mineTab();
        // The tel screen is built from the intent its entry starts, and its controller is kept so
        // it can be recreated.
        ActivityController<FragmentParentActivity> tel = Robolectric.buildActivity(FragmentParentActivity.class,
                opens(main, R.id.btn_tel, MemberTelFragment.class)).setup();
        ((EditText) tel.get().findViewById(R.id.edit_search)).setText("88002");
        // Recreating saves and restores instance state: the typed search text must survive, and no
        // second fragment may be added on top of the restored one.
        tel.recreate();
        home.recreate();
        TestSupport.waitFor(() -> true);
        assertEquals("88002", text(tel.get(), R.id.edit_search));
        assertEquals(1, tel.get().getSupportFragmentManager().getFragments().size());
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the page at position 2, whose child manager holds the Mine fragment.
        Fragment holder = home.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        // Counting MineFragment instances catches a duplicate added during restore.
        assertEquals(1, holder.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).count());
    }
}
