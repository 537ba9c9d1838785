package com.zalrerex.sdk.offline.mode;

import java.util.List;

/**
 * 描述：下载信息实体类
 */
public class DownloadInfoMode {
    /**
     * Carries one offline course's metadata together with its download progress.
     */
    public String cid;//课程ID
    public String id;//文件ID
    public String ctype;//课程类型ID
    public String title;//课程名称
    public int duration;//播放时长
    public String pid;//主播id
    public int finishNum;//已下载文件个数
    public int totalNum;//文件总数
    public List<String> mp4Urllist;//视频地址列表
    public List<String> urlList;//资源集合
    public List<String> simpleFileUrlList;
    public int pn;//页数
    public String thumbnailImageUrl;//封面下载地址
    public String uid;//账号id
    public String rid;//房间id
    public String infoId;//课程信息id
    public String token;//课程infoToken

    public long totalSize;//文件总大小
    public String xid;
    public String type;//课程类型
    public long finishSize;

    /**
     * Kept only for compatibility; finishSize holds the downloaded byte count.
     */
    @Deprecated
    public long currentLenth;
    public Runnable task;
    /**
     * Volatile because download threads and readers on other threads share the state without
     * locking.
     */
    public volatile int state;//下载状态
}
