/*
 * Builds a stats report URL from the reporter's base address plus query parameters taken from
 * MtConfig and MtConsts, and sends it through UrlRequestUtil.doRequest with MtConfig.hostGroup. It
 * runs as the Runnable that StatsReporter creates, and it shares that reporter's reason field,
 * which it consumes.
 */
package com.zalrerex.sdk.http;

import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.consts.MtConsts;

/**
 * 数据上报任务
 */
final class ReportTask implements Runnable {
    private StatsReporter reporter;

    ReportTask(StatsReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        String socketId = null;
        String status = null;
        String host = null;//即uri
        //组装数据
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(reporter.statsUrl);
        stringBuilder.append("uri=").append(host);
        stringBuilder.append("&socket_id=").append(socketId);
        stringBuilder.append("&status=").append(status);
        stringBuilder.append("&xid=").append(MtConfig.xid);
        stringBuilder.append("&pid=").append(MtConfig.pid);
        stringBuilder.append("&rid=").append(MtConfig.rid);
        stringBuilder.append("&appVersion=").append(MtConsts.appVersion);
        stringBuilder.append("&appName=").append(MtConsts.packageName);

        // A pending reason is sent once and then reset to empty, so the next report leaves the
        // parameter out.
        if(!TextUtils.isEmpty(reporter.reason)) {
            stringBuilder.append("&reason=").append(reporter.reason);
            reporter.reason = "";
        }

        if(stringBuilder.length() > 0) {
            UrlRequestUtil.doRequest(stringBuilder.toString(), MtConfig.hostGroup, null);
        }
    }
}
