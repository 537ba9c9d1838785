/*
 * On a successful connection, marks the owner connected and resets the reconnect attempt count
 * that the error listeners compare against 2.
 */
package com.zalrerex.sdk.socket;

import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.emitter.Emitter;

//socket连接监听事件
class ConnectListener implements Emitter.Listener {
    //管理器对象
    private LiveSocket owner;

    ConnectListener(LiveSocket liveSocket) {
        owner = liveSocket;
    }

    @Override
    public void call(Object... objects) {
        owner.isConnected = true;
        owner.reconnectAttempts = 0;
        ZalreRexLogger.i("socke 连接成功");
    }
}
