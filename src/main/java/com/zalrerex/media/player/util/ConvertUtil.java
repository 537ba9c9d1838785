package com.zalrerex.media.player.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Whiteboard command values to Android values and back: command colours are RGB without alpha,
 * and command text is URL-encoded.
 */
public final class ConvertUtil {
    public static String decodeText(String text) {
        try {
            // + becomes a space. A malformed % sequence throws IllegalArgumentException, which is
            // not caught here.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this fallback is not reached.
            return text;
        }
    }

    /**
     * Spaces become %20, not +, so a page's decodeURIComponent reads the text as decodeText does.
     */
    public static String encodeText(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static int toAndroidColor(int cmdColor) {
        // Example: 0x336699 becomes 0xFF336699. Bits above 24 in cmdColor would end up in the
        // alpha.
        return 0xFF000000 | cmdColor;
    }

    public static int toCmdColor(int argb) {
        // Drops the alpha: 0x80336699 becomes 0x336699.
        return argb & 0xFFFFFF;
    }
}
