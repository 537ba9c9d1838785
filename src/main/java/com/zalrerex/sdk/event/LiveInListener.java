/*
 * Callbacks a host app receives across a live session, from launch and init failure to being
 * forced out or kicked.
 */
package com.zalrerex.sdk.event;

public interface LiveInListener {
    void onLaunch();

    void onInitFail(String msg);

    void onVideoStart();

    void onVideoStop();

    void onConnectNetFail();

    void onLiveStart();

    void onLiveStop();

    void memberForceout();

    void memberKick();
}
