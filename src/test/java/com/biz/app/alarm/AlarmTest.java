package com.biz.app.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.map.TraceServiceTest;
import com.biz.app.map.TrackReportTest;
import com.biz.app.model.UserModel;
import com.biz.app.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4 and J5: the overdue and due-soon sounds while orders are in delivery; the local sound
 * notification and the PLAY broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final TestScheduler clock = new TestScheduler();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TraceServiceTest.resetStatics();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        backend = TrackReportTest.startOnTrackPort();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        RxJavaPlugins.reset();
        TraceServiceTest.resetStatics();
    }

    @Test
    public void eachLevelSoundsOncePerOrderUntilTheOrderIsDropped() {
        synchronized (backend.state()) {
            backend.order("D1010").requestedDeliveryTime = System.currentTimeMillis() + 3 * 60_000;
        }
        UserModel.login("rider02", "Rider2025", "TMS").blockingFirst();
        TrackReportTest.topActivity(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_order).performClick();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PlayService.class, start).create().startCommand(0, 1);

        tick();  // D1009 is overdue
        assertSounds(R.raw.raw_expect);
        tick();  // D1010 is due within five minutes
        assertSounds(R.raw.raw_expect, R.raw.raw_will_expect);
        tick();  // nothing new
        assertSounds(R.raw.raw_expect, R.raw.raw_will_expect);

        // A cancelled order is forgotten, so (while still listed) it sounds again.
        EventBus.getDefault().post(new CancelOrderEvent("D1009"));
        tick();
        assertSounds(R.raw.raw_expect, R.raw.raw_will_expect, R.raw.raw_expect);

        // Signed out: silence.
        UserModel.getInstance().loginOut();
        tick();
        assertEquals(3, players.size());
    }

    @Test
    public void soundNotificationAndPlayBroadcastAsTheCodeHasThem() {
        Context app = RuntimeEnvironment.getApplication();
        new NotificationUtils(app).sendNotification(R.raw.raw_expect, "订单超时", "D1009 已超时");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(NotificationUtils.id, notification.getChannelId());
        assertEquals("订单超时", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Uri.parse("android.resource://com.biz.app/" + R.raw.raw_expect),
                manager.getNotificationChannel(NotificationUtils.id).getSound());

        Intent play = new Intent(PlayReceiver.ACTION_PLAY).setPackage("com.biz.app").putExtra(Intent.EXTRA_UID, R.raw.raw_expect);
        assertEquals(PlayReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(play, 0).get(0).activityInfo.name);
        app.sendBroadcast(play);
        TestSupport.waitFor(() -> true);
        assertEquals(1, shadowOf(manager).size());
        assertTrue(players.isEmpty());
    }

    private void tick() {
        clock.advanceTimeBy(40, TimeUnit.SECONDS);
    }

    private void assertSounds(int... raws) {
        assertEquals(raws.length, players.size());
        for (int i = 0; i < raws.length; i++) {
            Uri uri = Uri.parse("android.resource://com.biz.app/" + raws[i]);
            assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), players.get(i).getDataSource());
        }
    }
}
