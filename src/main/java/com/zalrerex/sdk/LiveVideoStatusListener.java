/*
 * Intercepts video status changes for a LiveSdk session before passing them to the session's
 * external listener. Status 4 starts a lookup for another url through MediaUrlConfig, handled by
 * RetryUrlCallback, and is not forwarded. Status 3 first tells the live operators dispatcher to
 * stop, then is forwarded like every other status.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.http.MediaUrlConfig;
import com.zalrerex.sdk.log.ZalreRexLogger;

/**
 * <p>
 * 内部视频状态回调方法,在该方法中加入自定义逻辑
 *
 * @see OnVideoStatusChangeListener
 */
final class LiveVideoStatusListener implements OnVideoStatusChangeListener {
    /**
     * SDK主类
     */
    final LiveSdk session;

    /**
     * @param session SDK主类
     */
    LiveVideoStatusListener(LiveSdk session) {
        this.session = session;
    }

    /**
     * 视频状态改变回调方法
     */
    @Override
    public final void onVideoStatusChange(int status, String videoUrl) {
        ZalreRexLogger.i("status:" + status);
        // 4: 加载失败
        if (status == 4) {
            ZalreRexLogger.i("直播视频加载失败,正在切换地址重新连接");

            //获取另外一个地址继续连接
            MediaUrlConfig.getInstance().getUrl(new RetryUrlCallback(this, videoUrl));
            // Returning here keeps status 4 from the external listener; the failure only reaches
            // the app through videoConnectListener, and only if the lookup returns no url.
            return;
        }

        // 3: 播放完毕
        if (status == 3) {
            ZalreRexLogger.i(status + "OnVideoStatusChangeListener.STATUS_COMPLETED");
            //视频已经播放完毕，直播结束
            if (session.liveOperatorsDispatcher != null)
                session.liveOperatorsDispatcher.liveStop();
        }

        if (session.videoStatusListener != null) {
            ZalreRexLogger.d("OnVideoStatusChangeListener.onVideoStatusChange()");
            session.videoStatusListener.onVideoStatusChange(status, videoUrl);
        }
    }
}
