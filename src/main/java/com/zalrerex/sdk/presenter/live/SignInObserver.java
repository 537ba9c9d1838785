/*
 * Bridges the HTTP sign-in response back to an Ack: a readable body is parsed and passed on as a
 * JSONObject, while errors, including read or parse failures in onNext, become
 * {"code":-1000,"msg":...}, which CallbackAckRunnable reports as failure.
 */
package com.zalrerex.sdk.presenter.live;

import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;

import io.socket.client.Ack;

import okhttp3.ResponseBody;

import org.json.JSONObject;

class SignInObserver extends BaseObserver<ResponseBody> {
    private Ack ack;
    SignInObserver(LiveManager liveManager, Ack ack) {
        this.ack = ack;
    }

    @Override
    public void onError(Throwable e) {
        ZalreRexLogger.i(null, e);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1000);
            // When the exception has no message, org.json stores no msg key for the null value, so
            // the callback later receives the default "emit failed".
            jsonObject.put("msg", e.getMessage());
            if (ack != null) {
                ack.call(jsonObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ZalreRexLogger.e(ex.getMessage());
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        try {
            // If the body cannot be read or parsed, the ack gets the failure as onError gives it.
            String json = responseBody.string();
            JSONObject jsonObject = new JSONObject(json);
            if (ack != null) {
                ack.call(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
            onError(e);
        }
    }


}
