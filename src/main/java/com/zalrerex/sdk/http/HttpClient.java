package com.zalrerex.sdk.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * http client
 */
public final class HttpClient {
    /**
     * At most five fetches run at once; further tasks wait in the pool's unbounded queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    private static String userAgent = null;

    /**
     * Set request header with User-Agent
     * @param userAgent user agent
     */
    public static void setUserAgent(String userAgent) {
        // This is a static setting shared by every request, and an empty value means no User-Agent
        // header is sent.
        HttpClient.userAgent = userAgent;
    }

    /**
     * Fetch webpage asynchronous
     * @param url      URL for the webpage
     * @param callback the callback, not passed on to the request
     */
    public static void fetchAsync(String url, ResponseCallback callback) {
        // The callback is dropped, so results from fetchAsync are never delivered and the page
        // body is discarded.
        HttpGetRunnable getRunnable = new HttpGetRunnable(url, null);
        executor.execute(getRunnable);
    }

    /**
     * Request text webpage
     * @param url URL for the webpage
     * @return the content of the page, or null when fetching fails
     */
    public static String requestText(String url) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream output = null;
        try {
            URL oURL = new URL(url);
            conn = (HttpURLConnection) oURL.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            // Any code other than 200 returns null, just like an exception does, so callers cannot
            // tell a failure status from a network error.
            if (conn.getResponseCode() != 200) {
                // response not OK
                return null;
            }
            inputStream = conn.getInputStream();
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            // toString() decodes the bytes with the platform default charset, whatever the charset
            // the server declares.
            return output.toString();
        } catch (Exception e) {
            // failed to fetch
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The callback for fetching webpages
     */
    public interface ResponseCallback {
    }
}
