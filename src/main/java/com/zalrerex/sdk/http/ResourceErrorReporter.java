/*
 * Reports a failed resource load to the stats endpoint. It classifies the error text as
 * TimeoutException or 404 and derives a resource type from the URL suffix. The GET is sent through
 * UrlRequestUtil, so the URL is tried on each host of the given groups in turn.
 */
package com.zalrerex.sdk.http;

import android.text.TextUtils;

import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.log.ZalreRexLogger;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/**
 * <p>
 *     资源加载异常上报
 * </p>
 */

public final class ResourceErrorReporter {

    private static String reportUrl = "https://log.media-sdk.example/stats/res.html";

    public static void reportResourceError(String resourceUrl, String error, String cid, String type, String pid, String roomId, String xid, List<List<String>> hostGroups) {
        String resourceType;
        String performError;


        // Any error text without "TimeoutException", including null or empty, is reported as 404.
        if (!TextUtils.isEmpty(error) && error.contains("TimeoutException")) {
            performError = "TimeoutException";
        } else {
            performError = "404";
        }

        if (resourceUrl == null) {
            resourceUrl = "";
        }
        // The type is the text after the last dot, so "a/b/video.mp4" gives "mp4". With no dot,
        // lastIndexOf returns -1 and the whole URL is used.
        resourceType = resourceUrl == "" ? "" : resourceUrl.substring(resourceUrl.lastIndexOf(".") + 1);

        String url = reportUrl + "?cid=" + cid
                + "&type=" + type
                + "&pid=" + pid
                + "&roomid=" + roomId
                + "&xid=" + xid
                + "&url=" + URLEncoder.encode(resourceUrl)
                + "&restype=" + resourceType
                + "&performPlayError=" + performError
                + "&host=" + (TextUtils.isEmpty("") ? NetworkChecker.getHost(resourceUrl) : "")
                + "&t=" + new Date().getTime();
        ZalreRexLogger.d("发送资源加载错误,url:" + url);
        UrlRequestUtil.doRequest(url, hostGroups, null);
    }
}
