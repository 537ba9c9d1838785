/*
 * Pseudo-live timing that Gson reads from JSON into public int fields. A missing key leaves the
 * field at zero.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;

/**
 * 伪直播数据, 时间单位为秒
 */
public class VodLiveBean {
    public int isVodLive; //1 为伪直播
    public int timeToStart;
    public int timeToStop;
    public int seekTime;

    public static VodLiveBean objectFromData(String str) {
        return new Gson().fromJson(str, VodLiveBean.class);
    }
}
