/*
 * Holds one rolling announcement as four plain strings. objectFromData creates a new Gson on each
 * call, and Gson fills the private fields from the JSON keys of the same names. A parse error from
 * Gson reaches the caller.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;

/**
 * 滚动公告
 */
public class RollEntity {
    private String content;
    private String link;
    private String time;
    private String duration;

    public static RollEntity objectFromData(String str) {
        return new Gson().fromJson(str, RollEntity.class);
    }

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    public String getLink() {
        return link;
    }

    public String getTime() {
        return time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
