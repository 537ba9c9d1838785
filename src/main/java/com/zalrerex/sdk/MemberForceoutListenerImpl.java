/*
 * Handles a forced exit from the class. Playback stops and liveManager is released before the
 * app's memberForceout is called, so nothing is still playing when the app is told.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnMemberForceoutListener;
import com.zalrerex.sdk.log.ZalreRexLogger;

/**
 * @description: 被强制退出事件监听
 */
final class MemberForceoutListenerImpl implements OnMemberForceoutListener {
    private LiveSdk sdk;

    MemberForceoutListenerImpl(LiveSdk liveSdk) {
        this.sdk = liveSdk;
    }

    @Override
    public void OnMemberForceout() {
        ZalreRexLogger.i("强制退出");
        //停止播放视频
        sdk.stopLive();
        sdk.liveManager.release();
        if (sdk.liveListener != null) {
            ZalreRexLogger.d("LiveInListener.memberForceout");
            sdk.liveListener.memberForceout();
        }
    }
}
