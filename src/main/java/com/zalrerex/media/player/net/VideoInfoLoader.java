package com.zalrerex.media.player.net;

import android.net.Uri;

import com.zalrerex.media.player.config.PlayerConfig;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.http.HttpClient;

/**
 * Asks the server whether a video URL may play for the app id and access key in PlayerConfig. The
 * answer is JSON {code, msg, data:{type, vdoid}}; null means the request failed.
 */
public final class VideoInfoLoader {
    /**
     * The three %s are filled in this order: app id, access key, video URL.
     */
    private static final String VALIDATE_URL = "https://" + MtConsts.OPEN_ORIGIANL_DOMAIN + "/live/player.php?act=validate&appid=%s&accesskey=%s&url=%s";

    public interface InfoCallback {
        void onResult(String body);
    }

    /**
     * Runs the request on its own thread; the callback is called on that thread.
     */
    public static void load(String url, final InfoCallback callback) {
        // PlayerConfig is read now, on the caller's thread, so later changes do not affect this
        // request.
        final String request = String.format(VALIDATE_URL, Uri.encode(PlayerConfig.appId), Uri.encode(PlayerConfig.accessKey), Uri.encode(url));
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(HttpClient.requestText(request));
            }
        }).start();
    }
}
