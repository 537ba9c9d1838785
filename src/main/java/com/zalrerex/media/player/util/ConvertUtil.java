package com.zalrerex.media.player.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Whiteboard command values to Android values and back: command colours are RGB without alpha,
 * and command text is URL-encoded.
 */
public final class ConvertUtil {
    public static String decodeText(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static int toAndroidColor(int cmdColor) {
        return 0xFF000000 | cmdColor;
    }

    public static int toCmdColor(int argb) {
        return argb & 0xFFFFFF;
    }
}
