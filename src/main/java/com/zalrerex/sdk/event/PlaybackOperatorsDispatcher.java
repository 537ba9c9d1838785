/*
 * Receives the outcome of playback init, with a message on failure.
 */
package com.zalrerex.sdk.event;

public interface PlaybackOperatorsDispatcher {
    void onInitSuccess();

    void onInitFail(String msg);
}
