/*
 * Runs reconnects on the looper given by LiveSocket.init. Message 0, posted by the error
 * listeners, calls connect, which moves on to the next server URL. Message 1 restarts from the
 * first URL while the static reconnectCount stays below the limit.
 */
package com.zalrerex.sdk.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ReconnectHandler extends Handler {
    //管理器对象
    private LiveSocket owner;

    ReconnectHandler(LiveSocket liveSocket, Looper looper) {
        super(looper);
        owner = liveSocket;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.connect();
                break;
            case 1:
                // reconnectCount is static, so every LiveSocket shares the count.
                if (LiveSocket.reconnectCount >= LiveSocket.getReconnectLimit()) {
                    return;
                }
                // 重连次数加1
                LiveSocket.reconnectCount++;
                // 重置服务器地址索引
                owner.urlIndex = -1;
                // 尝试重连
                owner.connect();
                break;
            default:
                break;
        }
    }
}
