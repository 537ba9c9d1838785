/*
 * Mutable record of one playback camera open or close event, by type code and time.
 */
package com.zalrerex.sdk.module;

/**
 * 回放摄像头开关记录: type 101 打开, 102 关闭; time 为毫秒
 */
public class CameraOperateInfo {
    private String type;
    /**
     * An int of milliseconds covers up to about 24 days.
     */
    private int time;

    public int getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
