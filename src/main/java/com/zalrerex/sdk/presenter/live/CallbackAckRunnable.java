/*
 * Turns ack arguments into a Callback result: a lone JSONObject whose code is -1000 or -1001
 * becomes failed with its msg, defaulting to "emit failed", and anything else becomes success with
 * the first argument.
 */
package com.zalrerex.sdk.presenter.live;

import org.json.JSONObject;

class CallbackAckRunnable implements Runnable {
    private CallbackAck owner;
    private Object[] args;
    CallbackAckRunnable(CallbackAck callbackAck, Object[] args) {
        this.owner = callbackAck;
        this.args = args;
    }
    @Override
    public void run() {
        JSONObject jsonObject;
        if (args.length == 1 && args[0] instanceof JSONObject) {
            jsonObject = (JSONObject) args[0];
            int code = jsonObject.optInt("code");
            if (code == -1000 || code == -1001) {
                String msg = jsonObject.optString("msg", "emit failed");
                owner.callback.failed(msg);
                return;
            }
        }
        owner.callback.success(args[0]);
    }
}
