/*
 * Turns the outcome of an HTTP question request into a JSONObject passed to a socket-style Ack, so
 * callers of emit get the same callback shape whichever path was taken.
 */
package com.zalrerex.sdk.socket;

import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.client.Ack;

import okhttp3.ResponseBody;

import org.json.JSONObject;

class ApiCallback extends BaseObserver<ResponseBody> {

    private Ack callback;

    ApiCallback(LiveSocket liveSocket, Ack callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Errors reach the Ack as {"code": -1000, "msg": message}, where the message comes
            // from the Throwable and may be null.
            jsonObject.put("code", -1000);
            jsonObject.put("msg", e.getMessage());
            if (this.callback != null) {
                this.callback.call(jsonObject);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ZalreRexLogger.e(e1.getMessage());
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        try {
            // The whole body is read as a string and parsed. A body that is not a JSON object
            // throws, the exception is logged, and the Ack is not called.
            String responseStr = responseBody.string();
            JSONObject jsonObject = new JSONObject(responseStr);
            if (callback != null) {
                callback.call(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        }
    }
}
