/*
 * Handles removal from the class with the same steps as the force-out handler. Playback stops and
 * liveManager is released before the app's memberKick is called.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnMemberKickListener;
import com.zalrerex.sdk.log.ZalreRexLogger;

/**
 * @description: 被踢出直播间监听
 */
final class MemberKickListenerImpl implements OnMemberKickListener {
    private LiveSdk sdk;

    MemberKickListenerImpl(LiveSdk liveSdk) {
        this.sdk = liveSdk;
    }

    @Override
    public void onMemberKick() {
        ZalreRexLogger.i("被踢出课程");
        //停止播放视频
        sdk.stopLive();
        sdk.liveManager.release();
        if (sdk.liveListener != null) {
            ZalreRexLogger.i("LiveInListener.memberKick()");
            sdk.liveListener.memberKick();
        }
    }

}
