package com.zalrerex.media.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class CompletionListenerWrapper implements IMediaPlayer.OnCompletionListener {
    private TFVideoPlayer player;
    private IMediaPlayer.OnCompletionListener listener;


    CompletionListenerWrapper(TFVideoPlayer player, IMediaPlayer.OnCompletionListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final void onCompletion(IMediaPlayer mp) {

        player.playbackTracker.updateState(0);

        // Empty call with no effect.
        TFVideoView.noOp();
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }
}
