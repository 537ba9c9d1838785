/*
 * Holds one intercepted request's URL and header map, which LocalWebServer.serve fills and passes
 * to a request handler. The setters keep the given references as they are.
 */
package com.zalrerex.sdk.offline.mode;

import java.util.Map;

/**
 * 拦截request
 */
public final class RequestInfo {
    private String url;
    private Map<String, String> headers;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getUrl () {
        return url;
    }

}
