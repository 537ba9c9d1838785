/*
 * Lets a caller pick a CDN line in two steps. getOperators fetches the list of CDN items and keeps
 * it in networkEntity. setOperator then asks the server to switch to the item at a given index of
 * that list, so it needs an earlier getOperators call that succeeded. Failures reach the listener
 * as 11000 for bad input or a rejected reply, and as 10006 for a failed request.
 */
package com.zalrerex.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.system.CDNItem;
import com.zalrerex.sdk.module.NetWorkEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CdnSwitchModel {

    /**
     * Set only by a successful getOperators reply and read by setOperator; null until then.
     */
    NetWorkEntity networkEntity;

    /**
     * 获取网络类型
     */
    public void getOperators(Context context, String token, String pullUrl, final OnGetOperatorsListener listener) {
        if (TextUtils.isEmpty(pullUrl) || TextUtils.isEmpty(token)) {
            if (listener != null) {
                listener.onGetOperationError(11000, "当前无法进行网络选择!");
            }
            return;
        }
        // Cleared before the request so that, while it is pending or after it fails, setOperator
        // reports a null entity instead of using an older list.
        networkEntity = null;
        ApiService.getCdnOperators(pullUrl, token, new
                BaseObserver<NetWorkEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            ZalreRexLogger.e("CODE_CONNECT_NET_ERROR", e);
                            listener.onGetOperationError(10006, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(NetWorkEntity entity) {
                        // Success needs a non-null entity with code 0; anything else becomes
                        // 11000.
                        if (entity != null && entity.code == 0) {
                            networkEntity = entity;
                            if (listener != null) {
                                listener.onGetOperationSuccess(networkEntity);
                            }
                        } else {
                            if (listener != null) {
                                listener.onGetOperationError(11000, "请求失败");
                            }
                        }
                    }
                });
    }

    public void setOperator(String token, String type, final int index, final OnSetOperatorListener listener) {
        if (networkEntity == null) {
            if (listener != null) {
                listener.onSetOperatorError(11000, "NetWorkEntity is null ");
            }
            return;
        }
        // Rejects indexes past the end: with three items, index 3 fails here and index 2 goes on.
        if (networkEntity != null && networkEntity.getCdnItems().size() <= index) {
            if (listener != null) {
                listener.onSetOperatorError(11000, "java.lang.IndexOutOfBoundException");
            }
            return;
        }
        // The switch request carries the caller's type and the chosen item's source name.
        ApiService.switchCdnOperator(type, networkEntity.getCdnItems().get(index).getSourceName(), token, new BaseObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onSetOperatorError(10006, e.getMessage());
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String body = responseBody.string();
                    JSONObject jsonObject = new JSONObject(body);
                    // optInt returns 0 for a missing code, so a reply without one is treated as
                    // success.
                    if (jsonObject.optInt("code") != 0) {
                        if (listener != null) {
                            listener.onSetOperatorError(11000, "request performPlayError");
                        }
                    } else {
                        // The data array is copied into a string list. A reply without data makes
                        // optJSONArray return null, whose length call throws and lands in the
                        // catch as 11000.
                        JSONArray array = jsonObject.optJSONArray("data");
                        List<String> src = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            src.add(array.optString(i));
                        }
                        if (listener != null) {
                            listener.onSetOperatorSuccess(networkEntity.getCdnItems().get(index), src);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onSetOperatorError(11000, e.getMessage());
                    }
                }
            }
        });
    }

    public interface OnGetOperatorsListener {
        void onGetOperationSuccess(NetWorkEntity networkEntity);

        void onGetOperationError(int errorCode, String reason);
    }

    public interface OnSetOperatorListener {
        void onSetOperatorSuccess(CDNItem srcData, List<String> sourceList);

        void onSetOperatorError(int errorCode, String reason);
    }
}
