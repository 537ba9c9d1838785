/*
 * Downloads one URL into the cache file that PlaybackResourceCache maps from the URL and prefix,
 * and saves the response headers beside it through the same class. Nothing happens unless external
 * storage is mounted. A reply other than 200 or 206 removes any old copy and writes nothing. In
 * finally, whichever way run ends, the output stream, the input stream and the connection are
 * closed in that order.
 */
package com.zalrerex.sdk.offline.http;

import android.os.Environment;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.PlaybackResourceCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

final class FileDownloadTask implements Runnable {
    private String prefix;
    private String url;

    /**
     * The manager argument is not kept; only url and prefix are stored for run.
     */
    FileDownloadTask(DownLoadManager downLoadManager, String url, String prefix) {
        this.url = url;
        this.prefix = prefix;
    }

    @Override
    public final void run() {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File file = null;
        try {
            file = PlaybackResourceCache.getUrlCacheFile(url, prefix);
            String state = Environment.getExternalStorageState();
            // With no mounted external storage, run returns without opening a connection or
            // touching the cache file.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                URL fileUrl = new URL(url);
                httpURLConnection = (HttpURLConnection) fileUrl.openConnection();
                httpURLConnection.setRequestProperty("User-Agent", MtConfig.userAgent);
                httpURLConnection.setConnectTimeout(OfflineConfig.timeoutMillis);
                httpURLConnection.setReadTimeout(OfflineConfig.timeoutMillis);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                // Any earlier copy is removed once the connection is open, so a reply that is not
                // saved leaves no file rather than a stale one.
                if (file != null && file.exists()) {
                    file.delete();
                }
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK || httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    inputStream = httpURLConnection.getInputStream();
                    StringBuilder stringBuilder = new StringBuilder();
                    Map headerFields = httpURLConnection.getHeaderFields();
                    Iterator it = headerFields.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        // Each header becomes key:value followed by a comma, so two headers give a
                        // string like Content-Type:video/mp4,Content-Length:10, with a trailing
                        // comma.
                        stringBuilder.append(key + ":" + httpURLConnection.getHeaderField(key) + ",");
                    }
                    fileOutputStream = new FileOutputStream(file);
                    // The header string is stored after the output file is created and before any
                    // body bytes are copied.
                    PlaybackResourceCache.writeHeaderFile(file, stringBuilder.toString());
                    // The body is copied in 1024-byte chunks until read returns -1; a 2500-byte
                    // body takes writes of 1024, 1024 and 452.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, including a bad URL or a failed connect, is only logged here and
            // never reaches the caller.
            e.printStackTrace();
            // A read cut short deletes the part written, so it is not taken for the whole file.
            if (fileOutputStream != null) {
                file.delete();
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
