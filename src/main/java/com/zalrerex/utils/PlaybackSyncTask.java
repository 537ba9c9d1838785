/*
 * When run, copies the player's current video time into the playback data, holding the helper's
 * lock and acting only while the helper's running flag is set.
 */
package com.zalrerex.utils;

import com.zalrerex.sdk.HtSdk;
import com.zalrerex.sdk.data.PlaybackDataManage;

/**
 * 回放时间同步任务
 *
 */
final class PlaybackSyncTask implements Runnable {
    private ScreenWakeHelper helper;

    PlaybackSyncTask(ScreenWakeHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        // 将播放器当前时间同步到回放数据
        synchronized (helper.lock) {
            if (helper.isRunning) {
                int currentTime = (int) HtSdk.getInstance().getVideoCurrentTime();
                PlaybackDataManage.getInstance().setCurrentTime(currentTime);
            }
        }
    }
}
