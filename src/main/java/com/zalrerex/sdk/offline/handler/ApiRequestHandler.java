/*
 * Serves a locally cached video file for the offline server. OfflineFileUtils maps the request URL
 * to a file. Without a Range header the reply is 200 with the MP4 MIME type and the whole file.
 * With a Range header it is 206 with a Content-Range. A missing file, or any exception while
 * opening or parsing, gives null, which OfflineLoader passes on as "no local copy".
 */
package com.zalrerex.sdk.offline.handler;

import android.content.Context;

import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.offline.mode.RequestInfo;
import com.zalrerex.sdk.offline.mode.ResponseInfo;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 返回本地缓存的视频文件，支持Range请求
 */
public class ApiRequestHandler implements RequestHandler {
    private Context context;

    public ApiRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public ResponseInfo handle(RequestInfo requestInfo) {
        File file = OfflineFileUtils.getLocalFile(context, requestInfo.getUrl());
        if (file == null || !file.exists()) {
            return null;
        }
        long length = file.length();
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Ranges", "bytes");
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.setStatus(NanoHTTPD.Response.Status.OK);
        responseInfo.setMimeType(OfflineConfig.mp4MimeType);
        responseInfo.setHeaders(headers);
        try {
            FileInputStream stream = new FileInputStream(file);
            // The header is looked up by the lower-case key "range" only.
            String range = requestInfo.getHeaders() == null ? null : requestInfo.getHeaders().get("range");
            // "bytes=start-" or "bytes=start-end": the reply runs from the first asked byte to the
            // end of the file, and Content-Range says so.
            if (range != null && range.startsWith("bytes=")) {
                // Example: for "bytes=100-" on a 1000-byte file, from is 100, the first 100 bytes
                // are skipped, and Content-Range becomes "bytes 100-999/1000". A start value that
                // is not a number throws, and the handler returns null.
                long from = Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')).trim());
                stream.skip(from);
                responseInfo.setStatus(NanoHTTPD.Response.Status.PARTIAL_CONTENT);
                headers.put("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            }
            responseInfo.setStream(stream);
            return responseInfo;
        } catch (Exception e) {
            ZalreRexLogger.e(e.getMessage());
            return null;
        }
    }
}
