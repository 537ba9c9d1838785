/*
 * Passes each position reported by the PlaybackPresenter to PlaybackSdk.updatePptPosition;
 * PlaybackSdk.init installs one on its presenter.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.presenter.PlaybackPresenter;

final class PlaybackPptPositionListener implements PlaybackPresenter.PositionListener {
   private PlaybackSdk playbackSdk;

   PlaybackPptPositionListener(PlaybackSdk playbackSdk) {
      this.playbackSdk = playbackSdk;
   }

   @Override
   public final void onPositionChanged(int position) {
      this.playbackSdk.updatePptPosition(position);
   }
}
