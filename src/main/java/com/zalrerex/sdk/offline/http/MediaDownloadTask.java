/*
 * Downloads one URL into the cache file that PlaybackResourceCache maps from the URL and the id of
 * the given DownloadInfoMode. Only an HTTP 200 reply is saved: it is copied in 1024-byte chunks
 * and flushed. Other statuses leave the file as it was. Errors are logged and not rethrown, and
 * both streams are closed in finally.
 */
package com.zalrerex.sdk.offline.http;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.PlaybackResourceCache;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class MediaDownloadTask implements Runnable {
    private DownloadInfoMode mode;
    private String url;

    /**
     * The manager argument is not kept; the mode is held only for its id.
     */
    MediaDownloadTask(DownLoadManager downLoadManager, String url, DownloadInfoMode mode) {
        this.url = url;
        this.mode = mode;
    }

    @Override
    public final void run() {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            file = PlaybackResourceCache.getUrlCacheFile(url, mode.id);
            URL fileUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) fileUrl.openConnection();
            httpURLConnection.setRequestProperty("User-Agent", MtConfig.userAgent);
            httpURLConnection.setConnectTimeout(OfflineConfig.timeoutMillis);
            httpURLConnection.setReadTimeout(OfflineConfig.timeoutMillis);
            httpURLConnection.setRequestMethod("GET");
            // getResponseCode opens the connection itself, so no separate connect call is made. A
            // 206 partial reply is not saved here.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
                // Opening the stream truncates any earlier copy of the file, so a finished
                // download replaces it.
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            }
        } catch (MalformedURLException e) {
            // A malformed URL fails before the output file is opened, so there is nothing to
            // delete.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A read cut short deletes the part written, so it is not taken for the whole file.
            if (fos != null) {
                file.delete();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
