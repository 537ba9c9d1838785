/*
 * The internal info listener that TFVideoView installs. Every event goes first to the user's info
 * listener. Then, while the view has a player, buffering start shows the indicator and sends 701,
 * and buffering end hides it and sends 702, to a listener registered as
 * playerLoadStateChangeListener. Other events get no further handling.
 */
package com.zalrerex.media.player;

import android.view.View;

import com.zalrerex.sdk.event.ListenerManager;
import com.zalrerex.sdk.event.OnPlayerLoadStateChangeListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class VideoInfoListener implements IMediaPlayer.OnInfoListener {
    private TFVideoView owner;

    VideoInfoListener(TFVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // The user listener's return value is ignored, and this method always returns true.
        if (owner.userInfoListener != null) {
            owner.userInfoListener.onInfo(iMediaPlayer, what, extra);
        }

        // Once the player is gone, events still reach the user listener but no longer touch the
        // indicator.
        if (owner.mMediaPlayer != null) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (this.owner.mMediaBufferingIndicator != null) {
                        this.owner.mMediaBufferingIndicator.setVisibility(View.VISIBLE);
                    }

                    if (ListenerManager.getInstance().isContainsListener("playerLoadStateChangeListener")) {
                        ((OnPlayerLoadStateChangeListener) ListenerManager.getInstance().getListener("playerLoadStateChangeListener")).onPlayerLoadStateChange(701);
                    }
                    break;

                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (this.owner.mMediaBufferingIndicator != null) {
                        this.owner.mMediaBufferingIndicator.setVisibility(View.GONE);
                    }

                    if (ListenerManager.getInstance().isContainsListener("playerLoadStateChangeListener")) {
                        ((OnPlayerLoadStateChangeListener) ListenerManager.getInstance().getListener("playerLoadStateChangeListener")).onPlayerLoadStateChange(702);
                    }
                    break;
            }
        }

        return true;
    }

}
