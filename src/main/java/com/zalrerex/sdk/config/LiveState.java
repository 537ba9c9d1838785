package com.zalrerex.sdk.config;

/**
 * 直播状态
 */

public final class LiveState {
    /**
     * 是否开始直播
     */
    public static boolean started = false;
}
