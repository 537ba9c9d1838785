/*
 * Ack for ordinary socket emits: it passes the first reply argument to callback.success without
 * checking for error codes, and ignores replies with no arguments or no callback.
 */
package com.zalrerex.sdk.presenter.live;

import com.zalrerex.sdk.event.Callback;

import io.socket.client.Ack;

class SuccessCallbackAck implements Ack {
    private Callback callback;
    SuccessCallbackAck(LiveManager liveManager, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void call(Object... objects) {
        if(callback == null) {
            return;
        }
        if (objects == null || objects.length == 0) {
            return;
        }
        callback.success(objects[0]);
    }
}
