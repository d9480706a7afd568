/*
 * Schedules periodic uploads of queued events on one background thread. The interval follows the
 * network: 60 s on 3G/4G, 30 s on wifi, and no task without a network, unless the default flag
 * forces the wifi interval. Each run reads the entries not yet uploaded, authenticates if needed,
 * posts them through OkHttpUtils, and deletes them only after a successful upload. Failed batches
 * stay queued for the next run.
 */
package cn.i9i9.man;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class UploadManager {
    private static volatile UploadManager uploadManager;

    /**
     * Intervals are in seconds.
     */
    private static final long DELAY_WIFI = 30;

    private static final long DELAY_34G = 60;

    private ScheduledFuture<?> scheduledFuture;
    private long scheduledPeriod;
    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
    /**
     * Set to true when ManService cannot register its network receiver. The wifi interval is then
     * used on any network.
     */
    private boolean isDef = false;

    static UploadManager getInstance() {
        if (uploadManager == null) {
            synchronized (UploadManager.class) {
                if (uploadManager == null) {
                    uploadManager = new UploadManager();
                }
            }
        }
        return uploadManager;
    }

    private UploadManager() {
        // A single thread, so upload runs never overlap.
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    }

    public void setDefault(boolean def) {
        isDef = def;
    }

    public synchronized void checkOrStart() {
        // Starts a task only when none is running. Network changes go through checkNetworkOrStart,
        // which always recomputes the interval.
        if (scheduledFuture == null || scheduledFuture.isCancelled()) {
            upload();
        }
    }

    /**
     * 当前网络类型变化回调函数，重新计算上传间隔
     */
    public synchronized void checkNetworkOrStart() {
        upload();
    }

    /**
     * 启动上传的定时任务，根据当前的网络类型计算启动的时差
     */
    public void upload() {
        try {
            // Returns without scheduling if ManService has not been initialised, since getInstance
            // throws.
            ManService.getInstance();
        } catch (Exception e) {
            return;
        }
        long period;
        // 3G/4G is checked before wifi.
        if (ManService.getInstance().getConstants().is34G()) {
            period = DELAY_34G;
        } else if (ManService.getInstance().getConstants().isWifi()) {
            period = DELAY_WIFI;
        } else {
            period = -1;
        }
        //无论在任何网络下，如果默认监听失败，都使用WIFI模式
        if (isDef) {
            period = DELAY_WIFI;
        }
        if (period == -1) {//无网络状态停止上传
            stop();//停止上传，当无网络的时候不占用任何资源
        } else {
            // When the interval is unchanged, the running task is kept so its timing is not reset.
            if (scheduledFuture != null && scheduledPeriod == period) {//当前任务的执行间隔相当，不进行修改
                return;
            }
            stop();//先停止旧任务，再按新的间隔启动
            scheduledPeriod = period;
            // The first run comes 20 s after scheduling, and each later run starts period seconds
            // after the previous one ends.
            scheduledFuture = scheduledThreadPoolExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<ManEntity> list = ManQueueManager.getInstance().queryNotUploadedList();
                        if (list == null || list.size() == 0) {
                            return;
                        }
                        boolean isOk = false;
                        if (OkHttpUtils.getInstance().isAuth()) {
                            isOk = OkHttpUtils.getInstance().work(list);
                        } else {
                            if (OkHttpUtils.getInstance().auth()) {
                                isOk = OkHttpUtils.getInstance().work(list);
                            }
                        }
                        if (isOk) {
                            ManQueueManager.getInstance().deleteUploadedList(list);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 20, period, TimeUnit.SECONDS);
        }
    }

    /**
     * 停止上传任务
     */
    public synchronized void stop() {
        if (scheduledFuture != null) {
            // cancel(true) also interrupts a run in progress.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }
}
