/*
 * Stores hit JSON in the SQLite queue and offers one-shot uploads, doing the work off the caller's
 * thread. addManTask and sendManNow hand runnables to SerialExecutor, which passes them one at a
 * time to a single-thread pool, so rows are written in call order. sendManNow uploads through
 * OkHttpUtils and falls back to addManTask on failure. saveManTask writes on the caller's thread,
 * and queryNotUploadedList and deleteUploadedList expose ManDao batches.
 */
package cn.i9i9.man;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ManQueueManager {

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ManQueueManager #" + count.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> BLOCKING_QUEUE = new LinkedBlockingQueue<>(128);
    private static final Executor THREAD_POOL_EXECUTOR;

    static {
        // The pool has one thread, a 1-second keep-alive and a 128-slot queue. SerialExecutor
        // submits the next task only after the previous task's body has finished, so it does not
        // fill that queue.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 1, 1,
                TimeUnit.SECONDS, BLOCKING_QUEUE, THREAD_FACTORY);
    }

    private ManDao manDao;
    private Executor executor = new SerialExecutor();
    /**
     * The id of the last row addManTask or saveManTask stored; nextManId hands out the ids.
     */
    private long lastManId;

    private ManQueueManager() {
        // The Context comes from ManService, so ManService must be set up before the first
        // getInstance call.
        this.manDao = new ManDao(ManService.getInstance().getContext());
    }

    private static volatile ManQueueManager manQueueManager;

    public static ManQueueManager getInstance() {
        // Double-checked locking on the volatile field creates a single instance even when first
        // calls arrive concurrently.
        if (manQueueManager == null) {
            synchronized (ManQueueManager.class) {
                if (manQueueManager == null) {
                    manQueueManager = new ManQueueManager();
                }
            }
        }
        return manQueueManager;
    }

    /**
     * 加入上报队列
     */
    public void addManTask(final String json) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UploadManager.getInstance().checkOrStart();
                if (manDao != null) {
                    List<ManEntity> manList = new ArrayList<>();

                    ManEntity msg = new ManEntity();
                    msg.manId = nextManId();
                    msg.manTs = System.currentTimeMillis();
                    msg.manData = json;
                    msg.manStatus = ManEntity.STATUS_NOT_UPLOADED;
                    msg.manPara = "1";
                    manList.add(msg);
                    manDao.saveMan(manList);
                }
            }
        });
    }

    /**
     * 单独上报一次数据，如果失败则保存到数据库
     *
     * @param json
     */
    public void sendManNow(final String json) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UploadManager.getInstance().checkOrStart();

                boolean status = false;

                List<ManEntity> manList = new ArrayList<>();

                ManEntity msg = new ManEntity();
                // The id is read straight from the clock instead of nextManId. This entity is
                // never saved; on failure addManTask stores the JSON as a new row with its own id.
                msg.manId = System.currentTimeMillis();
                msg.manTs = System.currentTimeMillis();
                msg.manData = json;
                msg.manStatus = ManEntity.STATUS_NOT_UPLOADED;
                msg.manPara = "1";
                manList.add(msg);

                // Authenticates first when needed; a failed auth leaves status false.
                if (OkHttpUtils.getInstance().isAuth()) {
                    status = OkHttpUtils.getInstance().work(manList);
                } else {
                    if (OkHttpUtils.getInstance().auth()) {
                        status = OkHttpUtils.getInstance().work(manList);
                    }
                }

                if (!status) {
                    // Called from inside a task, addManTask queues its runnable behind the current
                    // one, so the row is saved after this upload attempt ends.
                    addManTask(json);
                }
            }
        });
    }


    /**
     * 查询未上报数据
     *
     * @return
     */
    public List<ManEntity> queryNotUploadedList() {
        if (ManService.getInstance().isDebug()) {
            Log.e("work", "work dao is " + ((manDao == null) ? "" : manDao.toString()));
        }
        if (manDao == null) {
            return new ArrayList<>();
        }
        return manDao.getPosManList();
    }

    /**
     * 删除已上报数据
     *
     * @param list
     */
    public void deleteUploadedList(List<ManEntity> list){
        if(manDao != null){
            manDao.deleteMessage(list);
        }
    }


    /**
     * 直接保存到数据库
     */
    public void saveManTask(final String json) {
        // Unlike addManTask, this writes synchronously on the calling thread and stores an empty
        // manPara instead of "1".
        if (manDao != null) {
            List<ManEntity> manList = new ArrayList<>();
            ManEntity msg = new ManEntity();
            msg.manId = nextManId();
            msg.manTs = System.currentTimeMillis();
            msg.manData = json;
            msg.manStatus = ManEntity.STATUS_NOT_UPLOADED;
            msg.manPara = "";
            manList.add(msg);
            manDao.saveMan(manList);
        }
    }

    /**
     * manId is the current millisecond and doubles as the primary key; a row stored in the same
     * millisecond as the last one, from the serial tasks or a caller's thread, takes the next id,
     * so no row is overwritten.
     */
    private synchronized long nextManId() {
        // For example, with lastManId at 1000 and the clock at 1000 this returns 1001; with the
        // clock at 1005 it returns 1005. lastManId starts at 0, so the first id in a process is
        // the clock value.
        return lastManId = Math.max(System.currentTimeMillis(), lastManId + 1);
    }

    /**
     * 保证同步，有序执行
     */
    private static class SerialExecutor implements Executor {
        /**
         * Holds the pending wrapped tasks in order; active is the task handed to the pool, and it
         * is null when the executor is idle.
         */
        final ArrayDeque<Runnable> runnables = new ArrayDeque<>();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            runnables.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // The finally block starts the next task even if this one throws, so one
                        // failing task does not stall the queue.
                        scheduleNext();
                    }
                }
            });
            // Only an idle executor starts work here; otherwise the running task's finally block
            // picks this task up.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = runnables.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
