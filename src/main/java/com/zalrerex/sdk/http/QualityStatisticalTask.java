/*
 * Heartbeat Runnable that sends one quality report and then reposts itself after
 * MtConfig.sendDelay unless the current stat type is error or idle. In that case it stops sending,
 * so a final idle or error report goes out once.
 */
package com.zalrerex.sdk.http;

import com.zalrerex.sdk.config.MtConfig;

final class QualityStatisticalTask implements Runnable {
    private QualityStatistical statistical;

    QualityStatisticalTask(QualityStatistical statistical) {
        this.statistical = statistical;
    }

    @Override
    public final void run() {
        statistical.sendStatistical();
        if (statistical.statType != QualityStatistical.errorType && statistical.statType != QualityStatistical.idleType) {
            statistical.handler.postDelayed(this, MtConfig.sendDelay);
        } else {
            statistical.stopSendStatistical();
        }
    }
}
