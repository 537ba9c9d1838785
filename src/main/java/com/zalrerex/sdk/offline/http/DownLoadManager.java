/*
 * Schedules playback downloads. A singleton keeps every known task in mDownLoadInfoMaps, accepted
 * tasks in waitingList and started ones in runningTasks keyed by id. It submits each task's
 * DownloadJob to a DownloadExecutors pool sized by Default_CorePoolSize. download and pause are
 * limited per id by isExecute. A start over the limit only marks the task waiting, and pause and
 * cancel call startNextWaitingTask to use the freed slot. State changes are posted to a handler on
 * the main looper, observers are kept one per id, and pauseAllTask writes each task's progress and
 * state back through DBManager.
 */
package com.zalrerex.sdk.offline.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.http.DownloadStatistical;
import com.zalrerex.sdk.offline.DB.DBManager;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;
import com.zalrerex.utils.LogUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * 下载管理类.
 * 1、添加下载任务
 * 2、暂停下载任务
 * 3、销毁下载器
 */
public class DownLoadManager {
    /**
     * Values stored in DownloadInfoMode.state.
     */
    public static final int STATUS_NONE = 0;        //没有下载过该文件
    public static final int STATUS_DOWNLOADING = 1; //正在下载
    public static final int STATUS_PAUSED = 2;      //下载已暂停
    public static final int STATUS_WAIT = 3;        //等待下载，即进入了队列，但并没有真正开始下载
    public static final int STATUS_ERROR = 4;       //下载出错
    public static final int STATUS_COMPLETED = 5;   //下载完成

    /**
     * This is the maximum size of runningTasks, and it is also the pool size passed to
     * DownloadExecutors.getExecutor.
     */
    public int Default_CorePoolSize = 3;

    public static DownLoadManager instance;
    private Context context;

    private int minExecuteIntervalMs = 500;//ms
    /**
     * Future of each submitted Runnable, kept so cancelRunningTask can cancel a task later.
     */
    private ConcurrentHashMap<Runnable, Future<?>> runnableFutures = new ConcurrentHashMap<Runnable, Future<?>>();
    /**
     * Time of the last accepted download or pause per id, read by isExecute.
     */
    private ConcurrentHashMap<String, Long> lastExecuteTimes = new ConcurrentHashMap<>();

    /**
     * One observer per id; adding another for the same id replaces the first.
     */
    Map<String, DownLoadObserver> observers = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so notifications sent from pool threads are handled on the UI
     * thread.
     */
    private Handler handler = new DownloadMessageHandler(this, Looper.getMainLooper());//更新UI

    /**
     * Entries stay here after their task starts; only cancel or clearing the list removes them.
     */
    List<DownloadInfoMode> waitingList;//队列
    /**
     * Id to Runnable of started tasks; its size is compared with Default_CorePoolSize in
     * startTask.
     */
    ConcurrentHashMap<String, Runnable> runningTasks;
    /**
     * Static, but the constructor puts in a new map, so an instance created after destroy starts
     * with no tasks.
     */
    public static Map<String, DownloadInfoMode> mDownLoadInfoMaps = new ConcurrentHashMap<>();//保存所有任务

    private DownLoadManager(Context context) {
        this.context = context;
        mDownLoadInfoMaps = new ConcurrentHashMap<>();
        runningTasks = new ConcurrentHashMap<>();
        waitingList = new CopyOnWriteArrayList<>();
    }

    /**
     * 当子下载项下载完成后，开始下一个下载项下载的下载任务
     */
    final void startNextWaitingTask() {
        if (waitingList == null) {
            return;
        }
        DownloadInfoMode task = null;
        for (DownloadInfoMode mode : waitingList) {
            if (mode.state == STATUS_WAIT || mode.state == STATUS_ERROR) {
                task = mode;
                break;
            }
        }

        if (task != null) {
            startTask(task);
        }
    }

    /**
     * 开始下载任务，添加到线程池中.
     */
    private void startTask(DownloadInfoMode task) {
        if (runningTasks == null) {
            runningTasks = new ConcurrentHashMap<>();
        }
        // At the limit the task is only marked waiting and stays in waitingList. startNextWaitingTask
        // starts it when a slot frees up.
        if (runningTasks.size() >= Default_CorePoolSize) {
            task.state = STATUS_WAIT;//等待状态
            notifyObserver(task);
            return;
        }
        task.state = STATUS_DOWNLOADING;//下载中
        notifyObserver(task);
        Runnable runnable;
        // On a first start a DownloadJob is built with a ManagerNotifier and kept on the task for
        // later starts.
        if (task.task == null) {//没有下载过，第一次进入回调
            runnable = new DownloadJob(context, task, new ManagerNotifier(this));
            task.task = runnable;
        } else {
            runnable = task.task;
            // A reused Runnable is first removed from the pool queue and its old future cancelled,
            // then submitted again.
            cancelRunningTask(task);
        }
        runningTasks.put(task.id, runnable);
        // The pool is asked for with the current size on every submit.
        Future<?> future = DownloadExecutors.getExecutor(Default_CorePoolSize).submit(runnable);
        runnableFutures.put(runnable, future);
    }

    private void releaseTask(DownloadInfoMode item) {
        if (item.task == null) {
            return;
        }

        // Cancels any queued or running run of this task's Runnable.
        cancelRunningTask(item);
        // Clearing the Runnable makes the next start build a fresh DownloadJob.
        item.task = null;
    }

    /**
     * 实例化
     */
    public static DownLoadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownLoadManager.class) {
                if (instance == null) {
                    instance = new DownLoadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 加入下载队列.
     */
    public void addDownLoadInfo(DownloadInfoMode downLoadInfoMode) {
        mDownLoadInfoMaps.put(downLoadInfoMode.id, downLoadInfoMode);
    }

    /**
     * 单独给某一个下载任务添加监听
     */
    public void addObserver(String id, DownLoadObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            observers.put(id, observer);
        }
    }

    /**
     * 取消当前的任务.
     */
    public void cancel(String id) {
        DownloadInfoMode downLoadInfoMode = mDownLoadInfoMaps.get(id);
        if (downLoadInfoMode == null) {
            return;
        }
        downLoadInfoMode.state = STATUS_PAUSED;//暂停状态
        waitingList.remove(downLoadInfoMode);//移除队列
        runningTasks.remove(downLoadInfoMode.id);//清除当前任务

        releaseTask(downLoadInfoMode);//取消任务
        DBManager.getInstance(context).deleteData(id);
        DownloadStatistical.getInstance().cancelTask(id);
        startNextWaitingTask();//下一个任务

    }

    /**
     * 取消当前的下载任务.
     */
    public void cancelRunningTask(DownloadInfoMode task) {
        if (task == null || task.task == null) {
            return;
        }

        DownloadExecutors.getExecutor(Default_CorePoolSize).remove(task.task);
        Future<?> future = runnableFutures.get(task.task);
        if (future == null) {
            return;
        }
        if (future.isDone() || future.isCancelled()) {//执行完成了或者已经取消了，去掉缓存的任务
            runnableFutures.remove(task.task, future);
            return;
        }

        if (future.cancel(true)) {
            LogUtil.i("DownLoadManager", task.id + " Running task cancelled.");
            runnableFutures.remove(task.task, future);
        } else {
            LogUtil.i("DownLoadManager", task.id + " Running task cannot be cancelled.");
        }
    }

    /**
     * 移除某一个任务的监听.
     */
    public synchronized void deleteObserver(String id) {
        if (observers.containsKey(id)) {
            observers.remove(id);
        }
    }

    /**
     * 销毁 在app退出时调用.
     */
    public void destroy() {
        removeAllObserver();
        removeAllTask();
        DBManager.getInstance(context).destroy();
        instance = null;
    }

    /**
     * 立即执行指定的下载任务.
     */
    public void download(String id) {
        if (!isExecute(id)) {
            return;
        }

        DownloadInfoMode task = mDownLoadInfoMaps.get(id);
        if (task == null) {
            return;
        }

        if (task.state == STATUS_COMPLETED) {
            return;
        }

        if (task.state == STATUS_DOWNLOADING) {
            return;
        }

        //添加到下载队列中
        if (!waitingList.contains(task)) {
            waitingList.add(task);
        }

        startTask(task);
    }

    /**
     * 专门下载缩略图的方法
     */
    public void downloadThumbnailImage(DownloadInfoMode task) {
        String imageUrl = task.thumbnailImageUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        DownloadExecutors.getDefaultExecutor().execute(new UrlDownloadTask(this, imageUrl, task));
    }

    public void initDownLoadThread(int threadNum) {
        Default_CorePoolSize = threadNum;
    }

    /**
     * 某一下载项是否可以开始一个下载任务
     * 有一个间隔，下载有时间限制
     */
    public boolean isExecute(String id) {
        long lastExecuteTime = lastExecuteTimes.containsKey(id)
                ? lastExecuteTimes.get(id)
                : 0;
        if (System.currentTimeMillis() - lastExecuteTime > minExecuteIntervalMs) {
            lastExecuteTimes.put(id, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * 通知观察者，更新UI
     */
    public void notifyObserver(DownloadInfoMode task) {
        // The message carries the task object itself, so the handler sees its state when it
        // handles the message.
        Message msg = handler.obtainMessage();
        msg.obj = task;
        msg.sendToTarget();
    }

    /**
     * 暂停指定的任务(如果当前正在下载，则会执行线程的退出函数)
     */
    public void pause(String id) {
        if (!isExecute(id)) {
            return;
        }

        DownloadInfoMode task = mDownLoadInfoMaps.get(id);
        if (task == null) {
            return;
        }
        task.state = STATUS_PAUSED;//暂停状态
        runningTasks.remove(task.id);

        releaseTask(task);//暂停任务，释放掉
        notifyObserver(task);
        startNextWaitingTask();
    }

    /**
     * 暂停全部任务(应该在退出app时调用)
     */
    public void pauseAllTask() {
        // Emptied first, so the pauses below start no queued task while all are being paused.
        waitingList.clear();
        Iterator<Map.Entry<String, DownloadInfoMode>> iterator = mDownLoadInfoMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadInfoMode> itemEntry = iterator.next();
            DownloadInfoMode item = itemEntry.getValue();

            int status = item.state;
            // A failed task is saved as paused.
            if (status == STATUS_ERROR) {
                status = STATUS_PAUSED;
            }

            // Progress numbers are stored as text by string concatenation.
            DBManager.getInstance(context).updateDownLoadInfo(item.id, item.finishNum + "", item.finishSize + "", status);

            // pause goes through isExecute, so an id accepted in the last 500 ms is not paused
            // here.
            if (item.state == STATUS_DOWNLOADING || item.state == STATUS_WAIT) {
                pause(item.id);
            }
        }
    }

    /**
     * 重新获取当前回放-预下载资源
     */
    public void reloadPlaybackRes(String url, String type) {
        // Does nothing when no network is available.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            return;
        }
        HeaderCacheTask reloadTask = new HeaderCacheTask(this, url, type);
        DownloadExecutors.getDefaultExecutor().execute(reloadTask);
    }

    /**
     * 移除所有监听器
     */
    public void removeAllObserver() {
        observers.clear();
    }

    /**
     * 移除所有任务
     */
    public void removeAllTask() {
        // Pausing first saves every task's progress before the maps are cleared and the database
        // is closed.
        pauseAllTask();
        waitingList.clear();
        runningTasks.clear();
        mDownLoadInfoMaps.clear();
        observers.clear();
        DBManager.getInstance(context).closeDatabase();
    }

    /**
     * 开始所有下载任务
     */
    public void startAllTask() {
        Iterator<Map.Entry<String, DownloadInfoMode>> iterator = mDownLoadInfoMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadInfoMode> itemEntry = iterator.next();
            DownloadInfoMode item = itemEntry.getValue();
            if (item.state == STATUS_DOWNLOADING && item.state == STATUS_PAUSED) {
                continue;
            }
            // download skips completed and running tasks and limits calls per id, so a second call
            // within 500 ms starts nothing.
            download(item.id);
        }
    }

    /**
     * 下载过程监听.
     */
    public interface DownLoadObserver {
        void onDownLoadInfoChange(DownloadInfoMode task);
    }


}
