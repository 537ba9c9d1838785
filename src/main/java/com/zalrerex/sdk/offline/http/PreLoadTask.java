/*
 * Runs one preLoad request on a worker thread and turns its outcome into a Handler message for the
 * owning PreDownLoad. The whole HTTP body is read into memory, parsed as JSON, and info.filesize
 * is compared with free external storage. Only when that check passes is a cache directory with no
 * database row removed and the raw response body stored through DBManager. The task reads
 * owner.context and owner.callbackHandler and raises owner.appendDisabled for as long as it runs.
 */
package com.zalrerex.sdk.offline.http;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.offline.DB.DBManager;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.PlaybackResourceCache;
import com.zalrerex.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Runnable that asks the preLoad endpoint for a download's metadata, checks free external storage
 * against the reported size and, if there is room, records the download in the database. Results
 * reach the caller only through owner.callbackHandler: what=1 recorded, what=2 not enough space, what=3
 * any exception, with its message in the "exception" extra.
 */
final class PreLoadTask implements Runnable {
    /**
     * Everything the request and the database row need is captured at construction, so the task
     * can be handed to an executor and run later without further setup.
     */
    private PreDownLoad owner;
    private String accessToken;
    private String playbackId;
    private String title;
    private String thumbnail;
    private PreDownLoad.OnappendDownloadListener listener;
    PreLoadTask(PreDownLoad owner, String accessToken, String playbackId, String title, String thumbnail, PreDownLoad.OnappendDownloadListener listener) {
        this.owner = owner;
        this.accessToken = accessToken;
        this.playbackId = playbackId;
        this.title = title;
        this.thumbnail = thumbnail;
        this.listener = listener;


    }

    @Override
    public final void run() {
        // The flag stays true until the finally block clears it, so it covers the whole request
        // whether the task records, reports low space or throws.
        owner.appendDisabled = true;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream arrayOutputStream = null;
        try {
            String urlFormat = "https://open.vendor.example/live/preLoad.php?access_token=%s&sdkVersion=2.92";
            // The token is substituted raw into the query string, and the same format is reused
            // below with a mask for logging.
            URL url = new URL(String.format(urlFormat, accessToken));
            // 日志中不输出 access_token
            LogUtil.e("下载url", String.format(urlFormat, "***"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", MtConfig.userAgent);
            // Both timeouts come from OfflineConfig, so a stalled connect or read throws, lands in
            // the catch block and is reported with IOException_Code like any other failure.
            conn.setConnectTimeout(OfflineConfig.timeoutMillis);
            conn.setReadTimeout(OfflineConfig.timeoutMillis);
            conn.setRequestMethod("GET");
            String result = null;
            // Only a 200 reply has its body read; any other code leaves result null for the parse
            // below.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                // The body is copied in chunks of at most 1024 bytes until read returns -1 at end
                // of stream, so a reply of any length is kept whole in memory.
                byte[] buff = new byte[1024];
                int len;
                arrayOutputStream = new ByteArrayOutputStream();
                while ((len = inputStream.read(buff)) != -1) {
                    arrayOutputStream.write(buff, 0, len);
                }
                arrayOutputStream.flush();
                // toString decodes the bytes with the platform default charset.
                result = arrayOutputStream.toString();
            }
            // 非200时 result 为 null，解析抛出的异常会走下面的错误回调
            JSONObject jsonObject = new JSONObject(result);
            // A reply without an "info" object makes this null, so the next line throws a
            // NullPointerException that reaches the error callback.
            jsonObject = jsonObject.optJSONObject("info");
            // optString yields an empty string when filesize is missing, and Long.parseLong then
            // throws a NumberFormatException that is reported the same way.
            String fileSize = jsonObject.optString("filesize");
            long laveMemory = PlaybackResourceCache.getAvailableExternalBytes();
            // The comparison is strict: with 500 bytes free and a filesize of 500, the task
            // reports OutMemory_Code.
            if (laveMemory > Long.parseLong(fileSize)) {
                File playbackDir = new File(OfflineConfig.cacheRoot + "/" + playbackId);
                // A directory that already has a database record is left alone; one with no record
                // is deleted so stale files cannot mix with the new download.
                if (playbackDir.exists()) {
                    if (DBManager.getInstance(owner.context).getDownInfos(playbackId) == null) {
                        PlaybackResourceCache.deleteRecursively(OfflineConfig.cacheRoot + "/" + playbackId);
                    }
                }
                if (!TextUtils.isEmpty(result)) {
                    // The full raw response is stored, not only the info object, together with the
                    // token, title and thumbnail.
                    DBManager.getInstance(owner.context).addDownLoadInfo(playbackId, accessToken, result, title, thumbnail);
                    Message message = owner.callbackHandler.obtainMessage();
                    // The listener travels in message.obj, so the handler knows whom to notify
                    // without this task keeping a reference.
                    message.obj = listener;
                    message.what = PreDownLoad.Success_Code;
                    owner.callbackHandler.sendMessage(message);
                }
            } else {
                Message message = owner.callbackHandler.obtainMessage();
                message.obj = listener;
                message.what = PreDownLoad.OutMemory_Code;
                owner.callbackHandler.sendMessage(message);

            }
        } catch (Exception e) {
            Message message = owner.callbackHandler.obtainMessage();
            Bundle bundle = new Bundle();
            message.obj = listener;
            message.what = PreDownLoad.IOException_Code;
            // The "exception" key is always present, holding an empty string when the exception
            // carries no message.
            if (e.getMessage() == null) {
                bundle.putString("exception", "");
            } else {
                bundle.putString("exception", e.getMessage());
            }
            message.setData(bundle);
            owner.callbackHandler.sendMessage(message);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (arrayOutputStream != null) {
                try {
                    arrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit path, including exceptions thrown while building the error
            // message.
            owner.appendDisabled = false;

        }
    }
}
