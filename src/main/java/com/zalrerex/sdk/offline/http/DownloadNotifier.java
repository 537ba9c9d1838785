package com.zalrerex.sdk.offline.http;

import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

/**
 * Forwards every mode update to the manager's registered observers.
 */
final class DownloadNotifier implements DownloadCallbacks.ModeListener {
    private DownLoadManager manager;

    DownloadNotifier(DownLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDownloadUpdated(DownloadInfoMode info) {
        manager.notifyObserver(info);
    }
}
