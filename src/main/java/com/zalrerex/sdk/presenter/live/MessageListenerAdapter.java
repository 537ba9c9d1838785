/*
 * Socket listener adapting to HtMessageListener: each non-null argument is cast to JSONObject and
 * queued on TaskExecutor as a MessageDispatchRunnable. Empty calls or a missing listener are
 * ignored, and a non-JSONObject argument throws ClassCastException.
 */
package com.zalrerex.sdk.presenter.live;

import com.zalrerex.sdk.event.HtMessageListener;
import com.zalrerex.utils.TaskExecutor;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

class MessageListenerAdapter implements Emitter.Listener {
    final HtMessageListener listener;
    MessageListenerAdapter(LiveManager liveManager, HtMessageListener listener) {
        this.listener = listener;
    }
    @Override
    public void call(Object... args) {
        //分发消息
        if (args == null || args.length == 0) {
            return;
        }
        if (listener == null) {
            return;
        }

        for (int i = 0; i < args.length; i++) {
            final JSONObject jsonObject = (JSONObject) args[i];

            if (jsonObject == null) {
                continue;
            }

            TaskExecutor.execute(new MessageDispatchRunnable(this, jsonObject));
        }
    }
}
