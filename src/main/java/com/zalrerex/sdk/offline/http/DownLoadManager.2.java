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
import com.zalrerex.utils.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * 下载的唯一入口
 * 管理全部下载数据
 * 主线程，所有通知回回调到主线程，可以直接更新UI.
 */

public class DownLoadManager {
    //下载阶段
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_COMPLETED = 5;


    /**
     * Always the application context, as getInstance passes it in.
     */
    private Context context;

    Map<String, DownLoadObserver> observers;
    public static DownLoadManager instance;
    /**
     * Static and replaced each time a manager is built, so it is shared across every user of this
     * class.
     */
    public static Map<String, DownloadInfoMode> mDownLoadInfoMaps;

    private Handler mainHandler;

    //最大线程数量
    public int Default_CorePoolSize = 3;

    List<DownloadInfoMode> waitingList;
    //任务
    ConcurrentHashMap<String, Runnable> runningTasks;

    private DownLoadManager(Context context) {
        this.context = context;
        observers = new ConcurrentHashMap<>();
        mDownLoadInfoMaps = new ConcurrentHashMap<>();
        // All observer notifications go through a handler on the main looper, so callbacks run on
        // the UI thread.
        mainHandler = new DownloadMessageHandler(this, Looper.getMainLooper());

        runningTasks = new ConcurrentHashMap<>();
        waitingList = new CopyOnWriteArrayList<>();
    }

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

    public void addDownLoadInfo(DownloadInfoMode downloadInfo) {
        mDownLoadInfoMaps.put(downloadInfo.id, downloadInfo);
    }

    public void addObserver(String id, DownLoadObserver callback) {
        if (callback == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            observers.put(id, callback);
        }
    }

    public void cancel(String id) {
        DownloadInfoMode downloadInfo = mDownLoadInfoMaps.get(id);
        if (downloadInfo == null) return;
        // Marked paused before removal so startNextWaitingTask, which only picks waiting or error
        // entries, skips it.
        downloadInfo.state = STATUS_PAUSED;
        waitingList.remove(downloadInfo);
        runningTasks.remove(downloadInfo.id);
        clearTask(downloadInfo);
        // Cancelling removes the stored record too; the entry stays in mDownLoadInfoMaps unless
        // the caller removes it.
        DBManager.getInstance(context).deleteData(id);
        DownloadStatistical.getInstance().cancelTask(id);
        startNextWaitingTask();
    }

    //取消正在下载的任务
    public void cancelRunningTask(DownloadInfoMode downloadInfo) {
        if (downloadInfo == null || downloadInfo.task == null) return;
        // The pool is asked for the instance with the current core size; removing the task drops
        // it if it is still queued.
        DownloadThreadPool.getInstance(Default_CorePoolSize).remove(downloadInfo.task);
        Future future = runningFutures.get(downloadInfo.task);
        if (future == null) return;
        if (future.isDone() || future.isCancelled()) {
            runningFutures.remove(downloadInfo.task, future);
            return;
        }
        // Passing true interrupts the worker if it is already running; on failure the future is
        // left in runningFutures.
        if (future.cancel(true)) {//终止正在执行的线程，成功时返回true;
            LogUtils.log("DownLoadManager", downloadInfo.id + " Running task cancelled.");
            runningFutures.remove(downloadInfo.task, future);
        } else {
            LogUtils.log("DownLoadManager", downloadInfo.id + " Running task cannot be cancelled.");
        }
    }

    public synchronized void deleteObserver(String id) {
        if (observers.containsKey(id)) {
            observers.remove(id);
        }
    }

    public void destroy() {
        removeAllObserver();
        removeAllTask();
        DBManager.getInstance(context).destroy();
        instance = null;
    }

    public void download(final String playBackId) {
        // Debounce: a second download or pause for the same id within 500 ms is ignored.
        if (!isExecute(playBackId)) return;
        DownloadInfoMode downloadInfo = mDownLoadInfoMaps.get(playBackId);
        if (downloadInfo == null) return;
        if (downloadInfo.state == STATUS_COMPLETED) return;
        if (downloadInfo.state == STATUS_DOWNLOADING) return;
        if (!waitingList.contains(downloadInfo))
            waitingList.add(downloadInfo);
        startTask(downloadInfo);
    }

    public void downloadThumbnailImage(DownloadInfoMode downloadInfo) {
        String url = downloadInfo.thumbnailImageUrl;
        if (TextUtils.isEmpty(url)) return;
        DownloadThreadPool.getInstance().execute(new UrlDownloadTask(this, url, downloadInfo));
    }

    public void initDownLoadThread(int Default_CorePoolSize) {
        this.Default_CorePoolSize = Default_CorePoolSize;
    }

    private int executeIntervalMs = 500;
    private ConcurrentHashMap<Runnable, Future<?>> runningFutures = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Long> lastExecuteTimes = new ConcurrentHashMap<>();

    //防误点
    public boolean isExecute(String playBackId) {
        long lastExecuteTime = 0;
        if (lastExecuteTimes.containsKey(playBackId)) {
            lastExecuteTime = lastExecuteTimes.get(playBackId);
        }
        // On first use the last time is 0, so the difference is the full clock value and the call
        // passes.
        if (System.currentTimeMillis() - lastExecuteTime > executeIntervalMs) {
            lastExecuteTimes.put(playBackId, System.currentTimeMillis());
            return true;
        } else {
            return false;
        }
    }

    public void notifyObserver(DownloadInfoMode downloadInfo) {
        Message message = mainHandler.obtainMessage();
        message.obj = downloadInfo;
        message.sendToTarget();
    }

    public void pause(String playBackId) {
        if (!isExecute(playBackId)) return;
        DownloadInfoMode downloadInfo = mDownLoadInfoMaps.get(playBackId);
        if (downloadInfo == null) return;

        downloadInfo.state = STATUS_PAUSED;

        runningTasks.remove(downloadInfo.id);
        clearTask(downloadInfo);
        notifyObserver(downloadInfo);
        startNextWaitingTask();
    }

    public void pauseAllTask() {
        for (Iterator<Map.Entry<String, DownloadInfoMode>> it = mDownLoadInfoMaps.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DownloadInfoMode> item = it.next();
            DownloadInfoMode downloadInfo = item.getValue();
            //出错的任务在数据库中记为暂停状态
            int state = (downloadInfo.state == STATUS_ERROR ? STATUS_PAUSED : downloadInfo.state);
            DBManager.getInstance(context).updateDownLoadInfo(downloadInfo.id, downloadInfo.finishNum + "", downloadInfo.finishSize + "", state);
            if (downloadInfo.state == STATUS_DOWNLOADING || downloadInfo.state == STATUS_WAIT) {
                // pause also runs the same debounce, so a pause for this id within the last 500 ms
                // is skipped.
                pause(downloadInfo.id);
            }
        }
    }


    public void reloadPlaybackRes(String playbackId, String userToken) {
        if (!NetworkChecker.isNetworkAvailable(context)) return;
        DownloadThreadPool.getInstance().execute(new HeaderCacheTask(this, playbackId, userToken));
    }

    public void removeAllObserver() {
        observers.clear();
    }

    public void removeAllTask() {
        // Saves progress for every entry before the maps are cleared; the later clears discard
        // in-memory state only.
        pauseAllTask();
        waitingList.clear();
        runningTasks.clear();
        mDownLoadInfoMaps.clear();
        observers.clear();
        DBManager.getInstance(context).closeDatabase();
    }

    public void startAllTask() {
        for (Iterator<Map.Entry<String, DownloadInfoMode>> it = mDownLoadInfoMaps.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DownloadInfoMode> item = it.next();
            DownloadInfoMode downloadInfo = item.getValue();
            if (downloadInfo.state != STATUS_DOWNLOADING || downloadInfo.state != STATUS_PAUSED)
                download(downloadInfo.id);
        }
    }

    /**
     * Starts at most one task per call, the first waiting or errored entry in list order.
     */
    final void startNextWaitingTask() {
        if (waitingList == null) return;
        for (DownloadInfoMode downloadInfo : waitingList) {
            if (downloadInfo.state == STATUS_WAIT || downloadInfo.state == STATUS_ERROR) {
                startTask(downloadInfo);
                break;
            }
        }
    }

    private void startTask(DownloadInfoMode downloadInfo) {
        if (runningTasks == null)
            runningTasks = new ConcurrentHashMap<>();
        // With the running-task limit reached, the entry is only marked waiting; it starts later
        // through startNextWaitingTask.
        if (runningTasks.size() >= Default_CorePoolSize) {
            downloadInfo.state = STATUS_WAIT;
            notifyObserver(downloadInfo);
            return;
        }

        downloadInfo.state = STATUS_DOWNLOADING;
        notifyObserver(downloadInfo);
        Runnable task = null;
        //如果下载任务是空的，创建一个下载任务
        if (downloadInfo.task == null) {
            // One job per entry, reused on restart; clearTask drops it so a later start builds a
            // fresh job.
            task = new DownloadJob(context, downloadInfo, new ManagerNotifier(this));
            downloadInfo.task = task;
        } else {
            task = downloadInfo.task;
            // A reused job is first removed from the pool and cancelled so the same runnable is
            // not submitted twice.
            cancelRunningTask(downloadInfo);
        }
        // Registered before submit so the running count includes this task for the next startTask
        // check.
        runningTasks.put(downloadInfo.id, task);
        Future<?> future = DownloadThreadPool.getInstance(Default_CorePoolSize).submit(task);
        runningFutures.put(task, future);
    }

    private void clearTask(DownloadInfoMode downloadInfo) {
        if (downloadInfo.task == null) return;
        cancelRunningTask(downloadInfo);
        downloadInfo.task = null;
    }

    public interface DownLoadObserver {
        void onDownLoadInfoChange(DownloadInfoMode info);
    }
}
