/*
 * Sends playback quality heartbeats. startSendStatistical records the source URL and maps the view
 * state to a stat type, then posts QualityStatisticalTask once while not already sending. The task
 * calls sendStatistical and keeps rescheduling itself until the type becomes idle or error.
 * sendStatistical both reads and updates counters in MtConfig, so each report also advances pn and
 * the cumulative buffer count.
 */
package com.zalrerex.sdk.http;

import android.os.Handler;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.log.ZalreRexLogger;

public class QualityStatistical {
    static String idleType = "idle";
    private static String playType = "play";
    private static String connectType = "connect";
    static String errorType = "performPlayError";
    private static QualityStatistical instance;

    private String sourceUrl;
    String statType;
    private String statsUrl = "https://log.media-sdk.example/stats/play.html";

    private boolean sending = false;
    Handler handler;

    private Runnable heartbeatTask = new QualityStatisticalTask(this);

    private QualityStatistical() {
        // Handler() binds to the Looper of the thread that first calls getInstance, so that thread
        // needs a Looper.
        handler = new Handler();
    }

    public static QualityStatistical getInstance() {
        if (instance == null) {
            instance = new QualityStatistical();
        }
        return instance;
    }

    /**
     * Any other view state gives null, and the heartbeat keeps repeating for a null type because
     * the task only stops on idle or error.
     */
    public String getType(int viewState) {
        switch (viewState) {
            case 1:
                return playType;
            case 5:
                return connectType;
            case 0:
            case 2:
            case 4:
                return idleType;
            case 3:
                return errorType;
            default:
                return null;
        }
    }


    public void sendStatistical() {
        int pl = MtConfig.isLiving ? 1 : 0;
        // sendNum and bufferAll accumulate across sends, while bufferNum is reset after each
        // report. For example, bufferNum 3 with bufferAll 5 reports bn=3 and ba=8, then bufferNum
        // goes back to 0.
        MtConfig.sendNum = MtConfig.sendNum + 1;
        MtConfig.bufferAll = MtConfig.bufferAll + MtConfig.bufferNum;
        String url = statsUrl + "?xid=" + MtConfig.xid + "&uid=" + MtConfig.uid + "&rid=" + MtConfig.rid + "&cid=" +
                MtConfig.cid + "&pid=" + MtConfig.pid + "&pf=android-sdk" + "&pt=" + MtConfig.playType +
                "&pl=" + pl + "&mt=0" + "&cbt=" + MtConfig.currentBuffertime + "&bn=" + MtConfig.bufferNum +
                "&ba=" + MtConfig.bufferAll + "&pn=" + MtConfig.sendNum + "&br=0" + "&fv=0" + "&srcUrl=" + sourceUrl
                + "&host=" + NetworkChecker.getHost(sourceUrl) +
                "&type=" + statType +
                "&t=" + System.currentTimeMillis() + "&appVersion=" + MtConsts.appVersion + "&appName=" + MtConsts.packageName;

        // A ctype of -1 leaves the parameter out of the URL.
        if (MtConfig.ctype != -1) {
            url += "&ctype=" + MtConfig.ctype;
        }

        MtConfig.bufferNum = 0;
        ZalreRexLogger.d("发送统计,url:" + url);
        UrlRequestUtil.doRequest(url, MtConfig.hostGroup, null);
    }

    public void startSendStatistical(String sourceUrl, int viewState) {
        this.sourceUrl = sourceUrl;
        statType = getType(viewState);

        // A start while already sending only updates sourceUrl and statType, which the running
        // task uses on its next run.
        if (!sending) {
            ZalreRexLogger.d("开始发送心跳");
            sending = true;
            handler.post(heartbeatTask);
        }
    }

    public void stopSendStatistical() {
        // Stop does nothing when not sending; clearing the flag lets the next start post the task
        // again.
        if (!sending)return;
        ZalreRexLogger.d("停止发送心跳");
        sending = false;
        handler.removeCallbacks(heartbeatTask);
    }
}
