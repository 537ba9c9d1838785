/*
 * Internal video status listener for playback. Status 4 makes the video presenter try its next url
 * and is not forwarded; every other status goes to the external videoStatusListener if one is set.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.presenter.playback.PlaybackVideoViewPresenterImpl;

final class PlaybackStatusListener implements OnVideoStatusChangeListener {
    private PlaybackPresenterImpl presenter;

    PlaybackStatusListener(PlaybackPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onVideoStatusChange(int status, String videoUrl) {
        // 4: 加载失败
        if (status == 4) {
            //播放失败,重新加载下一个url
            ZalreRexLogger.i("点播视频加载失败,正在切换地址重新连接");
            ((PlaybackVideoViewPresenterImpl) presenter.videoPresenter).loadNextUrl();
            return;
        }

        // The field is read on each call, so a listener set after init still receives statuses.
        if (presenter.videoStatusListener != null)
            presenter.videoStatusListener.onVideoStatusChange(status, videoUrl);
    }
}
