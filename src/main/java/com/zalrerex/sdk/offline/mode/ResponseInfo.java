/*
 * Carries a handler's answer back to LocalWebServer.serve: status, MIME type, body stream and
 * extra headers. serve turns it into a chunked NanoHTTPD response with the stream as the body and
 * adds every header entry. A null or empty header map adds nothing.
 */
package com.zalrerex.sdk.offline.mode;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.Map;

/**
 * 返回response
 */
public final class ResponseInfo {
    private Map<String, String> headers;
    private InputStream stream;
    private NanoHTTPD.Response.Status status;
    private String mimeType;

    public String getMimeType() {
        return mimeType;
    }

    public void setStatus(NanoHTTPD.Response.Status status) {
        this.status = status;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public NanoHTTPD.Response.Status getStatus() {
        return status;
    }

    public InputStream getStream() {
        return stream;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }


}
