/*
 * Sends a single GET to a URL and ignores the reply: it opens a connection with the SDK user agent
 * and a connect timeout, reads only the status code, and always disconnects afterwards.
 */
package com.zalrerex.sdk.http;

import com.zalrerex.sdk.config.MtConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class UrlPingRunnable implements Runnable {
    private String url;

    UrlPingRunnable(QualityStatistical qualityStatistical, String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        HttpURLConnection httpConnection = null;
        try {
            URL urlTest = new URL(url);
            httpConnection = (HttpURLConnection) urlTest.openConnection();
            httpConnection.setRequestProperty("User-Agent", MtConfig.userAgent);
            // 5 * 1000 ms is 5 seconds, and it bounds only the connect phase.
            httpConnection.setConnectTimeout(5 * 1000);
            httpConnection.setRequestMethod("GET");
            // Asking for the status sends the GET; the body is not read and no read timeout is set.
            // Failures are only printed.
            httpConnection.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after either caught failure, releasing the connection.
            if (httpConnection != null)
                httpConnection.disconnect();
        }
    }
}
