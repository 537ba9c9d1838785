/*
 * A mutable holder for the parts of a reply served through NanoHTTPD: status, MIME type, body
 * stream and extra headers. Nothing is validated or copied, every getter returns null until its
 * setter has run, and the stream is handed out exactly as it was set, with nothing here closing
 * it.
 */
package com.zalrerex.sdk.offline.mode;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.Map;

public final class HttpResponseData {
    private String mimeType;
    private NanoHTTPD.Response.Status status;
    private InputStream data;
    private Map<String, String> headers;

    public final String getMimeType() {
        return mimeType;
    }

    public final void setStatus(NanoHTTPD.Response.Status status) {
        this.status = status;
    }

    public final void setData(InputStream data) {
        this.data = data;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public final NanoHTTPD.Response.Status getStatus() {
        return status;
    }

    public final InputStream getData() {
        return data;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }
}
