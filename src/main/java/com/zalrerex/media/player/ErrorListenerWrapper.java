package com.zalrerex.media.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class ErrorListenerWrapper implements IMediaPlayer.OnErrorListener {

    private TFVideoPlayer player;
    private IMediaPlayer.OnErrorListener listener;

    ErrorListenerWrapper(TFVideoPlayer player, IMediaPlayer.OnErrorListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final boolean onError(IMediaPlayer mp, int what, int extra) {

        player.playbackTracker.updateState(3);

        if (listener != null) {
            listener.onError(mp, what, extra);
        }

        // Always returns true, so the error counts as handled whatever the caller's listener
        // returns.
        return true;
    }
}
