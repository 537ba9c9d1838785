/*
 * Turns the raw response of an access-auth request into a callback. onNext reads the body once and
 * parses it as JSON, then reports data.access_token through onSuccess when code is 0, and onFail
 * with the code or a message otherwise. onError forwards the throwable's message. Every path
 * checks the callback for null, so with a null callback the result is consumed silently.
 */
package com.zalrerex.sdk.http;

import android.text.TextUtils;

import com.zalrerex.sdk.event.OnAccessAuthCallback;

import okhttp3.ResponseBody;

import org.json.JSONObject;

final class AccessAuthObserver extends BaseObserver<ResponseBody> {
    private OnAccessAuthCallback callback;

    AccessAuthObserver(OnAccessAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(Throwable e) {
        if (callback != null)
            callback.onFail("request onAccessAuthFail :" + e.getMessage());
    }

    @Override
    public final void onNext(ResponseBody body) {
        try {
            // 响应体只能读取一次
            String json = body != null ? body.string() : null;
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // optInt gives 0 when "code" is missing, so a JSON object without a code field
                // takes the success branch.
                int code = jsonObject.optInt("code");
                if (callback != null && code == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // When code is 0 but "data" is absent, neither onSuccess nor onFail is called.
                    if (data != null) {
                        String accessToken = data.optString("access_token");
                        callback.onSuccess(accessToken);
                    }
                } else {
                    if (callback != null)
                        callback.onFail("request onAccessAuthFail :" + code);
                }

            } else {
                if (callback != null)
                    callback.onFail("request onAccessAuthFail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFail(e.getMessage());
        }
    }
}
