package com.zalrerex.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 删除单行内容换行符号
     *
     * @param s 被处理内容
     * @return 处理后结果
     */
    public static String changeBackSlash(String s) {
        // Backslashes are doubled before newlines become spaces, so the result fits on one line.
        return s.replace("\\", "\\\\").replaceAll("\n", " ");
    }

    /**
     * 实体符号转换
     *
     * @param s 被处理内容
     * @return 处理后结果
     */
    public static String changeChar(String s) {
        // replaceAll takes regex patterns; these contain no special characters, so they match
        // literally. Each entity is replaced once, so "&amp;lt;" becomes "&lt;", not "<".
        s = s.replaceAll("&#38;", "&").replaceAll("&amp;", "&").replaceAll("&#38;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        return s;
    }


    /**
     * 获取URL中HOST,如：http://www.baidu.com/download/teamlink.apk,获取到的内容为：www.baidu.com
     *
     * @param url URL
     * @return host
     */
    public static String getHost(String url) {
        String host = null;
        // A null or empty url, or one without "://", yields null.
        if (!TextUtils.isEmpty(url) && url.indexOf("://") >= 0) {
            host = Uri.parse(url).getHost();
        }
        return host;
    }

    /**
     * 判断字符串是否是整数
     */
    public static boolean isInteger(String value) {
        Pattern p = Pattern.compile("^[+-]?[0-9]+$");
        Matcher m = p.matcher(value);
        // The anchors make find match the whole string; any length of digits passes, even past int
        // range.
        return m.find();
    }

    public static boolean isContain(ArrayList<String> list, String value) {
        boolean contains = false;
        for (int i = 0; i < list.size(); i++) {
            // Comparison is case-sensitive; a null element throws here.
            if (list.get(i).equals(value)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static void tip(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
