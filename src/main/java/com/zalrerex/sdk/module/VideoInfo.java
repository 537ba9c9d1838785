/*
 * Plain holder for one video stream's timing, type and source addresses, filled through setters
 * and read through getters with no logic of its own. The index field records a position in the url
 * list, but nothing here keeps it within that list's size, so a caller that reads getCurrentIndex
 * and then indexes getUrlList must check the bound itself.
 */
package com.zalrerex.sdk.module;

import java.util.List;

/**
 * 视频流信息
 */

public class VideoInfo {
    /**
     * getStartTime/setStartTime and getEndTime/setEndTime read and write st and et, so the
     * accessor names differ from the field names.
     */
    private int st;
    private int et;
    private String type;
    private int duration;
    private int index = 0; //当前正在播放的视频队列角标
    private String url;
    private List<String> urlList;

    public int getCurrentIndex() {
        return index;
    }

    public int getDuration() {
        return duration;
    }

    public int getEndTime() {
        return et;
    }

    public int getStartTime() {
        return st;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setCurrentIndex(int currentIndex) {
        this.index = currentIndex;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndTime(int endTime) {
        this.et = endTime;
    }

    public void setStartTime(int startTime) {
        this.st = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
