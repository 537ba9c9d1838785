/*
 * Runs on a worker thread to fetch preload info for one playback. It GETs the preload endpoint
 * with the access token, reads the whole JSON body, checks that free SD card space exceeds
 * info.filesize, clears a stale cache directory, stores the response through DBManager and reports
 * the outcome. Results are posted to preDownLoad.callbackHandler as Messages whose obj is the
 * listener and whose what is Success_Code, OutMemory_Code or IOException_Code. appendDisabled on
 * the shared PreDownLoad stays true for the whole run.
 */
package com.zalrerex.sdk.offline.http;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.offline.DB.DBManager;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 预下载线程
 */
final class PreDownloadTask implements Runnable {
    /**
     * Shared owner: it supplies the context for DBManager, the callbackHandler that carries
     * results, and the appendDisabled flag this task toggles.
     */
    private PreDownLoad preDownLoad;//外部pre对象
    private String accessToken;//预下载token
    private PreDownLoad.OnappendDownloadListener listener;//回调
    private String playbackId;
    private String title;
    private String thumbnail;

    PreDownloadTask(PreDownLoad preDownLoad, String accessToken, PreDownLoad.OnappendDownloadListener listener, String playbackId, String title, String thumbnail) {
        this.preDownLoad = preDownLoad;
        this.accessToken = accessToken;
        this.listener = listener;
        this.playbackId = playbackId;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    @Override
    public void run() {
        // Raised before any network work and cleared in the finally block, so it stays true for
        // the whole run on every path, including exceptions.
        preDownLoad.appendDisabled = true;//线程运行时间,状态设置为disable

        InputStream in = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // String.format puts the token into the query string without URL-encoding it.
            URL url = new URL(String.format("https://open.service.example/live/preLoad.php?access_token=%s", accessToken));
            // 日志中不输出 access_token
            LogUtil.i("下载url", url.getHost() + url.getPath());
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestProperty("User-Agent", MtConfig.userAgent);
            // Connect and read share OfflineConfig.timeoutMillis; a timeout throws and is reported
            // through the catch block.
            httpConn.setConnectTimeout(OfflineConfig.timeoutMillis);
            httpConn.setReadTimeout(OfflineConfig.timeoutMillis);
            httpConn.setRequestMethod("GET");
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
                outputStream = new ByteArrayOutputStream();
                int len = 0;
                byte[] buffer = new byte[1024];
                // Reads in 1024-byte chunks until end of stream, so the whole response is held in
                // memory before it is parsed.
                while ((len = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                // ByteArrayOutputStream.toString() decodes with the platform default charset.
                String response = outputStream.toString();
                JSONObject object = new JSONObject(response);
                // A missing info object or a non-numeric filesize makes a later call throw, and
                // that lands in the catch block as IOException_Code.
                JSONObject infoObj = object.optJSONObject("info");
                String fileSize = infoObj.optString("filesize");
                long availableSize = OfflineFileUtils.getSdCardAvailableSize();
                // The comparison is strict: with 500 bytes free and a filesize of "500", the else
                // branch sends OutMemory_Code.
                if (availableSize > Long.parseLong(fileSize)) {
                        /*将视频信息更新到数据库*/
                    if (new File(OfflineConfig.cacheRoot + "/" + playbackId).exists() && DBManager.getInstance(preDownLoad.context).getDownInfos(playbackId) == null) {
                        // A cache directory that has no database record for this playbackId is
                        // treated as a leftover and deleted before the new record is added.
                        OfflineFileUtils.deleteDirectory(OfflineConfig.cacheRoot + "/" + playbackId);
                    }
                    if (!TextUtils.isEmpty(response)) {
                        DBManager.getInstance(preDownLoad.context).addDownLoadInfo(playbackId, accessToken, response, title, thumbnail);
                        // Success is reported only after the record has been written to the
                        // database.
                        Message message = preDownLoad.callbackHandler.obtainMessage();
                        message.obj = listener;
                        message.what = PreDownLoad.Success_Code;
                        preDownLoad.callbackHandler.sendMessage(message);
                    }
                } else {
                    //内存不足,无法下载
                    Message message = preDownLoad.callbackHandler.obtainMessage();
                    message.obj = listener;
                    message.what = PreDownLoad.OutMemory_Code;
                    preDownLoad.callbackHandler.sendMessage(message);
                }
            } else {
                // Unlike the other outcomes, a non-200 status calls listener.fail directly on this
                // worker thread instead of going through callbackHandler.
                listener.fail(responseCode, "获取数据失败");
            }
        } catch (Exception e) {
            Message message = preDownLoad.callbackHandler.obtainMessage();
            Bundle bundle = new Bundle();
            message.obj = listener;
            message.what = PreDownLoad.IOException_Code;
            // The exception text goes under the "exception" key, and a null message is sent as an
            // empty string.
            bundle.putString("exception", e.getMessage() == null ? "" : e.getMessage());
            message.setData(bundle);
            preDownLoad.callbackHandler.sendMessage(message);
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            preDownLoad.appendDisabled = false;//线程结束,恢复状态
        }
    }

}
