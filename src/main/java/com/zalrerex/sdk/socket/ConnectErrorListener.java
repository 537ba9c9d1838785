/*
 * Handles connect errors, and LiveSocket also registers it for connect timeouts. It marks the
 * owner disconnected and, once the socket.io client has made its second reconnect attempt, tears
 * the socket down. It then asks ReconnectHandler to call connect again after reconnectDelay, which
 * moves on to the next server URL.
 */
package com.zalrerex.sdk.socket;

import android.os.Message;

import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.emitter.Emitter;

//连接失败
class ConnectErrorListener implements Emitter.Listener {
    //管理器对象
    private LiveSocket owner;

    ConnectErrorListener(LiveSocket liveSocket) {
        owner = liveSocket;
    }

    @Override
    public void call(Object... objects) {
        owner.isConnected = false;
        ZalreRexLogger.i("socket连接失败，正在重连");

        if (owner.reconnectAttempts >= 2) {
            owner.totalMembers = 0;
            if (owner.socket != null) {
                owner.removeSocketListeners();
                owner.socket.disconnect();
                // The socket must be nulled because connect returns at once while a socket exists.
                owner.socket = null;
            }

            if (owner.handler != null) {
                Message reconnectMsg = owner.handler.obtainMessage();
                reconnectMsg.what = 0;
                owner.handler.sendMessageDelayed(reconnectMsg, LiveSocket.reconnectDelay);
            }
        }
    }
}
