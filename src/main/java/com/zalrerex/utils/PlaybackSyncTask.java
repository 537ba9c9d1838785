package com.zalrerex.utils;

import com.zalrerex.sdk.HtSdk;
import com.zalrerex.sdk.data.PlaybackDataManage;

/**
 * 回放时间同步任务
 *
 */
final class PlaybackSyncTask implements Runnable {
    private ScreenWakeHelper timer;

    PlaybackSyncTask(ScreenWakeHelper timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        // 将播放器当前时间同步到回放数据
        synchronized (timer.lock) {
            if (timer.isRunning) {
                // The player time is narrowed to int before it is stored as the playback data
                // time.
                int preTime = (int) HtSdk.getInstance().getVideoCurrentTime();
                PlaybackDataManage.getInstance().setCurrentTime(preTime);
            }
        }
    }
}
