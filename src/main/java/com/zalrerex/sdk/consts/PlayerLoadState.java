package com.zalrerex.sdk.consts;

/**
 * 播放器加载状态常量类
 */
public class PlayerLoadState {
    /**
     * 播放缓冲开始
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /**
     * 播放缓冲完成
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
}
