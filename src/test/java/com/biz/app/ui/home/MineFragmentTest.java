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
import static org.junit.Assert.assertNotNull;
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
        long t0 = System.currentTimeMillis();
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        System.out.println("T setup " + (System.currentTimeMillis() - t0));
        TestSupport.waitFor(() -> true);
        System.out.println("T idle " + (System.currentTimeMillis() - t0));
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
        long t0 = System.currentTimeMillis();
        signIn("rider01", "Rider2024");
        System.out.println("T signin " + (System.currentTimeMillis() - t0));
        Activity main = mineTab();
        System.out.println("T mine " + (System.currentTimeMillis() - t0));
        TextView rate = main.findViewById(R.id.tv_rate);
        TestSupport.waitFor(() -> rate.getText().toString().endsWith("98.5%"));
        assertEquals("张伟", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("城东配送站", ((TextView) main.findViewById(R.id.tv_address)).getText().toString());
        TestSupport.waitFor(() -> main.getString(R.string.text_my_bind_phone_change)
                .contentEquals(((TextView) main.findViewById(R.id.tv_bindPhone)).getText()));
        System.out.println("T loaded " + (System.currentTimeMillis() - t0));
        assertEquals(UserInfoFragment.class, opened(main, R.id.rl_info));
        assertEquals(TicketRecordFragment.class, opened(main, R.id.btn_ticket_record));
        assertEquals(BindPhoneSuccFragment.class, opened(main, R.id.btn_bind));
        assertEquals(MemberTelFragment.class, opened(main, R.id.btn_tel));
        assertEquals(AboutFragment.class, opened(main, R.id.btn_about));
        main.findViewById(R.id.btn_order_history).performClick();
        TestSupport.waitFor(() -> true);
        assertNotNull(((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments());
    }
}
