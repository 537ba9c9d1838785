/*
 * Downloads one URL straight into the task's cache file, with no resume, no header caching and no
 * storage check. The request carries a fixed User-Agent string, and only a 200 reply is written;
 * any other status leaves an existing file as it was. The body is copied in 1024-byte chunks and
 * then flushed.
 */
package com.zalrerex.sdk.offline.http;

import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载任务
 *
 */
final class UrlDownloadTask implements Runnable {
    private String url;
    private DownloadInfoMode downloadInfo;

    /**
     * The manager argument is not kept.
     */
    UrlDownloadTask(DownLoadManager downLoadManager, String url, DownloadInfoMode downloadInfo) {
        this.url = url;
        this.downloadInfo = downloadInfo;
    }


    @Override
    public void run() {
        InputStream in = null;
        FileOutputStream out = null;
        File file = null;
        try {
            file = OfflineFileUtils.buildEncodedCacheFile(url, downloadInfo.id);
            URL fileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();
            conn.setRequestProperty("User-Agent", "Zalrerex-android-sdk/3.0.9");
            conn.setConnectTimeout(OfflineConfig.timeoutMillis);
            conn.setReadTimeout(OfflineConfig.timeoutMillis);
            conn.setRequestMethod("GET");
            // getResponseCode opens the connection by itself, so no explicit connect() is needed.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                // FileOutputStream replaces whatever the file held before.
                out = new FileOutputStream(file);
                byte[] buff = new byte[1024];
                int length;
                while ((length = in.read(buff)) != -1) {
                    out.write(buff, 0, length);
                }
                out.flush();
            }
        } catch (MalformedURLException e) {
            // A malformed URL fails before any file is opened, so there is nothing to delete; this
            // catch must come before the IOException one because it is a subclass.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A read cut short deletes the part written, so it is not taken for the whole file.
            if (out != null) {
                file.delete();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
