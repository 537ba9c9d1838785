/*
 * Runs on the player's handler and turns a validation response into exactly one outcome. Code 0
 * sets the view's path, reports the play with data.type and data.vdoid (0 and "0" when they are
 * absent), resumes the reporter and saves the URL. Code 107 goes to the live-not-found listener.
 * Any other code goes to the validate-fail listener with 10003 and the server message. An empty
 * response gives 10001, while any exception is only logged.
 */
package com.zalrerex.media.player;

import android.text.TextUtils;

import com.zalrerex.media.player.report.PlaybackReporter;
import com.zalrerex.sdk.consts.ValidateFailCosts;
import com.zalrerex.sdk.log.ZalreRexLogger;

import org.json.JSONObject;

final class ValidateResultTask implements Runnable {
    private PlayerValidateCallback callback;
    private String responseBody;

    ValidateResultTask(PlayerValidateCallback callback, String responseBody) {
        this.callback = callback;
        this.responseBody = responseBody;
    }

    @Override
    public final void run() {
        TFVideoPlayer player = callback.player;
        String url = callback.url;
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject json = new JSONObject(responseBody);
                // A missing code reads as -1, so it falls through to the 10003 branch.
                if (json.optInt("code", -1) == 0) {
                    JSONObject data = json.optJSONObject("data");
                    int type = 0;
                    String vdoid = "0";
                    if (data != null) {
                        type = data.optInt("type", 0);
                        vdoid = data.optString("vdoid", "0");
                    }

                    // The path is set before the play is reported, so the view begins opening the
                    // stream first.
                    player.videoView.setVideoPath(url);

                    player.reporter.reportPlay(url, 1, type, vdoid);
                    player.reporter.resume();

                    PlaybackReporter.saveUrl(url);
                    return;
                }
                if (json.optInt("code", -1) == 107) {
                    if (player.liveNotFoundListener != null) {
                        String msg = json.optString("msg", "直播未开始");
                        player.liveNotFoundListener.OnLiveNotFound(msg);
                    }
                    return;
                }
                if (player.validateFailListener != null) {
                    String msg = json.optString("msg", ValidateFailCosts.FAIL);
                    player.validateFailListener.onValidataFail(10003, msg);
                }
                return;
            }
            catch (Exception e) {
                e.printStackTrace();
                ZalreRexLogger.e(e.getMessage());
                return;
            }
        }
        if (player.validateFailListener != null) {
            player.validateFailListener.onValidataFail(10001, ValidateFailCosts.IO_EXCEPTION);
        }
    }

}
