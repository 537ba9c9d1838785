/*
 * Runnable that sends one download stat for its mode and then reschedules itself on the owner's
 * Handler after MtConfig.sendDelay. It keeps looping until DownloadStatistical.cancelTask removes
 * it.
 */
package com.zalrerex.sdk.http;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

final class DownloadStatisticalTask implements Runnable {
    private DownloadStatistical statistical;
    private DownloadInfoMode mode;

    DownloadStatisticalTask(DownloadStatistical statistical, DownloadInfoMode mode) {
        this.statistical = statistical;
        this.mode = mode;
    }

    @Override
    public final void run() {
        statistical.sendDownloadStat(mode);
        statistical.handler.postDelayed(this, MtConfig.sendDelay);
    }
}
