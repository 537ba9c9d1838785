/*
 * Serves a cached page, script, image or API reply for a URL. The file name comes from the URL's
 * last path segment, and the MIME type comes from that name. Header pairs are parsed from the text
 * that readFileText returns for the file, and permissive CORS headers are added. The file is then
 * streamed with status 200. The result is null when the file is missing, no MIME type is found, or
 * opening the file fails.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回本地缓存的文件(接口数据、js、html、图片等)，带上缓存的头信息
 */
public class FileRequestHandler implements RequestHandler {
    /**
     * Headers describing the original transfer; the local reply is sent chunked with its own type.
     */
    private static final List<String> transferHeaders = Arrays.asList("content-length", "transfer-encoding", "content-encoding", "content-type", "connection");
    private Context context;

    public FileRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public ResponseInfo handle(RequestInfo requestInfo) {
        String url = requestInfo.getUrl();
        File file = OfflineFileUtils.getLocalFile(context, url);
        if (file == null || !file.exists()) {
            return null;
        }
        // Example: ".../api/playback.json?t=1" gives "playback.json", after cutting at the last
        // slash and at the first question mark.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf('?'));
        }
        String mimeType = OfflineFileUtils.getMimeTypeFromUrl(name);
        // API replies whose names contain these words are served as JSON whatever their extension
        // is; the playback page itself stays HTML.
        if (!name.endsWith(OfflineConfig.htmlExtension) && (name.contains("playback") || name.contains("questions") || name.contains("heartbeat"))) {
            mimeType = OfflineConfig.jsonMimeType;
        }
        if (mimeType == null) {
            ZalreRexLogger.e("mime is null.file name is :" + name);
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        // The sidecar holds "key:value," pairs; a comma followed by a new "key:" starts the next one.
        String headerText = OfflineFileUtils.readFileText(file);
        // The split below cuts only at commas followed by a key. Without this step, a trailing
        // comma would stay at the end of the last value.
        if (headerText.endsWith(",")) {
            headerText = headerText.substring(0, headerText.length() - 1);
        }
        // Example: "Cache-Control:max-age=60, public,ETag:abc" splits into
        // "Cache-Control:max-age=60, public" and "ETag:abc". The comma after 60 is followed by a
        // space, not a key, so it does not split.
        for (String pair : headerText.split(",(?=[\\w-]+:)")) {
            int idx = pair.indexOf(':');
            // A pair with no colon, or one that starts with a colon, gets the key "null" and is
            // skipped. The other keys are checked against transferHeaders without regard to case.
            String key = idx > 0 ? pair.substring(0, idx) : "null";
            if (!key.equals("null") && !transferHeaders.contains(key.toLowerCase())) {
                headers.put(key, pair.substring(idx + 1));
            }
        }
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Credentials", "true");
        headers.put("Access-Control-Allow-Methods", "*");
        try {
            ResponseInfo responseInfo = new ResponseInfo();
            responseInfo.setStatus(NanoHTTPD.Response.Status.OK);
            responseInfo.setMimeType(mimeType);
            responseInfo.setHeaders(headers);
            responseInfo.setStream(new FileInputStream(file));
            return responseInfo;
        } catch (Exception e) {
            ZalreRexLogger.e(e.getMessage());
            return null;
        }
    }
}
