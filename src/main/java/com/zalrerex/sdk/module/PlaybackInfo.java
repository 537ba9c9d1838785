/*
 * Lazily created singleton holding the current playback's videos, camera switches, duration, id,
 * title, views and album position. destroy clears only the static reference, so the next
 * getInstance builds a fresh empty object while callers still holding the old one keep its data.
 */
package com.zalrerex.sdk.module;

import java.util.List;

/**
 * 当前回放的信息
 */
public class PlaybackInfo {
    /**
     * Null until getInstance is first called, and again after destroy.
     */
    private static PlaybackInfo instance;
    private List<VideoInfo> videoInfoList;
    private List<CameraOperateInfo> cameraOperateInfoList;
    /**
     * Duration as a display string, kept beside the numeric seconds in durationLong; each is set
     * by its own setter.
     */
    private String duration;
    private long durationLong; //回放时长(秒)
    private String liveId;
    private String title;
    private int views;
    private boolean isAlbum;
    private int currentAlbumIndex;

    /**
     * Synchronized so two threads cannot each create a separate instance.
     */
    public static synchronized PlaybackInfo getInstance() {
        if (instance == null) {
            instance = new PlaybackInfo();
        }
        return instance;
    }

    /**
     * 丢弃当前回放的信息
     */
    public void destroy() {
        instance = null;
    }

    public List<CameraOperateInfo> getCameraOperateInfoList() {
        return cameraOperateInfoList;
    }

    public long getDurationLong() {
        return durationLong;
    }

    public List<VideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setCameraOperateInfoList(List<CameraOperateInfo> cameraOperateInfoList) {
        this.cameraOperateInfoList = cameraOperateInfoList;
    }

    public void setCurrentAlbumIndex(int currentAlbumIndex) {
        this.currentAlbumIndex = currentAlbumIndex;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationLong(long durationLong) {
        this.durationLong = durationLong;
    }

    public void setIsAlbum(boolean isAlbum) {
        this.isAlbum = isAlbum;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoInfoList(List<VideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public void setViews(int views) {
        this.views = views;
    }
}
