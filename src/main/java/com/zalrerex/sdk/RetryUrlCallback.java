/*
 * Handles the result of the url lookup started when live video fails to load. An empty or null url
 * reports the original failed url to the session's videoConnectListener, if one is set; otherwise
 * the session's video presenter reloads with the new url.
 */
package com.zalrerex.sdk;

import android.text.TextUtils;

import com.zalrerex.sdk.http.MediaUrlConfig;

/**
 * 直播视频加载失败后重试的listener
 */
final class RetryUrlCallback implements MediaUrlConfig.GetUrlCallback {
    private LiveVideoStatusListener statusListener;
    private String videoUrl;

    RetryUrlCallback(LiveVideoStatusListener statusListener, String videoUrl) {
        this.statusListener = statusListener;
        this.videoUrl = videoUrl;
    }

    @Override
    public final void onGetUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            if (statusListener.session.videoConnectListener != null)
                statusListener.session.videoConnectListener.connectVideoError(videoUrl);
            return;
        }

        statusListener.session.videoPresenter.reloadNgbIpUrl(url);
    }
}
