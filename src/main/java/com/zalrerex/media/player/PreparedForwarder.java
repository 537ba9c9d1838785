/*
 * Wraps a caller's prepared listener so that the player's reporter moves to state 1 before the
 * caller hears the event. A null caller listener only updates the reporter.
 */
package com.zalrerex.media.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class PreparedForwarder implements IMediaPlayer.OnPreparedListener {
    private TFVideoPlayer player;
    private IMediaPlayer.OnPreparedListener listener;

    PreparedForwarder(TFVideoPlayer player, IMediaPlayer.OnPreparedListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final void onPrepared(IMediaPlayer player) {
        this.player.reporter.changeState(1);

        if (this.listener != null) {
            this.listener.onPrepared(player);
        }
    }
}
