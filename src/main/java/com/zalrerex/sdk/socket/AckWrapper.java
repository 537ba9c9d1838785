/*
 * Forwards a socket acknowledgement to the caller's Ack, and does nothing when no callback was
 * given.
 */
package com.zalrerex.sdk.socket;

import io.socket.client.Ack;

//对ack回调的包装
class AckWrapper implements Ack {
    private Ack ack;

    AckWrapper(LiveSocket liveSocket, Ack callback) {
        ack = callback;
    }

    @Override
    public void call(Object... objects) {
        if (ack != null) {
            ack.call(objects);
        }
    }
}
