/*
 * Completes protocol-relative image sources in chat HTML with https.
 */
package com.zalrerex.utils;

/**
 * 聊天内容转换
 */
public final class ContentConversionUtil {

    /**
     * 内容中省略协议的图片地址 (src="//...") 补上 https
     */
    public static String replaceImgUrlInContent(String content) {
        return content.replaceAll("(<img[^>]*?src=[\"'])//", "$1https://");
    }
}
