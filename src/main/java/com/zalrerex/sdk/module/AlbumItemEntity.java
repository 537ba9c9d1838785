/*
 * Plain holder for one album entry with id, title, duration, thumbnail source and its own access
 * token; it has no logic beyond getters and setters.
 */
package com.zalrerex.sdk.module;

/**
 * 回放专辑中的一项
 */
public class AlbumItemEntity {
    private String id;
    private String title;
    private int duration;
    private String thumbSrc;
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getThumbSrc() {
        return thumbSrc;
    }

    public String getTitle() {
        return title;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setThumbSrc(String thumbSrc) {
        this.thumbSrc = thumbSrc;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
