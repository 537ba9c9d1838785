/*
 * Reports a download's state change. An error state first cancels the task in DownloadStatistical
 * by the mode's id; then the observer registered under that id, if any, receives the mode.
 */
package com.zalrerex.sdk.offline.http;

import com.zalrerex.sdk.http.DownloadStatistical;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

final class StateChangeNotifier implements Runnable {
    private DownloadInfoMode mode;
    private DownLoadManager manager;

    StateChangeNotifier(DownLoadManager downLoadManager, DownloadInfoMode downLoadInfoMode) {
        this.manager = downLoadManager;
        this.mode = downLoadInfoMode;
    }

    @Override
    public final void run() {
        if (this.mode.state==DownLoadManager.STATUS_ERROR) {
            DownloadStatistical.getInstance().cancelTask(mode.id);
        }

        // Observers are looked up by id in the manager's map, so a download with none registered
        // is skipped without notice.
        DownLoadManager.DownLoadObserver observer = this.manager.observers.get(this.mode.id);
        if (observer != null) {
            observer.onDownLoadInfoChange(this.mode);
        }
    }
}
