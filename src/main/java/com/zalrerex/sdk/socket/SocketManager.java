/*
 * Process-wide entry point that forwards each call to a single LiveSocket created with the
 * instance. getInstance builds the instance lazily under a lock. release clears the socket's
 * application listeners, disconnects it and drops both the LiveSocket and the instance. The next
 * getInstance call then builds a fresh one, which needs init before connect.
 */
package com.zalrerex.sdk.socket;

import android.os.Handler;

import io.socket.emitter.Emitter;

import java.util.List;
import java.util.Map;

public class SocketManager {
    private static SocketManager instance;
    private static Object instanceLock = new Object();
    private LiveSocket liveSocket;

    private SocketManager() {
        new Handler();
        liveSocket = new LiveSocket();
    }


    public static SocketManager getInstance() {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }

        return instance;
    }


    /**
     * 连接socket
     */
    public void connect() {
        liveSocket.connect();
    }

    /**
     * socket是否已经连接
     *
     * @return 是否已连接
     */
    public boolean connected() {
        // liveSocket is null only after release.
        if (liveSocket == null) {
            return false;
        }
        return liveSocket.connected();
    }

    /**
     * socket断开连接
     */
    public void disConnect() {
        if (liveSocket != null) {
            liveSocket.disConnect();
        }
    }

    /**
     * 发送事件消息
     *
     * @param event 事件
     * @param args  消息参数
     * @throws Throwable socket未初始化
     */
    public void emit(String event, Object... args) throws Throwable {
        liveSocket.emit(event, args);
    }

    /**
     * 初始化socket
     *
     * @param accessToken token
     * @param query       查询参数
     * @param urls        服务器地址列表
     */
    public void init(String accessToken, Map<String, String> query, List<String> urls) {
        liveSocket.init(accessToken, query, urls);
    }

    /**
     * 移除所有socket监听事件
     */
    public void off() {
        if (liveSocket != null) {
            liveSocket.off();
        }
    }

    /**
     * 移除事件
     *
     * @param event 事件名
     */
    public void off(String event) {
        if (liveSocket != null) {
            liveSocket.off(event);
        }
    }

    /**
     * 移除监听
     *
     * @param event    事件
     * @param listener 要移除的监听回调
     */
    public void off(String event, Emitter.Listener listener) {
        if (liveSocket != null) {
            liveSocket.off(event, listener);
        }
    }

    /**
     * 监听事件
     *
     * @param event    事件
     * @param callback 监听回调
     */
    public void on(String event, Emitter.Listener callback) {
        if (liveSocket != null) {
            liveSocket.on(event, callback);
        }
    }

    public void release() {
        if (liveSocket != null) {
            // LiveSocket.release does not clear application listeners, so off clears them first.
            liveSocket.off();
            liveSocket.release();
            liveSocket = null;
        }
        // Clearing instance lets the next getInstance call create a new manager with a new
        // LiveSocket.
        instance = null;
    }
}
