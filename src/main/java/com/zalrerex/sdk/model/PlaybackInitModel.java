/*
 * Fetches playback initialization data and playback command files through ApiService and reports
 * results to two listener interfaces. initPlayback sends a callback name together with the token
 * and seek position. When the reply is wrapped in that name, it strips the wrapper before parsing
 * the reply into a PlaybackInfoBean. getPlaybackCommands downloads a URL and parses it into a
 * PlaybackCommandBean. Error codes separate the cases: 10006 for transport failures or rejected
 * replies, 11000 for a parse exception during init, and 10007 for a parse exception while reading
 * commands.
 */
package com.zalrerex.sdk.model;

import android.text.TextUtils;

import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean;
import com.zalrerex.sdk.model.bean.PlaybackInfoBean;

import okhttp3.ResponseBody;

public class PlaybackInitModel {
    /**
     * Serves as the callback parameter of the init request and as the marker used to recognise and
     * strip a wrapped reply.
     */
    public static final String PLAYBACK_CALLBACK = "vodCallback";

    /**
     * 回放初始化接口
     *
     * @param token    访问令牌
     * @param listener
     */
    public void initPlayback(String token, OnInitPlaybackListener listener) {
        // Starts playback from seek position 0.
        initPlayback(token, 0, listener);
    }

    /**
     * 回放初始化接口
     *
     * @param token    访问令牌
     * @param seek     跳转位置
     * @param listener
     */
    public void initPlayback(String token, int seek, final OnInitPlaybackListener listener) {
        ApiService.requestPlaybackInit(PLAYBACK_CALLBACK, token, seek,
                new BaseObserver<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.error(10006, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // A null body, and below an empty body, return without calling the
                        // listener, so the caller then gets neither success nor error.
                        if (responseBody == null) {
                            return;
                        }
                        try {
                            String data = responseBody.string();
                            if (!TextUtils.isEmpty(data)) {
                                if (data.contains(PLAYBACK_CALLBACK)) {
                                    // Drops the name plus one character in front and two at the
                                    // end. For example, vodCallback({"code":0}); keeps the
                                    // substring from index 12 to length-2, giving {"code":0}.
                                    data = data.substring(PLAYBACK_CALLBACK.length() + 1, data.length() - 2);
                                }
                                PlaybackInfoBean info = PlaybackInfoBean.objectFromData(data);
                                // A null bean or any non-zero code is reported as 10006; success
                                // requires code 0.
                                if (info == null || info.code != 0) {
                                    if (listener != null) {
                                        listener.error(10006, "request performPlayError");
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.success(info);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.error(11000, "request performPlayError");
                            }
                        }
                    }
                });
    }


    public void getPlaybackCommands(String url, final OnGetPlaybackCommandsListener listener) {
        // An empty or null url fails at once with 10006 and no request is made.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.error(10006, "url值为空");
            }
            return;
        }

        ApiService.requestPlaybackCommands(url, new BaseObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                // The base class handling runs before the listener is told.
                super.onError(e);
                if (listener != null) {
                    listener.error(10006, e.getMessage());
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody == null) {
                    return;
                }
                try {
                    String data = responseBody.string();
                    if (!TextUtils.isEmpty(data)) {
                        // A parse exception here goes to the catch below as 10007, and an empty
                        // body produces no callback.
                        PlaybackCommandBean commandBean = PlaybackCommandBean.objectFromData(data);
                        if (listener != null) {
                            listener.success(commandBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.error(10007, e.getMessage());
                    }
                }
            }
        });
    }

    public interface OnInitPlaybackListener {
        /**
         * 初始化数据获取成功
         *
         * @param bean
         */
        void success(PlaybackInfoBean bean);

        /**
         * 初始化数据获取失败
         *
         * @param code
         * @param msg
         */
        void error(int code, String msg);
    }

    public interface OnGetPlaybackCommandsListener {
        void success(PlaybackCommandBean bean);

        void error(int errorCode, String msg);
    }
}
