/*
 * Receives live start and stop and the outcome of init, with a message on failure.
 */
package com.zalrerex.sdk.event;

public interface LiveOperatorsDispatcher {
    void liveStart();

    void liveStop();

    void onInitSuccess();

    void onInitFail(String msg);
}
