/*
 * Receives the text result of a data-source validation request and posts a ValidateResultTask,
 * built from a PlayerValidateCallback for the same player and path, to the player's handler.
 */
package com.zalrerex.media.player;

import com.zalrerex.media.player.validate.ValidateRequester;

/**
 * DataSource验证请求回调
 */

final class DataSourceCallback implements ValidateRequester.ResultCallback {
    final TFVideoPlayer player;
    final String        path;

    DataSourceCallback(TFVideoPlayer player, String path) {
        this.player = player;
        this.path = path;
    }

    @Override
    public final void onResult(String result) {
        // The result is not handled inside this callback; handling is deferred to a task posted on
        // the player's handler.
        player.handler.post(new ValidateResultTask(new PlayerValidateCallback(player, path), result));
    }
}
