/*
 * Wraps a caller's seek-complete listener. When a seek finishes, the reporter goes to state 1 if
 * the player is playing or to state 2 if not, and only then is the caller told.
 */
package com.zalrerex.media.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class SeekCompleteForwarder implements IMediaPlayer.OnSeekCompleteListener {
    private TFVideoPlayer player;
    private IMediaPlayer.OnSeekCompleteListener listener;

    SeekCompleteForwarder(TFVideoPlayer player, IMediaPlayer.OnSeekCompleteListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final void onSeekComplete(IMediaPlayer player) {
        // This undoes the state 4 that TFVideoPlayer.seekTo sets during a seek made while playing.
        if (this.player.isPlaying()) {
            this.player.reporter.changeState(1);
        } else {
            this.player.reporter.changeState(2);
        }

        if (this.listener != null) {
            this.listener.onSeekComplete(player);
        }
    }
}
