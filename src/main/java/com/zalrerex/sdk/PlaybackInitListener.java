package com.zalrerex.sdk;

import com.zalrerex.sdk.event.PlaybackOperatorsDispatcher;

final class PlaybackInitListener implements PlaybackOperatorsDispatcher {
    private PlaybackPresenterImpl presenter;

    PlaybackInitListener(PlaybackPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onInitSuccess() {
        // The widget is told of success before playback starts, and initSuccess is reported after
        // play is called.
        presenter.widgetManager.onLoadSuccess();
        presenter.startPlayback();
    }

    @Override
    public void onInitFail(String msg) {
        // Only the widget is notified on failure; the playback listener gets no callback.
        presenter.widgetManager.onLoadFail();
    }
}
