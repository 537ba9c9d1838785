package com.zalrerex.sdk.http;

final class StatisticalSendRunnable implements Runnable {
    private QualityStatistical statistical;

    StatisticalSendRunnable(QualityStatistical qualityStatistical) {
        statistical = qualityStatistical;
    }

    @Override
    public final void run() {
        // 发送监控日志
        statistical.sendStatistical();
        // 状态为停止或销毁时停止发送，否则延时再次发送
        if (statistical.state == QualityStatistical.STATE_STOPPED || statistical.state == QualityStatistical.STATE_DESTROYED) {
            statistical.stopSendStatistical();
        } else {
            // The task reschedules itself through sendRunnable every sendDelay until the state
            // becomes stopped or destroyed.
            statistical.handler.postDelayed(statistical.sendRunnable, statistical.config.sendDelay);
        }
    }
}
