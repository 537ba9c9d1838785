/*
 * Socket.IO ack that forwards a reply to a Callback: it ignores the reply when there is no
 * callback or no arguments, otherwise queues a CallbackAckRunnable on TaskExecutor to decide
 * success or failure.
 */
package com.zalrerex.sdk.presenter.live;

import com.zalrerex.sdk.event.Callback;
import com.zalrerex.utils.TaskExecutor;

import io.socket.client.Ack;

class CallbackAck implements Ack {
    final Callback callback;
    CallbackAck(LiveManager liveManager, Callback callback) {
        this.callback = callback;
    }
    @Override
    public void call(Object... objects) {
        if(callback == null ) {
            return;
        }
        if (objects == null || objects.length == 0) {
            return;
        }
        TaskExecutor.execute(new CallbackAckRunnable(this, objects));
    }
}
