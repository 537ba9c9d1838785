/*
 * Prefixes each message with its tag and a colon, then hands it to ZalreRexLogger at the matching
 * level.
 */
package com.zalrerex.utils;

import com.zalrerex.sdk.log.ZalreRexLogger;

/**
 * 带 tag 的日志, 交给 ZalreRexLogger 输出
 */
public final class LogUtil {
    public static final String TAG = "ZalreRex";

    public static void i(String tag, String msg) {
        // For example, i("Net", "ok") logs "Net: ok".
        ZalreRexLogger.i(tag + ": " + msg);
    }

    public static void d(String tag, String msg) {
        ZalreRexLogger.d(tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        ZalreRexLogger.e(tag + ": " + msg);
    }
}
