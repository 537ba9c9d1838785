/*
 * A mutable holder pairing a map of header names to values with a body string; both stay null
 * until their setters run.
 */
package com.zalrerex.sdk.offline.mode;

import java.util.Map;

public final class HeaderInfo {
    private Map<String, String> headers;
    private String body;

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public final String getBody() {
        return body;
    }
}
