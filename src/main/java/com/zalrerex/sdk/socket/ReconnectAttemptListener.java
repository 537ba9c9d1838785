/*
 * Records the socket.io client's current reconnect attempt number on the owner, for the error
 * listeners' threshold check.
 */
package com.zalrerex.sdk.socket;

import io.socket.emitter.Emitter;

class ReconnectAttemptListener implements Emitter.Listener {
    //管理器对象
    private LiveSocket owner;

    ReconnectAttemptListener(LiveSocket liveSocket) {
        owner = liveSocket;
    }

    @Override
    public void call(Object... objects) {
        owner.reconnectAttempts = (int) objects[0];
    }
}
