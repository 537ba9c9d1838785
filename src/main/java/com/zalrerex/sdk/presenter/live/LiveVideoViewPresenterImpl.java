/*
 * Plays live camera and desktop-share video from signalling JSON and forwards each change to a
 * VideoOperatorsDispatcher. Each start payload carries a single "stream" object or a "streams"
 * array. That payload is loaded into the shared MediaUrlConfig singleton, which hands back a
 * playable URL through a callback. Only then does playback start and the dispatcher get notified.
 * currentMode records the last mode, so videoModeChange receives the old and new mode on each
 * switch.
 */
package com.zalrerex.sdk.presenter.live;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrerex.sdk.event.VideoOperatorsDispatcher;
import com.zalrerex.sdk.http.MediaUrlConfig;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.StreamBean;
import com.zalrerex.sdk.module.VideoModeType;
import com.zalrerex.sdk.presenter.VideoDispatcher;
import com.zalrerex.sdk.presenter.VideoViewPresenterImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播视频处理类
 */
public class LiveVideoViewPresenterImpl extends VideoViewPresenterImpl implements VideoDispatcher {
    /**
     * May be null; each dispatch first checks for that, except in stopShareDesktopVideo.
     */
    VideoOperatorsDispatcher operatorsDispatcher;

    /**
     * -1 means no mode has been entered yet, so the first videoModeChange call receives -1 as the
     * previous mode.
     */
    private int currentMode = -1;

    public LiveVideoViewPresenterImpl(Context context, VideoOperatorsDispatcher dispatcher) {
        super(context);
        this.operatorsDispatcher = dispatcher;
    }

    @Override
    public void cameraVideoStart(String data) {
        try {
            ZalreRexLogger.i("执行并解析播放摄像头视频");
            JSONObject jsonObject = new JSONObject(data);
            JSONObject streamObject = jsonObject.optJSONObject("stream");
            JSONArray streamArray = jsonObject.optJSONArray("streams");

            // A payload with neither form returns before the mode changes, so camera mode is left
            // as it was.
            if (streamObject == null && streamArray == null) return;
            videoModeChange(currentMode, VideoModeType.CAMERA_MODE);
            currentMode = VideoModeType.CAMERA_MODE;
            List<StreamBean> streamList = null;
            StreamBean stream = null;
            // When both forms are present, the array wins and the single stream is ignored.
            if (streamArray != null) {
                streamList = new Gson().fromJson(streamArray.toString(), new TypeToken<List<StreamBean>>() {
                }.getType());
            } else {
                stream = StreamBean.objectFromData(streamObject.toString());
            }
            // MediaUrlConfig is a process-wide singleton, so it is reset first to keep streams
            // from an earlier command from mixing into this lookup.
            MediaUrlConfig.getInstance().reset();
            if (streamList != null) {
                MediaUrlConfig.getInstance().setStreamList(streamList);
            } else {
                MediaUrlConfig.getInstance().setStream(stream);
            }
            // The URL arrives asynchronously, and an empty one drops the start silently with no
            // dispatch.
            MediaUrlConfig.getInstance().getUrl(new MediaUrlConfig.GetUrlCallback() {
                @Override
                public void onGetUrl(String url) {
                    if (TextUtils.isEmpty(url)) return;
                    startVideo(url);
                    if (operatorsDispatcher == null) return;
                    ZalreRexLogger.d("VideoOperatorsDispatcher.cameraVideoStart()");
                    operatorsDispatcher.cameraVideoStart();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.i(null, e);
        }
    }

    @Override
    public void cameraVideoStop() {
        ZalreRexLogger.i("执行停止摄像头视频");
        stopVideo();
        if (operatorsDispatcher == null) return;
        operatorsDispatcher.cameraVideoStop();
    }

    @Override
    public void closeCamera() {
        ZalreRexLogger.i("关闭摄像头");
        hideVideoView();
        if (operatorsDispatcher == null) return;
        operatorsDispatcher.closeCamera();
    }

    @Override
    public void openCamera() {
        ZalreRexLogger.i("开启摄像头");
        showVideoView();
        if (operatorsDispatcher == null) return;
        operatorsDispatcher.openCamera();
    }

    @Override
    public void startShareDesktopVideo(final String data) {
        try {
            ZalreRexLogger.i("执行并解析播放桌面分享或插播视频");
            // Unlike the camera path, the mode switches before the payload is checked, so even an
            // empty payload moves to desktop mode.
            videoModeChange(currentMode, VideoModeType.DESKTOP_MODE);
            currentMode = VideoModeType.DESKTOP_MODE;
            JSONObject jsonObject = new JSONObject(data);
            JSONObject streamObject = jsonObject.optJSONObject("stream");
            String streamData = streamObject != null ? streamObject.toString() : null;
            JSONArray streamArray = jsonObject.optJSONArray("streams");

            if (streamData == null && streamArray == null) return;

            List<StreamBean> streamList = null;
            StreamBean stream = null;
            if (streamArray != null) {
                streamList = new Gson().fromJson(streamArray.toString(), new TypeToken<List<StreamBean>>() {
                }.getType());
            } else {
                stream = StreamBean.objectFromData(streamData);
            }
            MediaUrlConfig.getInstance().reset();
            if (streamList != null) {
                MediaUrlConfig.getInstance().setStreamList(streamList);
            } else {
                MediaUrlConfig.getInstance().setStream(stream);
            }
            MediaUrlConfig.getInstance().getUrl(new MediaUrlConfig.GetUrlCallback() {
                @Override
                public void onGetUrl(String url) {
                    if (TextUtils.isEmpty(url)) return;

                    startShareDesktop(url);
                    if (operatorsDispatcher == null) return;
                    operatorsDispatcher.startShareDesktop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        }
    }

    @Override
    public void stopShareDesktopVideo() {
        ZalreRexLogger.i("执行停止播放桌面分享或插播视频");
        // The dispatcher is told before the desktop stream is stopped.
        operatorsDispatcher.stopShareDesktop();
        stopShareDesktop();
    }
}
