/*
 * Runs on the given Looper and turns the DownloadInfoMode carried in msg.obj into manager updates.
 * On an error, the statistics task for that id is cancelled first; the observer registered under
 * the id, if any, then receives the info. A completed or failed task is removed from the running
 * map and the waiting list, and the next waiting task is started.
 */
package com.zalrerex.sdk.offline.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrerex.sdk.http.DownloadStatistical;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

/**
 * 将下载状态变化分发给观察者
 *
 */
final class DownloadMessageHandler extends Handler {
    private DownLoadManager downLoadManager;

    DownloadMessageHandler(DownLoadManager downLoadManager, Looper looper) {
        super(looper);
        this.downLoadManager = downLoadManager;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadInfoMode downloadInfo = (DownloadInfoMode) msg.obj;
        // A message without an info object is ignored.
        if(downloadInfo == null){
            return;
        }

        // 状态 4: 出错
        if(downloadInfo.state == DownLoadManager.STATUS_ERROR){
            DownloadStatistical.getInstance().cancelTask(downloadInfo.id);
        }

        DownLoadManager.DownLoadObserver observer = downLoadManager.observers.get(downloadInfo.id);
        if (observer != null) {
            observer.onDownLoadInfoChange(downloadInfo);
        }

        // 状态 5: 完成, 4: 出错
        if (downloadInfo.state == DownLoadManager.STATUS_COMPLETED || downloadInfo.state == DownLoadManager.STATUS_ERROR) {
            if(downLoadManager.runningTasks != null){
                downLoadManager.runningTasks.remove(downloadInfo.id);
            }

            if(downLoadManager.runningTasks != null){
                downLoadManager.waitingList.remove(downloadInfo);
            }

            downLoadManager.startNextWaitingTask();
        }
    }
}
