/*
 * Lazily created singleton that holds the stats base URL, a pending reason string and one
 * ReportTask next to a main-thread Handler. release removes any pending post of that task from the
 * handler and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.zalrerex.sdk.http;

import android.os.Handler;
import android.os.Looper;

public final class StatsReporter {
    /**统计上传地址*/
    String statsUrl = "https://log.example/stats/socket.html?";
    private static StatsReporter instance;

    private Handler mainHandler;

    /**线程调取*/
    private Runnable reportTask;
    String reason;

    private StatsReporter() {
        mainHandler = new Handler(Looper.getMainLooper());
        //上报任务
        reportTask = new ReportTask(this);
    }

    /**获取实例*/
    public static StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public final void release() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.removeCallbacks(reportTask);
        instance = null;
    }
}
