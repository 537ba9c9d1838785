/*
 * Holds one process-wide switch: turning it on starts a single-thread scheduler running
 * PlaybackSyncTask each second and sets the keep-screen-on flag on the SDK's Activity, and turning
 * it off stops the scheduler and clears the flag.
 */
package com.zalrerex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.zalrerex.sdk.consts.MtConsts;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 回放播放时屏幕常亮, 并每秒把播放时间同步到回放数据 (PlaybackSyncTask)
 */
public final class ScreenWakeHelper {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final ScreenWakeHelper instance = new ScreenWakeHelper();

    /**
     * lock guards isRunning and executor; both fields are package-private.
     */
    final Object lock = new Object();
    boolean isRunning;
    private ScheduledExecutorService executor;

    public static ScreenWakeHelper getInstance() {
        return instance;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        synchronized (lock) {
            // A repeated call with the same value returns here, so no second scheduler starts and
            // shutdownNow never meets a null executor.
            if (isRunning == keepScreenOn) {
                return;
            }
            isRunning = keepScreenOn;
            if (keepScreenOn) {
                executor = Executors.newSingleThreadScheduledExecutor();
                // Initial delay 0: the first run is immediate, then one each second.
                executor.scheduleAtFixedRate(new PlaybackSyncTask(this), 0, 1, TimeUnit.SECONDS);
            } else {
                // A shut-down executor cannot be reused, so the next turn-on builds a new one.
                executor.shutdownNow();
                executor = null;
            }
        }
        // 屏幕常亮需要 sdk 初始化时传入的是 Activity
        Context context = MtConsts.contextSoftReference != null ? MtConsts.contextSoftReference.get() : null;
        // A cleared soft reference or a non-Activity context leaves the window flag alone while
        // the timer still runs.
        if (context instanceof Activity) {
            if (keepScreenOn) {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
