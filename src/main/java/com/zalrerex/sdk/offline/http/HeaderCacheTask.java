/*
 * Fetches one URL into its cache file under the type folder and stores the response headers along
 * with the body. It runs only while external storage is mounted. After connecting, any cached copy
 * is deleted before the status is checked, so a reply other than 200 or 206 leaves no file at all.
 * On success, the headers are flattened into key:value, pairs for writeHeaderInfo and the body is
 * copied in 1024-byte chunks.
 */
package com.zalrerex.sdk.offline.http;

import android.os.Environment;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存头信息
 *
 */
final class HeaderCacheTask implements Runnable {
    private String url;
    private String type;

    /**
     * The manager argument is not kept; type names the cache folder the file path is built
     * under.
     */
    HeaderCacheTask(DownLoadManager downLoadManager, String url, String type) {
        this.url = url;
        this.type = type;
    }

    @Override
    public void run() {
        FileOutputStream out = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        File file = null;
        try {
            // The path is built even when storage is not mounted, but it is used only inside the
            // mounted branch.
            file = OfflineFileUtils.buildEncodedCacheFile(url, type);
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                URL fileUrl = new URL(url);
                conn = (HttpURLConnection) fileUrl.openConnection();
                conn.setRequestProperty("User-Agent", MtConfig.userAgent);
                conn.setConnectTimeout(OfflineConfig.timeoutMillis);
                conn.setReadTimeout(OfflineConfig.timeoutMillis);
                conn.setRequestMethod("GET");
                conn.connect();

                // The delete happens only after connect() returns, so a failed connection keeps
                // the old copy in place.
                if(file != null && file.exists()){
                    file.delete();
                }

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
                        || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    in = conn.getInputStream();

                    StringBuilder sb = new StringBuilder();
                    Map<String, List<String>> headerFields = conn.getHeaderFields();
                    Set<String> keys = headerFields.keySet();
                    for (String key : keys) {
                        sb.append(key).append(":").append(conn.getHeaderField(key)).append(",");
                    }

                    // Opening the stream empties the file before writeHeaderInfo is called with
                    // that same file.
                    out = new FileOutputStream(file);
                    OfflineFileUtils.writeHeaderInfo(file, sb.toString());
                    byte[] buff = new byte[1024];
                    int length;
                    while ((length = in.read(buff)) != -1) {
                        out.write(buff, 0, length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read cut short deletes the part written, so it is not taken for the whole file.
            if (out != null) {
                file.delete();
            }
        } finally {
            // Each stream is closed on its own so that a failure closing one does not skip the
            // others; the connection is dropped last.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
