package com.zalrerex.media.player.interfaces;

/**
 * Told when a data source is refused: 1004 empty URL, 10001 no answer, 10002 no network, 10003
 * refused by the server.
 */
public interface ValidateFailListener {
    /**
     * Implementations must use this spelling.
     */
    void onValidataFail(int code, String msg);
}
