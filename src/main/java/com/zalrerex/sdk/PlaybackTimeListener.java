/*
 * Passes playback progress from the video presenter to PlaybackManager, dividing by 1000 with
 * truncation, e.g. 12999 becomes 12.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.presenter.playback.PlaybackVideoViewPresenterImpl;

final class PlaybackTimeListener implements PlaybackVideoViewPresenterImpl.OnUpdatePlayTimeListener {
    private PlaybackPresenterImpl presenter;

    PlaybackTimeListener(PlaybackPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUpdatePlayTime(int time) {
        presenter.playbackManager.setCurrentTime(time / 1000);
    }
}
