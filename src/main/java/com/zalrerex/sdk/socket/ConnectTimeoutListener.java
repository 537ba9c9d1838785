/*
 * Reacts to a connect timeout in the same way as the connect-error handling. It marks the owner
 * disconnected and, after at least two reconnect attempts, discards the socket and zeroes the
 * member total. It then schedules a what-0 message so ReconnectHandler calls connect after
 * reconnectDelay milliseconds.
 */
package com.zalrerex.sdk.socket;

import android.os.Message;

import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.emitter.Emitter;

//连接超时事件发生
class ConnectTimeoutListener implements Emitter.Listener {
    //管理器对象
    private LiveSocket owner;

    ConnectTimeoutListener(LiveSocket liveSocket) {
        owner = liveSocket;
    }

    @Override
    public void call(Object... objects) {
        owner.isConnected = false;
        ZalreRexLogger.i("socket连接失败，正在重连");

        // The threshold 2 matches the reconnectionAttempts option set in LiveSocket.connect.
        if (owner.reconnectAttempts >= 2) {
            owner.totalMembers = 0;
            if (owner.socket != null) {
                owner.removeSocketListeners();
                owner.socket.disconnect();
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
