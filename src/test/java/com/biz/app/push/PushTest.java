package com.biz.app.push;

import android.app.*;
import android.content.*;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.biz.app.R;
import com.biz.app.app.PopupPushActivity;
import com.biz.app.map.TrackingTest;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.home.*;
import com.biz.app.ui.home.my.OrderDeliveryOrderListFragment;
import com.biz.app.ui.login.*;
import com.biz.util.Lists;
import com.biz.widget.Toolbar;
import com.google.gson.JsonObject;
import com.ta.utdid2.device.UTDevice;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static com.biz.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1-J3: registration and aliases, pushed INTERCEPT and CANCEL notices, the vendor-channel notice tap. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final TrackingTest.Area area = new TrackingTest.Area();

    @Before
    public void setUp() {
        inFront(true);
    }

    @After
    public void tearDown() {
        PushHandle.noticeMap.clear();
        PushServiceFactory.aliases().clear();
    }

    @Test
    public void deviceAndRiderAreRegisteredUntilLogout() {
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("1001").getImportance());
        assertNotNull(PushServiceFactory.registeredDeviceId());
        waitFor(() -> PushServiceFactory.aliases().contains(UTDevice.getUtdid(app)));
        MainActivity main = TrackingTest.signIn().get();
        assertTrue(PushServiceFactory.aliases().contains("10002"));

        ((Toolbar) TrackingTest.fragment(main, TabFragment.class).getView().findViewById(R.id.toolbar))
                .getMenu().performIdentifierAction(R.id.action_exit, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> PushServiceFactory.aliases().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interceptShowsAtOnceOrWhenTheAppIsBack() {
        ActivityController<MainActivity> home = TrackingTest.signIn();
        push("INTERCEPT", "{\"deliveryCode\":\"D1008\",\"orderCode\":\"O2008\",\"curAmount\":\"0\"}");
        waitFor(() -> "订单O2008,用户已申请取消。".equals(message(home.get())));
        tip(home.get(), R.id.tips_right).performClick();
        assertEquals("D1008", ((OrderDetailInfo) shadowOf(home.get()).getNextStartedActivity().getParcelableExtra("KEY_INFO")).deliveryCode);

        home.pause().stop();
        inFront(false);
        push("INTERCEPT", "{\"deliveryCode\":\"D1015\",\"orderCode\":\"O2015\",\"curAmount\":\"0\"}");
        assertEquals(1, PushHandle.noticeMap.size());  // kept until the home screen is back
        inFront(true);
        home.restart().resume();
        waitFor(() -> "订单O2015,用户已申请取消。".equals(message(home.get())));
    }

    @Test
    public void cancelReloadsMyOrders() {
        OrderDeliveryOrderListFragment orders = TrackingTest.myOrders(TrackingTest.signIn().get());
        synchronized (area.backend.state()) {
            area.backend.order("D1008").closed = true;  // the customer cancelled it
        }
        push("CANCEL", "{\"deliveryCode\":\"D1008\"}");
        waitFor(() -> orders.adapter.getItemCount() == 4);
    }

    @Test
    public void vendorNoticeTapOpensTheAppWhenItCarriesAUrl() {
        Intent notice = new Intent().putExtra("ext", "{}");
        assertNull(shadowOf(Robolectric.buildActivity(PopupPushActivity.class, notice).setup().get()).getNextStartedActivity());
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, notice.putExtra("ext", "{\"url\":\"u\"}")).setup().get();
        waitFor(() -> true);
        Intent launch = shadowOf(popup).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("u", launch.getStringExtra("url"));
    }

    /** The channel hands a notification with extras {event, json} to the service the manifest names. */
    private void push(String event, String json) {
        JsonObject ext = new JsonObject();
        ext.addProperty(PushHandle.NAME_EVENT, event);
        ext.addProperty(PushHandle.NAME_JSON, json);
        Intent intent = new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage("com.biz.app").putExtra("ext", ext.toString());
        assertEquals(MessageIntentService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildIntentService(MessageIntentService.class, intent).create().handleIntent();
        waitFor(() -> true);
    }

    /** Whether the device reports the app's process in front. */
    private void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.biz.app", 1, new String[]{"com.biz.app"});
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Lists.newArrayList(process));
    }

    /** A view of the newest tips dialog. */
    private static View tip(MainActivity main, int id) {
        View view = null;
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) view = ((DialogFragment) f).getDialog().findViewById(id);
        }
        return view;
    }

    private static String message(MainActivity main) {
        View msg = tip(main, R.id.tips_msg);
        return msg == null ? null : ((TextView) msg).getText().toString();
    }
}
