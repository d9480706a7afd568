package com.biz.app.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.net.Uri;

import com.biz.app.R;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.map.TrackingTest;
import com.biz.app.model.UserModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.*;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.biz.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J5: overdue and due-soon sounds; the sound notification and the PLAY broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final TestScheduler clock = new TestScheduler();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    @Rule
    public final TrackingTest.Area area = new TrackingTest.Area();

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void eachLevelSoundsOncePerOrderUntilTheOrderIsDropped() {
        synchronized (area.backend.state()) {
            area.backend.order("D1010").requestedDeliveryTime = System.currentTimeMillis() + 3 * 60_000;
        }
        TrackingTest.myOrders(TrackingTest.signIn().get());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PlayService.class, start).create().startCommand(0, 1);

        assertEquals(sound(R.raw.raw_expect), tick());       // D1009 is overdue
        assertEquals(sound(R.raw.raw_will_expect), tick());  // D1010 is due within five minutes
        assertNull(tick());                                   // nothing new
        EventBus.getDefault().post(new CancelOrderEvent("D1009"));
        assertEquals(sound(R.raw.raw_expect), tick());       // forgotten, so it sounds again
        UserModel.getInstance().loginOut();
        assertNull(tick());
    }

    @Test
    public void soundNotificationAndPlayBroadcastAsTheCodeHasThem() {
        new NotificationUtils(app).sendNotification(R.raw.raw_expect, "订单超时", "D1009");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(NotificationUtils.id, notification.getChannelId());
        assertEquals("订单超时", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Uri.parse("android.resource://com.biz.app/" + R.raw.raw_expect), manager.getNotificationChannel(NotificationUtils.id).getSound());

        Intent play = new Intent(PlayReceiver.ACTION_PLAY).setPackage("com.biz.app").putExtra(Intent.EXTRA_UID, R.raw.raw_expect);
        assertEquals(PlayReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(play, 0).get(0).activityInfo.name);
        app.sendBroadcast(play);
        waitFor(() -> true);
        assertEquals(1, shadowOf(manager).size());
        assertTrue(players.isEmpty());
    }

    /** One 40 s poll; the sound it played, if any. */
    private DataSource tick() {
        players.clear();
        clock.advanceTimeBy(40, TimeUnit.SECONDS);
        return players.isEmpty() ? null : players.get(0).getDataSource();
    }

    private DataSource sound(int raw) {
        return DataSource.toDataSource(app, Uri.parse("android.resource://com.biz.app/" + raw));
    }
}
