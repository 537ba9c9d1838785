/*
 * Receives the text result of a VideoInfoLoader lookup and posts it, together with the player and
 * requested URL, to the player's handler as a ValidateResultTask.
 */
package com.zalrerex.media.player;

import com.zalrerex.media.player.net.VideoInfoLoader;

final class PlayerValidateCallback implements VideoInfoLoader.InfoCallback {
    final TFVideoPlayer player;
    final String url;

    PlayerValidateCallback(TFVideoPlayer player, String url) {
        this.player = player;
        this.url = url;
    }

    @Override
    public final void onResult(String result) {
        player.handler.post(new ValidateResultTask(this, result));
    }
}
