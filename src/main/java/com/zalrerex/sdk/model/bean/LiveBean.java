/*
 * Plain holder for one live session's identifiers, times, media flags, counters and score values.
 * It has no logic of its own.
 */
package com.zalrerex.sdk.model.bean;

public class LiveBean {
    public String id;
    public String bid;
    public String title;
    public String rid;
    public String pid;
    public String startTime;
    public String endTime;
    public String status;
    /**
     * duration is the only numeric field, and every other value is kept as a string; LiveInitModel
     * reads live.duration as a long in the same way.
     */
    public long duration;
    public String liveid;
    public String album_id;
    public String video;
    public String camera;
    public String desktop;
    public String usercamera;
    public String mic;
    public String playback;
    public String questions;
    public String lottery;
    public String votes;
    public String flower;
    public String chatTotal;
    public String uviews;
    public String uv;
    public String uv_peak;

    //评分相关
    public String scoreNum;
    public String contentScore;
    public String methodScore;
    public String effectScore;
}
