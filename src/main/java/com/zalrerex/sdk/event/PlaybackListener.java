/*
 * Playback callbacks for the init result, a network failure, and lost local data with its url and
 * an ignore flag.
 */
package com.zalrerex.sdk.event;

public interface PlaybackListener {
    void initSuccess();

    void onInitFail(String msg);

    void onConnectNetFail();

    void onLocalDataLost(String url, boolean ignoreLocalLost);
}
