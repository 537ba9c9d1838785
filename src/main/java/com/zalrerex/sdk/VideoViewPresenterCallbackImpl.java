/*
 * Lets LiveManagerV2 replace LiveSdk's video presenter. After the swap, every BaseSdk video call,
 * such as showVideoView or getCurrentPosition, goes to the new presenter.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.presenter.VideoViewPresenterImpl;
import com.zalrerex.sdk.presenter.live.LiveManagerV2;

final class VideoViewPresenterCallbackImpl implements LiveManagerV2.VideoViewPresenterImplCallBack {
    private LiveSdk sdk;

    VideoViewPresenterCallbackImpl(LiveSdk liveSdk) {
        this.sdk = liveSdk;
    }

    @Override
    public void resetVideoViewPresenter(VideoViewPresenterImpl videoViewPresenter) {
        sdk.videoPresenter = videoViewPresenter;
    }
}
