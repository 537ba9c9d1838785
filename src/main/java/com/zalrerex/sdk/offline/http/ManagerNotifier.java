/*
 * Adapts a download job's state listener to the download manager, forwarding every state change to
 * the manager's notifyObserver with the updated download info.
 */
package com.zalrerex.sdk.offline.http;

import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

final class ManagerNotifier implements DownloadJob.DownloadStateListener {
    private DownLoadManager manager;

    ManagerNotifier(DownLoadManager downLoadManager) {
        this.manager = downLoadManager;
    }

    @Override
    public final void onStateChanged(DownloadInfoMode downloadInfo) {
        manager.notifyObserver(downloadInfo);
    }
}
