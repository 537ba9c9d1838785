package com.zalrerex.media.player.validate;

/**
 * Callback type of a data source validation request (the request itself is VideoInfoLoader).
 */
public class ValidateRequester {
    public interface ResultCallback {
        void onResult(String result);
    }
}
