/*
 * Callbacks through which the SDK passes on its web page's commands: media and camera control,
 * layout and configuration, desktop sharing, messages and page loading. An implementer must cover
 * every abstract method. Only the two page-load hooks have defaults, and both feed into
 * onLoadingProgress.
 */
package com.zalrerex.sdk.event;

import android.webkit.WebView;

import com.zalrerex.sdk.module.StreamEntity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 网页指令回调
 */
public interface IMtEventListener {
    void audioStart(String streamId);

    void audioStart(String streamId, ArrayList<StreamEntity> streams);

    void audioStop();

    void call(String name, JSONObject data);

    void cameraHide();

    void cameraShow();

    void cameraStart();

    void cameraStop();

    void config(int videoWidth, int videoHeight, int cameraWidth, int cameraHeight, int cameraLeft, int cameraTop, String action, String xid, String uid, String rid, String pid, String cid, int heartbeatInterval);

    void dispatchMessage(String type, Object data);

    void dispatchMessage(JSONObject message);

    void goback();

    void mediaStop();

    void onFullScreen();

    void onRestorScreen();

    void onInit(JSONObject data);

    void onInitFail(String msg);

    void onLoadingProgress(int progress);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void pause();

    void play();

    void seekTo(int position);

    void startShareDesktop(String streamId);

    void stopShareDesktop();

    /**
     * 网页加载完成, 即进度 100
     */
    default void onPageFinished() {
        // Reports completion as progress 100, so an implementer that only tracks onLoadingProgress
        // also sees loading end.
        onLoadingProgress(100);
    }

    /**
     * 网页加载中
     */
    default void onPageStarted(WebView view, int progress) {
        // The view is not used; only the progress is passed on.
        onLoadingProgress(progress);
    }
}
