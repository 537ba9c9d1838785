package com.zalrerex.media.player.interfaces;

/**
 * Told when the server answers that the live stream of the URL has not started (code 107).
 */
public interface OnLiveNotFoundListener {
    /**
     * Implementations must use this capitalised name.
     */
    void OnLiveNotFound(String msg);
}
