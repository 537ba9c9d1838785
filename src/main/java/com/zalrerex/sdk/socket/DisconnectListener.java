/*
 * Marks the owner disconnected when the socket drops. Unlike the error listeners, it leaves the
 * socket in place and schedules nothing.
 */
package com.zalrerex.sdk.socket;

import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.emitter.Emitter;

class DisconnectListener implements Emitter.Listener {
    //管理器对象
    private LiveSocket owner;

    DisconnectListener(LiveSocket liveSocket) {
        owner = liveSocket;
    }

    @Override
    public void call(Object... objects) {
        owner.isConnected = false;
        ZalreRexLogger.i("socket断开连接");
    }
}
