package com.biz.app.push;

import android.app.ActivityManager;
import android.support.v7.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.app.PopupPushActivity;
import com.biz.app.map.TraceServiceTest;
import com.biz.app.map.TrackReportTest;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.TabFragment;
import com.biz.app.ui.home.my.OrderDeliveryOrderListFragment;
import com.biz.app.ui.login.LaunchActivity;
import com.biz.app.ui.login.LoginActivity;
import com.biz.app.ui.order.detail.OrderDetailFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.util.Lists;
import com.biz.widget.Toolbar;
import com.google.gson.JsonObject;
import com.ta.utdid2.device.UTDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1-J3: push registration and aliases, pushed CANCEL and INTERCEPT notices, and the vendor-channel
 * notice tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TraceServiceTest.resetStatics();
        PushHandle.noticeMap.clear();
        backend = TrackReportTest.startOnTrackPort();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        PushHandle.noticeMap.clear();
        PushServiceFactory.aliases().clear();
        TraceServiceTest.resetStatics();
    }

    @Test
    public void deviceAndRiderAreRegisteredUntilLogout() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("1001");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertNotNull(PushServiceFactory.registeredDeviceId());
        TestSupport.waitFor(() -> PushServiceFactory.aliases().contains(UTDevice.getUtdid(app)));

        MainActivity main = signIn().get();
        assertTrue(PushServiceFactory.aliases().contains("10002"));

        Toolbar toolbar = fragment(main, TabFragment.class).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_exit, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> PushServiceFactory.aliases().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interceptNoticeShowsAtOnceOrWhenTheAppComesBack() {
        ActivityController<MainActivity> home = signIn();
        MainActivity main = home.get();
        push("INTERCEPT", "{\"deliveryCode\":\"D1008\",\"orderCode\":\"O2008\",\"curAmount\":\"0\"}");
        TestSupport.waitFor(() -> message(main) != null);
        assertEquals("订单O2008,用户已申请取消。", message(main));
        ((TextView) lastDialogView(main, R.id.tips_right)).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailFragment.class, detail.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        assertEquals("D1008", ((OrderDetailInfo) detail.getParcelableExtra("KEY_INFO")).deliveryCode);

        // In the background the notice waits, and the home screen shows it when it is back on top.
        home.pause().stop();
        foreground(false);
        push("INTERCEPT", "{\"deliveryCode\":\"D1015\",\"orderCode\":\"O2015\",\"curAmount\":\"0\"}");
        TestSupport.waitFor(() -> true);
        assertEquals(1, PushHandle.noticeMap.size());
        foreground(true);
        home.restart().resume();
        TestSupport.waitFor(() -> "订单O2015,用户已申请取消。".equals(message(main)));
        assertTrue(PushHandle.noticeMap.isEmpty());
    }

    @Test
    public void cancelNoticeReloadsMyOrders() {
        MainActivity main = signIn().get();
        main.findViewById(R.id.action_order).performClick();
        OrderDeliveryOrderListFragment orders = fragment(main, OrderDeliveryOrderListFragment.class);
        TestSupport.waitFor(() -> orders.adapter.getItemCount() == 5);
        synchronized (backend.state()) {
            backend.order("D1008").closed = true;
        }
        push("CANCEL", "{\"deliveryCode\":\"\"}");
        TestSupport.waitFor(() -> true);
        assertEquals(5, orders.adapter.getItemCount());
        push("CANCEL", "{\"deliveryCode\":\"D1008\"}");
        TestSupport.waitFor(() -> orders.adapter.getItemCount() == 4);
    }

    @Test
    public void vendorNoticeTapOpensTheAppOnlyWithAUrl() {
        PopupPushActivity empty = Robolectric.buildActivity(PopupPushActivity.class,
                new Intent().putExtra("title", "t").putExtra("ext", "{}")).setup().get();
        assertNull(shadowOf(empty).getNextStartedActivity());
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class,
                new Intent().putExtra("title", "t").putExtra("ext", "{\"url\":\"http://127.0.0.1/notice\"}")).setup().get();
        TestSupport.waitFor(() -> true);
        Intent launch = shadowOf(popup).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice", launch.getStringExtra("url"));
    }

    /** rider02 signs in and the home screen is on top. */
    private static ActivityController<MainActivity> signIn() {
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        TrackReportTest.topActivity(MainActivity.class);
        foreground(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> true);
        return main;
    }

    /** What the device reports of the app's process. */
    private static void foreground(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.biz.app", 1, new String[]{"com.biz.app"});
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Lists.newArrayList(process));
    }

    /** The channel hands a notification with extras {event, json} to the service the manifest names. */
    private static void push(String event, String json) {
        JsonObject ext = new JsonObject();
        ext.addProperty(PushHandle.NAME_EVENT, event);
        ext.addProperty(PushHandle.NAME_JSON, json);
        Intent intent = new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage("com.biz.app")
                .putExtra("title", "订单通知").putExtra("ext", ext.toString());
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertEquals(MessageIntentService.class.getName(), service.serviceInfo.name);
        Robolectric.buildIntentService(MessageIntentService.class, intent).create().handleIntent();
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type);
    }

    private static String message(MainActivity main) {
        TextView msg = (TextView) lastDialogView(main, R.id.tips_msg);
        return msg == null ? null : msg.getText().toString();
    }

    private static android.view.View lastDialogView(MainActivity main, int id) {
        android.support.v4.app.DialogFragment last = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment) last = (android.support.v4.app.DialogFragment) f;
        }
        return last == null || last.getDialog() == null ? null : last.getDialog().findViewById(id);
    }
}
