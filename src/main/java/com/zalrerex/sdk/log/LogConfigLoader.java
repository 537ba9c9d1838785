/*
 * Fetches the logging configuration from the SDK config API and delivers it as a LogConfig through
 * the Callback. loadLogConfig sends access_token, the sdk.config command and a timestamp in
 * seconds through ApiService.request. onNext parses the reply with org.json and Gson; network
 * errors and parse errors go to callback.failed.
 */
package com.zalrerex.sdk.log;

import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;

import android.text.TextUtils;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志配置 加载
 *
 */
public class LogConfigLoader {
    final String url = "https://api.example/sdk.php";

    public void loadLogConfig(String accessToken, final Callback<LogConfig> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("cmd", "sdk.config");
        params.put("params", "{}");
        params.put("format", "json");
        params.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        //请求网络
        ApiService.request(url, params, new BaseObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    // The failure text is the throwable's message, which may be null.
                    callback.failed(e.getMessage());
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    //解析请求返回的数据
                    String content = responseBody.string();
                    // An empty body, or a code other than 0 (a missing code reads as -1), returns
                    // without calling the callback at all.
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }

                    JSONObject obj = new JSONObject(content);
                    int code = obj.optInt("code", -1);
                    if(code != 0) {
                        return;
                    }
                    //获取日志的数据 然后解析它
                    JSONObject loggerJson = obj.optJSONObject("logger");
                    Gson gson = new Gson();
                    // Any exception here, including one from a missing logger object that leaves
                    // loggerJson null, is caught below and reported through callback.failed.
                    LogConfig logConfig = gson.fromJson(loggerJson.toString(), LogConfig.class);

                    // A top-level user object, when present, replaces whatever user the logger
                    // JSON carried.
                    JSONObject userJson = obj.optJSONObject("user");
                    if (userJson != null) {
                        logConfig.user = gson.fromJson(userJson.toString(), LogConfig.User.class);
                    }

                    if (callback != null) {
                        callback.success(logConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.failed(e.getMessage());
                    }
                }
            }
        });
    }
}
