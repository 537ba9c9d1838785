/*
 * Room broadcast parsed from JSON by Gson, with __auto mapped to auto and t mapped to time.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 房间广播
 */
public class BroadcastEntity {
    /**
     * 1 为自动广播
     */
    @SerializedName("__auto")
    private int auto;
    private String message;
    @SerializedName("t")
    private String time;

    /**
     * Creates a new Gson per call; keys missing from the JSON leave fields at 0 or null.
     */
    public static BroadcastEntity objectFromData(String str) {
        return new Gson().fromJson(str, BroadcastEntity.class);
    }

    public int getAuto() {
        return auto;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
