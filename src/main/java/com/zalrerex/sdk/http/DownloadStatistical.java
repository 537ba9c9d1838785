/*
 * Sends periodic playback statistics for offline downloads. startTask posts a
 * DownloadStatisticalTask per mode id on a main-looper Handler, and that task sends one stats URL
 * and then reposts itself. cancelTask looks the Runnable up by id and removes its pending
 * callback. requestAccessAuth is a static pass-through that wraps the callback in an
 * AccessAuthObserver.
 */
package com.zalrerex.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.OnAccessAuthCallback;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import java.util.HashMap;

public class DownloadStatistical {

    private static DownloadStatistical instance;
    private String statsUrl = "https://log.media-sdk.example/stats/play.html"; //统计地址

    private String playingType = "playing"; //播放状态
    private String liveFlag = "0"; //直播还是回放
    private String ptValue = "2"; //播放类型

    Handler handler;

    /**
     * Keyed by DownloadInfoMode.id, so a second startTask for the same id is ignored. An entry
     * stays until cancelTask removes it, after which a new start creates a fresh task.
     */
    private HashMap<String, Runnable> pendingTasks;

    private DownloadStatistical() {
        handler = new Handler(Looper.getMainLooper());
        pendingTasks = new HashMap<>();
    }

    //获取单例对象
    public static DownloadStatistical getInstance() {
        // Lazily created without synchronization, so a single instance is only guaranteed when
        // callers stay on one thread.
        if (instance == null) {
            instance = new DownloadStatistical();
        }
        return instance;
    }

    /**
     * 请求访问权限的接口
     *
     * @param inviteCode 邀请码
     * @param callback 访问权限回调
     */
    public static void requestAccessAuth(String inviteCode, OnAccessAuthCallback callback) {
        ApiService.requestAccessAuth(inviteCode, new AccessAuthObserver(callback));
    }

    public final void sendDownloadStat(DownloadInfoMode mode) {
        // pn is incremented before the URL is built and kept on the mode, so each report carries a
        // count one higher than the last; a mode starting at 0 reports 1 first.
        mode.pn++;
        String url = statsUrl + "?cid=" + mode.cid
                + "&xid=" + mode.xid
                + "&rid=" + mode.rid
                + "&uid=" + mode.uid
                + "&pid=" + mode.pid
                + "&pf=android-sdk&type=" + playingType
                + "&pl=" + liveFlag
                + "&pt=" + ptValue
                + "&pn=" + mode.pn
                + "&ctype=" + mode.ctype;
        UrlRequestUtil.doRequest(url, MtConfig.hostGroup, null);
    }

    public final void cancelTask(String id) {
        if (pendingTasks.containsKey(id)) {
            handler.removeCallbacks(pendingTasks.get(id));
            pendingTasks.remove(id);
        }
    }

    public final void startTask(DownloadInfoMode mode) {
        if (mode != null && !pendingTasks.containsKey(mode.id)) {
            DownloadStatisticalTask task = new DownloadStatisticalTask(this, mode);
            pendingTasks.put(mode.id, task);
            handler.post(task);
        }
    }
}
