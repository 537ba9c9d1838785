/*
 * On a socket error while not connected, discards the socket, zeroes the member total and
 * schedules a delayed reconnect through the owner's handler. Errors raised while connected are
 * ignored.
 */
package com.zalrerex.sdk.socket;

import android.os.Message;

import io.socket.emitter.Emitter;

//错误发生事件，如果当前未连接则关闭socket并延迟发起重连
class ErrorListener implements Emitter.Listener {

    //管理器对象
    private LiveSocket owner;

    ErrorListener(LiveSocket liveSocket) {
        owner = liveSocket;
    }


    @Override
    public void call(Object... objects) {

        // Unlike the connect-error path, no reconnect-attempt threshold applies here.
        if (!owner.isConnected) {
            owner.totalMembers = 0;
            if (owner.socket != null) {
                owner.removeSocketListeners();
                owner.socket.disconnect();
                owner.socket = null;
            }

            // handler is null after release, so nothing is scheduled then.
            if (owner.handler != null) {
                Message reconnectMsg = owner.handler.obtainMessage();
                reconnectMsg.what = 0;
                owner.handler.sendMessageDelayed(reconnectMsg, LiveSocket.reconnectDelay);
            }
        }
    }
}
