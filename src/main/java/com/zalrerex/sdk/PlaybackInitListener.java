/*
 * Receives PlaybackManager's init result for a PlaybackPresenterImpl. On success it shows the
 * loaded state and starts playback, which also reports initSuccess to the playback listener. On
 * failure it shows the load-fail view and passes the message on if a listener is set.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.PlaybackOperatorsDispatcher;

final class PlaybackInitListener implements PlaybackOperatorsDispatcher {
    private PlaybackPresenterImpl presenter;

    PlaybackInitListener(PlaybackPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onInitSuccess() {
        presenter.widgetManager.onLoadSuccess();
        presenter.startPlayback();
    }

    @Override
    public void onInitFail(String msg) {
        // The load-fail view is shown first, then the playback listener is told.
        presenter.widgetManager.onLoadFail();
        if (presenter.playbackListener != null) {
            presenter.playbackListener.onInitFail(msg);
        }
    }
}
