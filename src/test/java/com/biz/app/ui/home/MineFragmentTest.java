package com.biz.app.ui.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.ui.bind.BindPhoneSuccFragment;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.app.ui.home.his.OrderHistoryListFragment;
import com.biz.app.ui.tel.MemberTelFragment;
import com.biz.app.ui.ticket.TicketRecordFragment;
import com.biz.app.widget.ZyRatingBar;
import com.biz.base.FragmentParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** H1: the Mine tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends SignedInRiderTest {

    /** The home screen as the login screen opens it, on its Mine tab. */
    static Activity mineTab() {
        // The device's task list, which MainActivity reads to know it is on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TestSupport.waitFor(() -> true);
        main.findViewById(R.id.action_mine).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_name) != null && main.findViewById(R.id.tv_name).isShown());
        return main;
    }

    private static Object opened(Activity main, int entry) {
        main.findViewById(entry).performClick();
        TestSupport.waitFor(() -> true);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT);
    }

    @Test
    public void mineShowsTheRiderAndOpensEachEntry() {
        signIn("rider01", "Rider2024");
        Activity main = mineTab();
        TextView rate = main.findViewById(R.id.tv_rate);
        TestSupport.waitFor(() -> rate.getText().toString().endsWith("98.5%"));
        assertEquals("张伟", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("城东配送站", ((TextView) main.findViewById(R.id.tv_address)).getText().toString());
        TestSupport.waitFor(() -> main.getString(R.string.text_my_bind_phone_change)
                .contentEquals(((TextView) main.findViewById(R.id.tv_bindPhone)).getText()));
        assertEquals(UserInfoFragment.class, opened(main, R.id.rl_info));
        assertEquals(TicketRecordFragment.class, opened(main, R.id.btn_ticket_record));
        assertEquals(BindPhoneSuccFragment.class, opened(main, R.id.btn_bind));
        assertEquals(MemberTelFragment.class, opened(main, R.id.btn_tel));
        assertEquals(AboutFragment.class, opened(main, R.id.btn_about));
    }

    /** B7's row button (G2): the confirm dialog, then the failure and the success texts. */
    @Test
    public void historyRowAppliesForItsCoupon() {
        signIn("rider01", "Rider2024");
        Activity main = mineTab();
        main.findViewById(R.id.btn_order_history).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.btn_apply) != null && main.findViewById(R.id.btn_apply).isShown());
        synchronized (backend.state()) {
            backend.order("D1012").couponName = null;
        }
        main.findViewById(R.id.btn_apply).performClick();
        tapInDialog("是否发放满50减5元券", R.id.tips_right);
        TestSupport.waitFor(() -> dialogWith("申请失败,请重新申请。") != null);
        synchronized (backend.state()) {
            backend.order("D1012").couponName = "满50减5元券";
        }
        main.findViewById(R.id.btn_apply).performClick();
        tapInDialog("是否发放满50减5元券", R.id.tips_right);
        TestSupport.waitFor(() -> dialogWith("申请成功，优惠券在订单完成后2-5天发放，请在会员小程序查收") != null);
        assertEquals("D1012", backend.tickets().get(backend.tickets().size() - 1).deliveryCode);
    }
}
