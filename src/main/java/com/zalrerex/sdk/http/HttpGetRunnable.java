/*
 * Runs one blocking HttpClient.requestText fetch of the stored URL on the thread that executes it;
 * the page text is discarded and exceptions are only printed.
 */
package com.zalrerex.sdk.http;

final class HttpGetRunnable implements Runnable {
    private String url;
    private HttpClient.ResponseCallback callback;

    HttpGetRunnable(String url, HttpClient.ResponseCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            HttpClient.requestText(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
