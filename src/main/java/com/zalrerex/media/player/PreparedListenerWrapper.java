/*
 * Wraps a caller's prepared listener so the player's reporter is moved to state 1 before the
 * caller is notified.
 */
package com.zalrerex.media.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class PreparedListenerWrapper implements IMediaPlayer.OnPreparedListener {

    private TFVideoPlayer player;
    private IMediaPlayer.OnPreparedListener listener;

    PreparedListenerWrapper(TFVideoPlayer player, IMediaPlayer.OnPreparedListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final void onPrepared(IMediaPlayer mp) {

        // The reporter update comes first and runs even when no caller listener was supplied.
        player.reporter.changeState(1);

        // A null listener is allowed and simply skipped.
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }
}
