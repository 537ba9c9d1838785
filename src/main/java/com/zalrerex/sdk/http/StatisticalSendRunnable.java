package com.zalrerex.sdk.http;

import com.zalrerex.sdk.config.MtConfig;

final class StatisticalSendRunnable implements Runnable {
    private QualityStatistical statistical;

    StatisticalSendRunnable(QualityStatistical qualityStatistical) {
        statistical = qualityStatistical;
    }

    @Override
    public final void run() {
        // 发送监控日志
        statistical.sendStatistical();
        // 上报类型为空闲或错误时停止发送，否则延时再次发送
        if (statistical.statType == QualityStatistical.idleType || statistical.statType == QualityStatistical.errorType) {
            statistical.stopSendStatistical();
        } else {
            // The task reschedules itself every sendDelay until an idle or error report is sent.
            statistical.handler.postDelayed(this, MtConfig.sendDelay);
        }
    }
}
