/*
 * Wraps an error listener. It reports state 3 (error) to the player's reporter, forwards the error
 * if a listener was given, and returns true whatever that listener returns.
 */
package com.zalrerex.media.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class ErrorForwarder implements IMediaPlayer.OnErrorListener {

    private TFVideoPlayer player;
    private IMediaPlayer.OnErrorListener listener;

    ErrorForwarder(TFVideoPlayer player, IMediaPlayer.OnErrorListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final boolean onError(IMediaPlayer mp, int what, int extra) {

        player.reporter.changeState(3);

        if (listener != null) {
            listener.onError(mp, what, extra);
        }

        return true;
    }
}
