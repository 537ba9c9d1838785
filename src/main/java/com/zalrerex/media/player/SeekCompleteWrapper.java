/*
 * Wraps a caller's seek-complete listener so that, after each seek, the reporter state is set from
 * whether the player is playing, then the caller's listener, if any, is notified.
 */
package com.zalrerex.media.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class SeekCompleteWrapper implements IMediaPlayer.OnSeekCompleteListener {
    private TFVideoPlayer player;
    private IMediaPlayer.OnSeekCompleteListener listener;

    SeekCompleteWrapper(TFVideoPlayer player, IMediaPlayer.OnSeekCompleteListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final void onSeekComplete(IMediaPlayer mp) {

        // seekcomplete后出发stateplayer状态
        if (player.isPlaying()) {
            // Same state value the prepared wrapper reports.
            player.reporter.changeState(1);
        } else {
            // Every non-playing case after a seek reports state 2.
            player.reporter.changeState(2);
        }
        // A null listener is skipped, and the reporter update above has already happened.
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

}
