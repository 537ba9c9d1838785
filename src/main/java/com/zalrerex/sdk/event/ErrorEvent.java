/*
 * Delivers error codes and messages to one listener on the main thread, whichever thread calls
 * sendError. The listener is read when the posted task runs, so a listener set in between still
 * gets the error.
 */
package com.zalrerex.sdk.event;

import android.os.Handler;
import android.os.Looper;

/**
 * 错误事件, 用于问题排查; 错误在主线程交给 OnErrorListener
 */
public class ErrorEvent {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OnErrorListener onErrorListener;

    public static void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public static void sendError(final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read once, so the null check and the call see the same listener even if it is
                // replaced meanwhile.
                OnErrorListener listener = onErrorListener;
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    /**
     * 丢弃未送出的错误, 监听不清除
     */
    public static void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnErrorListener {
        void onError(int code, String msg);
    }
}
