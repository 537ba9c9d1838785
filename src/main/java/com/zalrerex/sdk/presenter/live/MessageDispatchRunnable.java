package com.zalrerex.sdk.presenter.live;

import org.json.JSONObject;

/**
 * Runs on the TaskExecutor and hands one socket message to the adapter's listener.
 */
class MessageDispatchRunnable implements Runnable {
    private MessageListenerAdapter adapter;
    private JSONObject json;

    MessageDispatchRunnable(MessageListenerAdapter adapter, JSONObject json) {
        this.adapter = adapter;
        this.json = json;
    }

    @Override
    public void run() {
        // adapter.listener is read when the task runs, not when it is queued, so a listener
        // replaced in between still gets the message.
        adapter.listener.receiveBroadcast(json);
    }
}
