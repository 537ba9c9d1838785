/*
 * Playback chapter with name, page, start time, thumbnail, title and a current-item flag; values
 * are set by callers rather than parsed here.
 */
package com.zalrerex.sdk.module;

/**
 * 回放章节
 */
public class ChapterEntity {
    private String course; //章节名称
    private String page;
    /**
     * Start seconds are kept as a string, so callers parse it before using it as a number.
     */
    private String time; //开始时间(秒)
    private String thumb;
    private String title;
    /**
     * Marks the chapter currently played; callers flip it through setIsCurrentItem.
     */
    private boolean isCurrentItem;

    public String getCourse() {
        return course;
    }

    public boolean getIsCurrentItem() {
        return isCurrentItem;
    }

    public String getPage() {
        return page;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTime() {
        return time;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    /**
     * Writes the same course field as setCourse, so both setters set the chapter name.
     */
    public void setCourseName(String courseName) {
        this.course = courseName;
    }

    public void setIsCurrentItem(boolean isCurrentItem) {
        this.isCurrentItem = isCurrentItem;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
