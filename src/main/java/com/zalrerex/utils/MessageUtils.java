/*
 * Prepares playback chat messages by completing protocol-relative image sources.
 */
package com.zalrerex.utils;

/**
 * 回放聊天内容格式化
 */
public final class MessageUtils {

    public static String format(String msg) {
        return ContentConversionUtil.replaceImgUrlInContent(msg);
    }
}
