/*
 * Passes every state change reported by a download job straight to the manager's notifyObserver,
 * so the observers registered there receive it.
 */
package com.zalrerex.sdk.offline.http;

import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

final class DownloadNotifier implements DownloadJob.DownloadStateListener {
    private DownLoadManager manager;

    DownloadNotifier(DownLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStateChanged(DownloadInfoMode info) {
        manager.notifyObserver(info);
    }
}
