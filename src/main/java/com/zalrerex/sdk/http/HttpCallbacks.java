/*
 * Wraps the line-list and line-switch requests in plain callbacks, so callers need no RxJava
 * types. Both go through ApiService and therefore report on the main thread, and a transport error
 * ends in the callback's onError.
 */
package com.zalrerex.sdk.http;

import com.zalrerex.sdk.module.NetWorkEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线路列表与线路切换请求, 以回调返回结果
 */
public final class HttpCallbacks {

    /**
     * 获取线路列表; 请求成功但 code 不为 0 时回调 null
     */
    public static void requestNetItems(String token, String pullUrl, final NetWorkCallback callback) {
        ApiService.getCdnOperators(pullUrl, token, new BaseObserver<NetWorkEntity>() {
            @Override
            public void onNext(NetWorkEntity entity) {
                // A nonzero code still counts as success but delivers null, so onSuccess must
                // handle a null entity.
                callback.onSuccess(entity.code == 0 ? entity : null);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError();
            }
        });
    }

    /**
     * 切换线路, 返回该线路的 ip 列表
     */
    public static void requestSwitchNet(String token, String type, String sourceName, final IpListCallback callback) {
        ApiService.switchCdnOperator(type, sourceName, token, new BaseObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    // A missing code reads as 0 through optInt, so only an explicit nonzero code
                    // is treated as failure.
                    if (jsonObject.optInt("code") != 0) {
                        callback.onError();
                        return;
                    }
                    // Without a data array, array is null and the resulting exception lands in the
                    // catch as onError; an empty array gives an empty list.
                    JSONArray array = jsonObject.optJSONArray("data");
                    List<String> ips = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        ips.add(array.optString(i));
                    }
                    callback.onSuccess(ips);
                } catch (Exception e) {
                    // Unreadable bodies and JSON errors are reported through onError rather than
                    // thrown.
                    callback.onError();
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onError();
            }
        });
    }

    public interface NetWorkCallback {
        void onSuccess(NetWorkEntity entity);

        void onError();
    }

    public interface IpListCallback {
        void onSuccess(List<String> ips);

        void onError();
    }
}
