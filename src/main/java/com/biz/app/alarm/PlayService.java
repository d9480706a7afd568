/*
 * Runs a repeating check that plays an alarm sound for orders that are overdue or due within five
 * minutes. onStartCommand registers for EventBus events and calls requestTask, which restarts a
 * 40-second RxJava timer. On each tick the logged-in user's order list goes to set, or cancelAll
 * runs when the user is logged out or not executing orders. set records in mPlayedSounds which
 * sound each delivery code has had, so an order sounds once per stage until its entry is removed.
 * Ticks arrive off the main thread and cancel events on it, so the methods touching the shared map
 * are synchronized.
 */
package com.biz.app.alarm;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import com.biz.app.R;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.util.LogUtil;
import com.biz.util.Maps;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Alarm sound for orders near or past their requested delivery time. mPlayedSounds maps a delivery
 * code to the raw sound already played for it.
 */
public class PlayService extends Service {

    private MediaPlayer mediaPlayer;
    private Observable mObservable;
    private Disposable mSubscription;
    private Map<String,Integer> mPlayedSounds;

    /**
     * 取消所有
     */
    public synchronized void cancelAll(){
        // Clearing the map lets every order alarm again on later ticks.
        if (mPlayedSounds != null){
            mPlayedSounds.clear();
        }
        if (mSubscription != null){
            // Disposing stops the timer; requestTask relies on this so two timers never run at
            // once.
            mSubscription.dispose();
            mSubscription = null;
            mObservable = null;
        }
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 取消指定
     * @param deliveryId 指定id
     */
    public synchronized void cancel(String deliveryId){
        // An unknown id does nothing. Removing an entry lets that order sound again on a later
        // tick if it still qualifies.
        if (mPlayedSounds == null){
            return;
        }
        if (mPlayedSounds.containsKey(deliveryId)){
            mPlayedSounds.remove(deliveryId);
        }
    }

    /**
     * Called on each timer tick with the current order list. An empty or null list leaves the map
     * as it is.
     */
    public synchronized void set(List<OrderDetailInfo> infos){
        // Covers calls that arrive before onCreate has built the map.
        if (mPlayedSounds == null){
            mPlayedSounds = Maps.newHashMap();
        }
        if (infos == null || infos.size() == 0){
            return;
        }
        long now = System.currentTimeMillis();
        @RawRes int resId = R.raw.raw_will_expect;
        boolean isExpect = false;
        boolean isWillExpect = false;

        for (OrderDetailInfo info : infos){
            String deliveryId = info.deliveryCode;
            long expectTime = info.requestedDeliveryTime;
            // First pass: an unseen order whose time has passed is marked raw_expect. For example,
            // now = 1,000,000 and requestedDeliveryTime = 990,000 gives 990,000 <= 1,000,000, so
            // it counts as overdue.
            if (!mPlayedSounds.containsKey(deliveryId) && expectTime <= now){
                mPlayedSounds.put(deliveryId, R.raw.raw_expect);
                isExpect = true;
                resId = R.raw.raw_expect;
            }
            // An order already warned as coming due (raw_will_expect) is upgraded to raw_expect
            // once its time passes. An entry already at raw_expect is left alone, so it does not
            // sound twice.
            if (mPlayedSounds.containsKey(deliveryId)
                    && mPlayedSounds.get(deliveryId) == R.raw.raw_will_expect
                    && expectTime <= now){
                mPlayedSounds.put(deliveryId,R.raw.raw_expect);
                isExpect = true;
                resId = R.raw.raw_expect;
            }
            // Stops at the first overdue hit, so at most one sound plays per tick; other orders
            // are handled on later ticks.
            if (isExpect){
                break;
            }
        }
        if (!isExpect){
            for (OrderDetailInfo info : infos){
                String deliveryId = info.deliveryCode;
                long expectTime = info.requestedDeliveryTime;
                // Runs only when nothing is overdue: an unseen order due within 5 * 60 * 1000 =
                // 300,000 ms is marked raw_will_expect. For example, with now = 1,000,000, a time
                // of 1,200,000 leaves 200,000 ms and qualifies, while 1,400,000 leaves 400,000 and
                // waits for a later tick.
                if (!mPlayedSounds.containsKey(deliveryId) && expectTime > now && expectTime - now <= 5 * 60 * 1000){
                    mPlayedSounds.put(deliveryId,R.raw.raw_will_expect);
                    isWillExpect = true;
                    resId = R.raw.raw_will_expect;
                }
                if (isWillExpect){
                    break;
                }
            }
        }
        // When neither flag is set, resId still holds its start value and nothing plays.
        if (isExpect || isWillExpect){
            play(resId);
        }
    }

    public void play(@RawRes int resId){
        try {
            // A new player is made per call and stored in the field. Any exception, including the
            // one that follows a null from create, is printed and the sound is skipped.
            mediaPlayer = MediaPlayer.create(this,Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + resId));
            mediaPlayer.setVolume(0.5f,0.5f);
            mediaPlayer.setOnCompletionListener(mp -> {//播放完成后释放
                try {
                    mp.release();
                    // The field is cleared only if it still points at this player, so a newer
                    // player started meanwhile stays reachable for cancelAll.
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
            mediaPlayer.start();  //开始播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayedSounds = Maps.newHashMap();
    }

    public void requestTask(){
        cancelAll();
        // interval emits its first tick after 40 seconds, not at once, and ticks on RxJava's
        // computation scheduler.
        mObservable = Observable.interval(40, TimeUnit.SECONDS);
        mSubscription = mObservable.subscribe(aLong -> {
            if (UserModel.getInstance().isLogin() && UserModel.getInstance().isExecOrder()){
                set(UserModel.getInstance().getMyOrderList());
            }else {
                cancelAll();
            }
        });
    }



    @Override
    public void onDestroy() {
        cancelAll();
        EventBus.getDefault().unregister(this);
        LogUtil.print("service=onStop");
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each CancelOrderEvent; an empty or null delivery
     * id is ignored.
     */
    public void onEventMainThread(CancelOrderEvent event){
        if (event != null && !TextUtils.isEmpty(event.deliveryId)){
            cancel(event.deliveryId);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run many times, so registration happens only on the first start.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Each start restarts the timer, and through cancelAll it also clears the played-sound
        // map.
        requestTask();
        LogUtil.print("service=onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is driven only by start commands.
        return null;
    }

}
