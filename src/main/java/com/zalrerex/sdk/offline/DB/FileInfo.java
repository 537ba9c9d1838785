/*
 * Holds one download record in public fields that the constructor sets. Counts, sizes, the token
 * and the response list are kept as strings, and State is the only int field.
 */
package com.zalrerex.sdk.offline.DB;

/**
 * 数据库downLoadInfo表中的一条下载记录
 */
public class FileInfo {
    public String FinishNum;
    public String ResponseList;
    public String Token;
    public int State;
    public String title;
    public String FinishSize;
    public String ThumbnailImageUrl;

    public FileInfo(String playbackId, String finishNum, String responseList, String token, int state, String title, String finishSize, String thumbnailImageUrl) {
        this.FinishNum = finishNum;
        this.ResponseList = responseList;
        this.Token = token;
        this.State = state;
        this.title = title;
        this.FinishSize = finishSize;
        this.ThumbnailImageUrl = thumbnailImageUrl;
    }
}
