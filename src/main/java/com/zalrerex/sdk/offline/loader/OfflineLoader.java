/*
 * Turns a WebView resource request into a local response. load copies the URL, which the header
 * info carries in its body, and the headers into a RequestInfo. The handler chosen by the subclass
 * then resolves it, and status, MIME type, headers and stream are copied into HttpResponseData.
 */
package com.zalrerex.sdk.offline.loader;

import com.zalrerex.sdk.offline.handler.RequestHandler;
import com.zalrerex.sdk.offline.mode.HeaderInfo;
import com.zalrerex.sdk.offline.mode.HttpResponseData;
import com.zalrerex.sdk.offline.mode.RequestInfo;
import com.zalrerex.sdk.offline.mode.ResponseInfo;

/**
 * WebView的离线加载：headerInfo的body是请求的url，交给本地服务器的处理类，没有本地文件时返回null
 */
public abstract class OfflineLoader {
    private RequestHandler handler;

    /**
     * The constructor is package-private, so only loaders in this package choose the handler.
     */
    OfflineLoader(RequestHandler handler) {
        this.handler = handler;
    }

    public HttpResponseData load(HeaderInfo headerInfo) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setUrl(headerInfo.getBody());
        requestInfo.setHeaders(headerInfo.getHeaders());
        ResponseInfo responseInfo = handler.handle(requestInfo);
        if (responseInfo == null) {
            return null;
        }
        HttpResponseData responseData = new HttpResponseData();
        responseData.setStatus(responseInfo.getStatus());
        responseData.setMimeType(responseInfo.getMimeType());
        responseData.setHeaders(responseInfo.getHeaders());
        responseData.setData(responseInfo.getStream());
        return responseData;
    }
}
