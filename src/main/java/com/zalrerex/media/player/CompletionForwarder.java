/*
 * Wraps a completion listener. On completion it first reports state 0 (completed or stopped) to
 * the owning player's reporter, then passes the event on to the wrapped listener if one was given.
 */
package com.zalrerex.media.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class CompletionForwarder implements IMediaPlayer.OnCompletionListener {
    private TFVideoPlayer player;
    private IMediaPlayer.OnCompletionListener listener;


    CompletionForwarder(TFVideoPlayer player, IMediaPlayer.OnCompletionListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final void onCompletion(IMediaPlayer mp) {

        player.reporter.changeState(0);

        TFVideoView.doNothing();
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }
}
