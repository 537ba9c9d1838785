package com.zalrerex.sdk.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 全局数据
 */
public final class HtGlobal {
    /**
     * 已收到的投票id和广播id, socket 与 http 线程都会写入
     */
    public static final Set<String> voteIdAndBroadcastIdSet = Collections.synchronizedSet(new HashSet<String>());
}
