package com.zalrerex.sdk.consts;

/**
 * 监听回调名称常量类
 */
public final class ListenerNames {

    /**
     * 播放缓冲状态监听回调方法名称
     */
    public static String playerLoadStateListenerName = "playerLoadStateChangeListener";

}
