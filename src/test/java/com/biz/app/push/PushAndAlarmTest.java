/*
 * Covers push registration and alias handling, the CANCEL and INTERCEPT push events, the vendor
 * notice tap, alarm sounds and the sound notification, reusing Area and the helpers of
 * TrackAndRouteTest. push builds the intent the push channel delivers, checks that the manifest
 * resolves it to MessageIntentService, and runs that service on the test thread. The alarm tests
 * route RxJava's computation scheduler to a TestScheduler, so tick advances 40 seconds at a time
 * and reports the sound given to any MediaPlayer created meanwhile. inFront sets the process
 * importance that the app reads to tell whether it is in front.
 */
package com.biz.app.push;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.biz.app.R;
import com.biz.app.alarm.*;
import com.biz.app.app.PopupPushActivity;
import com.biz.app.map.TrackAndRouteTest.Area;
import com.biz.app.model.UserModel;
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
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.*;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.biz.app.TestSupport.*;
import static com.biz.app.map.TrackAndRouteTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Registration and aliases, pushed CANCEL and INTERCEPT notices, the vendor notice tap, alarms, the sound notification. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAlarmTest {

    /**
     * Shared by all helpers; push and sound build their intents and URIs against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Drives polling only in the tests that install it as the computation scheduler.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Filled by the create listener in setUp with the shadow of every MediaPlayer the app creates.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Rule
    public final Area area = new Area();

    @Before
    public void setUp() {
        inFront(true);
        // Every media source reports a 1000 ms duration and no preparation delay, so players can
        // be prepared without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Notices, aliases and RxJava hooks are static, so they are cleared before the next test.
        PushHandle.noticeMap.clear();
        PushServiceFactory.aliases().clear();
        RxJavaPlugins.reset();
    }

    @Test
    public void deviceAndRiderAreRegisteredUntilLogout() {
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager.class).getNotificationChannel("1001").getImportance());
        // The device id becomes an alias at startup, before any login.
        waitFor(() -> PushServiceFactory.aliases().contains(UTDevice.getUtdid(app)));
        // Removing alias 10002 first makes the next assertion show that login itself adds it.
        PushServiceFactory.aliases().remove("10002");
        MainActivity main = signIn().get();
        assertTrue(PushServiceFactory.aliases().contains("10002"));

        ((Toolbar) fragment(main, TabFragment.class).getView().findViewById(R.id.toolbar))
                .getMenu().performIdentifierAction(R.id.action_exit, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the exit must remove both the rider's alias and the device's.
        waitFor(() -> !PushServiceFactory.aliases().contains("10002") && !PushServiceFactory.aliases().contains(UTDevice.getUtdid(app)));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelReloadsMyOrdersAndInterceptShowsAtOnceOrWhenTheAppIsBack() {
        ActivityController<MainActivity> home = signIn();
        OrderDeliveryOrderListFragment orders = myOrders(home.get());
        synchronized (area.backend.state()) {
            area.backend.order("D1008").closed = true;  // the customer cancelled it
        }
        // CANCEL makes the list reload, so the order closed above disappears: five become four.
        push("CANCEL", "{\"deliveryCode\":\"D1008\"}");
        waitFor(() -> orders.adapter.getItemCount() == 4);

        push("INTERCEPT", "{\"deliveryCode\":\"D1008\",\"orderCode\":\"O2008\",\"curAmount\":\"0\"}");
        waitFor(() -> "订单O2008,用户已申请取消。".equals(message(home.get())));
        // The right button of the tip opens the order's details, which carry it as the KEY_INFO
        // parcelable.
        tip(home.get(), R.id.tips_right).performClick();
        assertEquals("D1008", ((OrderDetailInfo) shadowOf(home.get()).getNextStartedActivity().getParcelableExtra("KEY_INFO")).deliveryCode);

        // The home screen is stopped and the process reported cached, so INTERCEPT notices are
        // queued instead of shown.
        home.pause().stop();
        inFront(false);
        push("INTERCEPT", "{\"deliveryCode\":\"D1011\",\"orderCode\":\"O2011\",\"curAmount\":\"0\"}");
        push("INTERCEPT", "{\"deliveryCode\":\"D1015\",\"orderCode\":\"O2015\",\"curAmount\":\"0\"}");
        assertEquals(2, PushHandle.noticeMap.size());  // one per order, kept until the home screen is back
        inFront(true);
        home.restart().resume();
        // tip reads the last shown dialog, so this checks the O2015 notice, which was queued last.
        waitFor(() -> "订单O2015,用户已申请取消。".equals(message(home.get())));
    }

    @Test
    public void vendorNoticeTapOpensTheApp() {
        // The vendor notice tap hands its ext JSON to PopupPushActivity, which forwards the url to
        // LaunchActivity.
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, new Intent().putExtra("ext", "{\"url\":\"u\"}")).setup().get();
        waitFor(() -> true);
        Intent launch = shadowOf(popup).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("u", launch.getStringExtra("url"));
    }

    @Test
    public void eachAlarmLevelSoundsOncePerOrderUntilTheOrderIsDropped() {
        // Set before the service is built, so its polling waits for tick.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        synchronized (area.backend.state()) {
            // Three minutes ahead puts D1010 inside the five-minute warning window.
            area.backend.order("D1010").requestedDeliveryTime = System.currentTimeMillis() + 3 * 60_000;
        }
        myOrders(signIn().get());
        // The sign-in flow started PlayService; it is built from that same intent and given a
        // start command.
        Robolectric.buildService(PlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(sound(R.raw.raw_expect), tick());       // D1009 is overdue
        assertEquals(sound(R.raw.raw_will_expect), tick());  // D1010 is due within five minutes
        assertNull(tick());                                   // nothing new
        push("CANCEL", "{\"deliveryCode\":\"D1009\"}");
        assertEquals(sound(R.raw.raw_expect), tick());       // forgotten, so (still listed) it sounds again
        UserModel.getInstance().loginOut();
        // After logout the service has no orders to sound for.
        assertNull(tick());
    }

    @Test
    public void aStoppedAlarmServiceSoundsNoMore() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        myOrders(signIn().get());
        // destroy runs before any tick.
        Robolectric.buildService(PlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).destroy();
        assertNull(tick());  // stopped before its first poll, with no order tracked yet
    }

    @Test
    public void anOrderOverdueInTheNewListSoundsAfterTheEarlierOnesAreDone() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        myOrders(signIn().get());
        Robolectric.buildService(PlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(sound(R.raw.raw_expect), tick());  // D1009 is overdue
        synchronized (area.backend.state()) {
            // Four orders are closed, leaving D1011, which is made overdue by a minute.
            for (String done : new String[]{"D1008", "D1009", "D1010", "D1015"}) area.backend.order(done).closed = true;
            area.backend.order("D1011").requestedDeliveryTime = System.currentTimeMillis() - 60_000;
        }
        UserModel.getInstance().updateMyUserOrder();
        waitFor(() -> UserModel.getInstance().getMyOrderList().size() == 1);
        assertEquals(sound(R.raw.raw_expect), tick());  // D1011, the one left, is overdue
    }

    @Test
    public void playBroadcastPostsItsSoundNotification() {
        // EXTRA_UID carries the raw sound's resource id; the title and text go into the
        // notification.
        app.sendBroadcast(new Intent(PlayReceiver.ACTION_PLAY).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_UID, R.raw.raw_expect)
                .putExtra(Intent.EXTRA_TITLE, "订单超时").putExtra(Intent.EXTRA_TEXT, "D1009"));
        waitFor(() -> true);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(NotificationUtils.CHANNEL_ID, notification.getChannelId());
        assertEquals("D1009", shadowOf(notification).getContentText());
        // The sound is set on the channel, not only on the notification.
        assertEquals(sound(R.raw.raw_expect), DataSource.toDataSource(app, manager.getNotificationChannel(NotificationUtils.CHANNEL_ID).getSound()));
    }

    /** One 40 s poll; the sound it played, if any. */
    private DataSource tick() {
        // Cleared first, so only players created during this 40 s advance count; the first one's
        // source is returned.
        players.clear();
        clock.advanceTimeBy(40, TimeUnit.SECONDS);
        return players.isEmpty() ? null : players.get(0).getDataSource();
    }

    private DataSource sound(int raw) {
        // The raw resource URI in package com.biz.app, comparable with what the player was given.
        return DataSource.toDataSource(app, Uri.parse("android.resource://com.biz.app/" + raw));
    }

    /** The channel hands a notification with extras {event, json} to the service the manifest names. */
    private void push(String event, String json) {
        JsonObject ext = new JsonObject();
        ext.addProperty(PushHandle.NAME_EVENT, event);
        ext.addProperty(PushHandle.NAME_JSON, json);
        // The action and package must match the filter of MessageIntentService in the manifest,
        // which the next line checks.
        Intent intent = new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage("com.biz.app").putExtra("ext", ext.toString());
        assertEquals(MessageIntentService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // handleIntent runs the service's work directly on the test thread.
        Robolectric.buildIntentService(MessageIntentService.class, intent).create().handleIntent();
        waitFor(() -> true);
    }

    /** Whether the device reports the app's process in front. */
    private void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.biz.app", 1, new String[]{"com.biz.app"});
        // IMPORTANCE_FOREGROUND reports the app in front; IMPORTANCE_CACHED reports it in the
        // background.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Lists.newArrayList(process));
    }

    /** A view of the newest tips dialog. */
    private static View tip(MainActivity main, int id) {
        View view = null;
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last fragment whose dialog is shown, so the newest tips dialog wins; the
            // result is null when none is shown.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) view = ((DialogFragment) f).getDialog().findViewById(id);
        }
        return view;
    }

    private static String message(MainActivity main) {
        View msg = tip(main, R.id.tips_msg);
        // Null when no tips dialog is shown, which lets the waits above keep polling.
        return msg == null ? null : ((TextView) msg).getText().toString();
    }
}
