/*
 * Notice with content, link and time parsed by Gson; onExplainNotice turns the JSONObject back
 * into a string before parsing.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 公告
 */
public class NoticeEntity {
    private String content;
    private String link;
    private String time;

    /**
     * Creates a new Gson per call; keys missing from the JSON leave fields null.
     */
    public static NoticeEntity objectFromData(String str) {
        return new Gson().fromJson(str, NoticeEntity.class);
    }

    /**
     * 解析 announce:notice 的参数
     */
    public static NoticeEntity onExplainNotice(JSONObject json) {
        return objectFromData(json.toString());
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getTime() {
        return time;
    }
}
