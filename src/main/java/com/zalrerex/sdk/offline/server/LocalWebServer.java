/*
 * Answers every HTTP request the embedded NanoHTTPD server receives. serve wraps the URI and
 * headers in a RequestInfo and passes it to ApiRequestHandler when the URL contains
 * OfflineConfig.mp4Extension, or to FileRequestHandler otherwise. It then turns the returned
 * ResponseInfo into a chunked response, and a null result becomes an empty 200 text/plain reply.
 */
package com.zalrerex.sdk.offline.server;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.handler.ApiRequestHandler;
import com.zalrerex.sdk.offline.handler.FileRequestHandler;
import com.zalrerex.sdk.offline.mode.RequestInfo;
import com.zalrerex.sdk.offline.mode.ResponseInfo;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 实现本地服务器类
 */
public class LocalWebServer extends NanoHTTPD {
    private Context context;
    private final String TAG = "LocalWebServer";

    public LocalWebServer(String host, int port, Context context) throws IOException {
        super(host, port);
        this.context = context;
    }

    /**
     * Parses the request body into a local map, which is then discarded, and returns null.
     */
    private NanoHTTPD.Response handlePost(NanoHTTPD.IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> params = new HashMap<>();
        session.parseBody(params);
        return null;
    }

    private NanoHTTPD.Response handleGet(NanoHTTPD.IHTTPSession session, Map<String, String> params) {
        return null;
    }

    /**
     * Accepts only GET and POST and returns an empty string for both; any other method throws
     * Resources.NotFoundException.
     */
    private String analyzing(NanoHTTPD.IHTTPSession session, String url, NanoHTTPD.Method method, Map<String, String> map) throws Resources.NotFoundException {
        String postResult = "";
        if (NanoHTTPD.Method.GET.equals(method)) {
        } else if (NanoHTTPD.Method.POST.equals(method)) {
        } else {
            throw new Resources.NotFoundException();
        }
        return postResult;
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String url = session.getUri();
        String queryString = session.getQueryParameterString();
        RequestInfo requestInfo = new RequestInfo();

        // Only a query string that carries access_token= is kept: /x.php?access_token=abc stays
        // whole, while /a.js?v=1 is cut to /a.js.
        if (!TextUtils.isEmpty(queryString) && queryString.contains("access_token=")) {
            url = url + "?" + queryString;
        }
        ZalreRexLogger.i(String.format("访问本地服务器的url:%s",url));

        requestInfo.setUrl(url);
        requestInfo.setHeaders(session.getHeaders());
        if (url.contains("open.0.com")) { //替换为真实接口域名
            url = url.replace("open.0.com", "open.service.example");
            // setUrl is called again because the RequestInfo was filled with the URL before the
            // host rewrite.
            requestInfo.setUrl(url);
        }

        // The handler choice uses the rewritten url, and a new handler is created for each
        // request.
        ResponseInfo responseInfo = (url.contains(OfflineConfig.mp4Extension)
                ? new ApiRequestHandler(context)//处理回放下载api接口
                : new FileRequestHandler(context))//处理本地file下载接口
                .handle(requestInfo);
        if (responseInfo != null) {
            NanoHTTPD.Response response = newChunkedResponse(responseInfo.getStatus(), responseInfo.getMimeType(), responseInfo.getStream());
            Map<String, String> headers = responseInfo.getHeaders();
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    response.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return response;
        } else {
            // A null handler result still gives status 200 with an empty body, not an error
            // status.
            return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "");
        }
    }

}
