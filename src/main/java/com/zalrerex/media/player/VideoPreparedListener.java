/*
 * The internal prepared listener that TFVideoView installs. It calls the user's prepared listener,
 * hides the buffering indicator, and sends 702 to a listener registered as
 * playerLoadStateChangeListener, closing the 701 sent by setVideoURI.
 */
package com.zalrerex.media.player;

import android.view.View;

import com.zalrerex.sdk.event.ListenerManager;
import com.zalrerex.sdk.event.OnPlayerLoadStateChangeListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class VideoPreparedListener implements IMediaPlayer.OnPreparedListener {
    private TFVideoView owner;

    VideoPreparedListener(TFVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(IMediaPlayer iMediaPlayer) {
        // The user listener runs first, while the indicator is still visible.
        if (this.owner.userPreparedListener != null) {
            this.owner.userPreparedListener.onPrepared(iMediaPlayer);
        }

        if (this.owner.mMediaBufferingIndicator != null) {
            this.owner.mMediaBufferingIndicator.setVisibility(View.GONE);
        }

        if (ListenerManager.getInstance().isContainsListener("playerLoadStateChangeListener")) {
            ((OnPlayerLoadStateChangeListener) ListenerManager.getInstance().getListener("playerLoadStateChangeListener")).onPlayerLoadStateChange(702);
        }

    }

}
