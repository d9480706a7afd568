package com.biz.app.ui.home;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.push.PushHandle;
import com.biz.app.ui.order.detail.OrderDetailFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.util.Maps;
import com.biz.util.SharedPreferencesUtil;
import com.biz.widget.Toolbar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1: the home shell, its bottom bar, help overlay, back handling and intercept notice. */
public class MainActivityTest extends HomeTestBase {

    @Test
    public void bottomBarSwitchesPagesHelpShowsOnceAndBackTwiceGoesHome() {
        login("rider01", "Rider2024");
        MainActivity home = startHome();
        assertEquals(0, page(home));
        TabFragment tab = fragment(home, TabFragment.class);
        assertEquals("城东配送站", ((Toolbar) tab.getView().findViewById(R.id.toolbar)).getTitle());

        tapTab(home, R.id.action_order);
        assertEquals(1, page(home));
        View help = home.findViewById(R.id.iv_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertTrue(SharedPreferencesUtil.getBoolean(home, "Config_file", "Help", false));

        tapTab(home, R.id.action_mine);
        assertEquals(2, page(home));
        assertTrue(home.<android.support.design.widget.BottomNavigationView>findViewById(R.id.bottom_nav)
                .getMenu().findItem(R.id.action_mine).isChecked());
        tapTab(home, R.id.action_order);
        assertEquals(View.GONE, help.getVisibility());
        tapTab(home, R.id.action_wait);
        assertEquals(0, page(home));

        home.onBackPressed();
        assertEquals(home.getString(R.string.toast_back_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        Intent intent = nextStarted(home);
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    @Test
    public void whileDeliveringTheWaitingTabIsRefusedAndTheTipShowsOnce() {
        login("rider02", "Rider2025");
        MainActivity home = startHome();
        // LoginUpdateOrderEvent, posted 300 ms after start, moves a delivering rider to "my orders".
        TestSupport.waitFor(() -> page(home) == 1);

        tapTab(home, R.id.action_wait);
        assertEquals(1, page(home));
        assertNotNull(tips(home.getString(R.string.text_delivering_order_now)));

        // An order change refreshed from the server with more than one order asks for the tip.
        UserModel.getInstance().updateMyUserOrder();
        TestSupport.waitFor(() -> MainActivity.isTips);
        tapTab(home, R.id.action_order);
        assertEquals(home.getString(R.string.tab_oeder_tips), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tapTab(home, R.id.action_order);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interceptPushShowsTheNoticeWhoseButtonOpensTheOrder() {
        login("rider02", "Rider2025");
        MainActivity home = startHome();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification.Builder(home, "order").setContentTitle("拦截").build());

        Map<String, String> data = Maps.newHashMap();
        data.put("deliveryCode", "D1015");
        data.put("orderCode", "O2015");
        PushHandle.handleMessage("INTERCEPT", data, 7);
        TestSupport.waitFor(() -> true);

        Dialog dialog = tips("订单O2015,用户已申请取消。");
        assertNotNull(dialog);
        assertNull(shadowOf(nm).getNotification(7));
        tapRight(dialog);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1030, started.requestCode);
        Intent intent = started.intent;
        assertEquals(FragmentParentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(OrderDetailFragment.class, intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        assertFalse(intent.getBooleanExtra("KEY_BOOLEAN", true));
        assertTrue(intent.getBooleanExtra("KEY_BOOLEAN_OVERLAY", false));
        OrderDetailInfo info = intent.getParcelableExtra("KEY_INFO");
        assertEquals("D1015", info.deliveryCode);
    }
}
