/*
 * Downloads a task's segment URLs one after another into per-task cache files, resuming each
 * segment from the bytes already on disk. run() builds the URL list, walks it from finishNum, and
 * turns each result code of downloadSegment into a pause, a retry, an advance or an error.
 * downloadSegment probes the remote size with fetchContentLength, then streams the rest with a
 * Range request. Progress lives in the shared DownloadInfoMode: finishSize and state are changed
 * here and are re-read between reads, so a pause set elsewhere stops writing. saveProgress writes
 * the counts to the database under a byte and time throttle, and the listener hears of streaming
 * progress at most about once a second.
 */
package com.zalrerex.sdk.offline.http;

import android.content.Context;
import android.os.Environment;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.http.DownloadStatistical;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.offline.DB.DBManager;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载状态: 1-下载中 2-暂停 4-出错 5-完成
 */
public class DownloadJob implements Runnable {

    /**
     * 任务执行结果码: 0-停止 1-成功 2-重试 3-网络错误
     */
    private int resultCode = 0;
    /**
     * Counts consecutive failures across all segments of this job and is reset only by a 200 or
     * 206 reply, so failures that span segments add up; once it reaches 20, the next failure
     * yields code 3.
     */
    private int retryCount = 0;

    /**
     * Invoked on whatever thread runs this job: from run(), from the read loop under the
     * one-second throttle, on error, and from finishDownload.
     */
    public interface DownloadStateListener {
        /**
         * 下载状态/进度发生变化时调用
         */
        void onStateChanged(DownloadInfoMode downloadInfo);
    }

    /**
     * Holds the simple-file URLs first and then the mp4 ones; finishNum counts positions in this
     * combined list, so resuming depends on both lists keeping their order between runs.
     */
    private List<String> urls;

    /**
     * Holds the time in ms of the last listener call for each download id; an absent entry reads
     * as 0, so the first chunk of a run always notifies.
     */
    private ConcurrentHashMap<String, Long> lastNotifyTimes = new ConcurrentHashMap<>();

    private Context context;
    /**
     * 待保存的已下载字节数，每次读流后累加
     */
    private volatile long pendingBytes = 0;
    /**
     * 上次保存进度的时间戳（按 downloadId 区分），用于时间阈值控制
     */
    private ConcurrentHashMap<String, Long> lastSaveTimes = new ConcurrentHashMap<>();

    /**
     * Shared with other threads: downloadSegment polls its state to detect a pause or error, and
     * run() locks on it.
     */
    private DownloadInfoMode downloadInfo;
    private DownloadStateListener listener;

    public DownloadJob(Context context, DownloadInfoMode downloadInfo, DownloadStateListener listener) {
        this.downloadInfo = downloadInfo;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Downloads segment i and returns 0 to stop, 1 when the segment is complete, 2 to retry it and
     * 3 once retries are used up. A stop comes from a pause, an error, all segments being done, or
     * a state that is no longer downloading at the end of the stream. Resuming compares the local
     * length with the remote size: for a 1000-byte segment with 400 bytes cached, it asks for
     * bytes=400- and seeks to 400 before writing.
     */
    private int downloadSegment(int i, DownloadInfoMode downloadInfo) {
        if (downloadInfo.state == DownLoadManager.STATUS_PAUSED || downloadInfo.state == DownLoadManager.STATUS_ERROR || downloadInfo.finishNum >= downloadInfo.totalNum) {
            return 0;
        }
        // resultCode is a field, so it must be cleared on every call; a read loop that breaks on a
        // pause leaves it at 0.
        resultCode = 0;
        String downloadUrl = urls.get(i);
        HttpURLConnection conn = null;
        RandomAccessFile fos = null;
        InputStream in = null;
        try {
            // An exception here, including the one rethrown by fetchContentLength, falls to the
            // catch below and counts as a retry.
            int totalLength = fetchContentLength(downloadUrl);
            File file = OfflineFileUtils.buildEncodedCacheFile(downloadUrl,
                    downloadInfo.id);
            long downloadedLength = 0;
            if (file != null && file.exists()) {
                downloadedLength = file.length();
            }
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();

            // 本地文件已不小于远程大小，则该片段文件下载完成
            if (totalLength > 0 && downloadedLength >= totalLength) {
                // Returns before the connection is used, so a segment that is already finished
                // costs only the size probe.
                return resultCode = 1;
            }

            // 如果大于0,且小于总数,则继续下载
            if (downloadedLength > 0 && downloadedLength < totalLength) {
                conn.setRequestProperty("range", "bytes=" + downloadedLength
                        + "-");
            }else if(downloadedLength > 0){
                ZalreRexLogger.i("出错了");

                downloadInfo.finishSize -= downloadedLength;
                // 无法获取远程大小，删除已有缓存重新下载
                file.delete();
                downloadedLength = 0;
            }
            conn.setRequestProperty("User-Agent", MtConfig.userAgent);
            conn.setConnectTimeout(OfflineConfig.timeoutMillis);
            conn.setReadTimeout(OfflineConfig.timeoutMillis);
            conn.setRequestMethod("GET");
            conn.connect();

            // Checked again after connecting, because a pause can arrive while the connection
            // opens; progress is saved before stopping.
            if (downloadInfo.state == DownLoadManager.STATUS_PAUSED || downloadInfo.state == DownLoadManager.STATUS_ERROR) {
                saveProgress(downloadInfo);
                return resultCode = 0;
            }

            // 200 and 206 proceed, and 416 counts as done because the requested range starts at or
            // past the end. Any other code is retried: with retryCount below 20 it is incremented
            // and 2 is returned, and at 20 the method returns 3.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // 服务端已确认可用，清除重试计数器
                retryCount = 0;
            }else if(responseCode == 416){
                //重复了
                return resultCode = 1;
            }else{
                if (retryCount >= 20) {
                    resultCode = 3;
                    return resultCode;
                }
                retryCount++;
                resultCode = 2;
                ZalreRexLogger.i(responseCode + "");
                return resultCode;
            }

            in = conn.getInputStream();

            // Flattens the response headers into key:value, pairs and passes them to
            // writeHeaderInfo together with the segment file.
            StringBuilder sb = new StringBuilder();
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            Set<String> keys = headerFields.keySet();
            for (String key : keys) {
                String value = conn.getHeaderField(key);
                sb.append(key).append(":").append(value).append(",");
            }

            // The file is opened in rw mode so its bytes are kept; the seek below places new data
            // right after them, at the same offset the Range header asked for.
            fos = new RandomAccessFile(file, "rw");
            // 缓存头信息
            OfflineFileUtils.writeHeaderInfo(file, sb.toString());

            fos.seek(downloadedLength);
            byte[] buff = new byte[1024];
            int length;
            while ((length = in.read(buff)) != -1) {
                // 在读取数据期间检查状态，避免暂停/错误时仍写盘和触发回调
                if (downloadInfo.state == DownLoadManager.STATUS_PAUSED || downloadInfo.state == DownLoadManager.STATUS_ERROR) {
                    saveProgress(downloadInfo);
                    resultCode = 0;
                    break;
                }

                fos.write(buff, 0, length);
                downloadInfo.finishSize += length;
                // 更新累积字节计数
                pendingBytes += length;

                long now = System.currentTimeMillis();
                long lastNotify = lastNotifyTimes.containsKey(downloadInfo.id)
                        ? lastNotifyTimes.get(downloadInfo.id) : 0;

                // 每秒最多通知一次，并更新通知时间戳
                if (now - lastNotify > 1000) {
                    downloadInfo.state = DownLoadManager.STATUS_DOWNLOADING;
                    listener.onStateChanged(downloadInfo);
                    lastNotifyTimes.put(downloadInfo.id, now);
                }
                long lastSave = lastSaveTimes.containsKey(downloadInfo.id)
                        ? lastSaveTimes.get(downloadInfo.id) : 0;
                // Saves once 10 MiB (10,485,760 bytes) are unsaved or more than 5 s have passed
                // since the last save. With full 1024-byte reads, the byte limit is hit after
                // 10,240 chunks. lastSave reads as 0 on the first chunk, so the first chunk saves
                // at once.
                if (pendingBytes >= 10 * 1024 * 1024 || now - lastSave > 5000) {
                    saveProgress(downloadInfo);
                }
            }
            // Only an end of stream reached while the state is still downloading counts as
            // success; a pause break leaves 0.
            if (downloadInfo.state == DownLoadManager.STATUS_DOWNLOADING) {
                resultCode = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
            // Any failure, including a connection dropped mid-stream, is retried; bytes already
            // written stay in the file and the next attempt resumes after them.
            if (retryCount >= 20) {
                resultCode = 3;
            }else{
                retryCount++;
                resultCode = 2;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ZalreRexLogger.e(e.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ZalreRexLogger.e(e.getMessage());
                }
            }
        }

        return resultCode;
    }

    /**
     * 发送HTTP请求获取远程文件的大小
     *
     * @param downloadUrl 文件的下载地址
     * @return 返回文件的大小
     */
    private static int fetchContentLength(String downloadUrl) throws Exception {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", MtConfig.userAgent);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // 请求不压缩的内容
            conn.setRequestProperty("Accept-Encoding", "identity");
            // A non-200 reply gives 0, and getContentLength gives -1 when the length is not sent;
            // downloadSegment treats both as an unknown size.
            int contentLength = 0;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                contentLength = conn.getContentLength();
            }
            return contentLength;
        } catch (Exception e) {
            e.printStackTrace();
            // The caught exception is rethrown as a plain Exception that carries only its message,
            // so its type and cause are not passed on.
            throw new Exception(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes finishNum, finishSize (as strings) and state for this id, then resets the
     * unsaved-byte counter and the save time that the read-loop throttle compares against.
     */
    private void saveProgress(DownloadInfoMode downloadInfo) {
        DBManager.getInstance(context).updateDownLoadInfo(downloadInfo.id, downloadInfo.finishNum + "", downloadInfo.finishSize + "", downloadInfo.state);
        this.pendingBytes = 0;
        lastSaveTimes.put(downloadInfo.id, System.currentTimeMillis());
    }

    /**
     * Marks the whole task done: finishSize is set to totalSize whatever the byte counts added up
     * to, then the record is saved, the listener notified, and the statistics sent and closed.
     */
    private void finishDownload(DownloadInfoMode downloadInfo) {
        downloadInfo.finishSize = downloadInfo.totalSize;
        downloadInfo.state = DownLoadManager.STATUS_COMPLETED;
        saveProgress(downloadInfo);
        listener.onStateChanged(downloadInfo);

        DownloadStatistical.getInstance().sendDownloadStat(downloadInfo);
        DownloadStatistical.getInstance().cancelTask(downloadInfo.id);
    }

    @Override
    public void run() {
        // This unlocked check skips finished tasks cheaply; the state is checked again inside the
        // lock because it may change while the job waits for the lock.
        if (downloadInfo.state == DownLoadManager.STATUS_COMPLETED) {
            return;
        }
        // Locking on the info object makes two jobs for the same task run one after the other.
        synchronized (downloadInfo) {
            if (downloadInfo.state == DownLoadManager.STATUS_PAUSED || downloadInfo.state == DownLoadManager.STATUS_ERROR || downloadInfo.state == DownLoadManager.STATUS_COMPLETED) {
                saveProgress(downloadInfo);
                return;
            }
            ZalreRexLogger.i("任务开始下载");
            DownloadStatistical.getInstance().startTask(downloadInfo);
            downloadInfo.state = DownLoadManager.STATUS_DOWNLOADING;
            listener.onStateChanged(downloadInfo);
            // Without mounted external storage nothing is downloaded, and the task is left in the
            // downloading state set above.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                if (downloadInfo.finishNum < downloadInfo.totalNum) {
                    //初始化urls
                    if(urls == null){
                        urls = new ArrayList<>();
                    }else{
                        urls.clear();
                    }
                    urls.addAll(downloadInfo.simpleFileUrlList);
                    urls.addAll(downloadInfo.mp4Urllist);

                    // Starts at finishNum so that finished segments are skipped on resume. Code 2
                    // decrements i, so the same index is tried again until it succeeds or the
                    // retry limit turns the result into 3. The loop bound is the list size, while
                    // completion is judged against totalNum.
                    for (int i = downloadInfo.finishNum; i < urls.size(); i++) {
                        int returnCode = downloadSegment(i, downloadInfo);
                        if(returnCode == 0){
                            downloadInfo.state = DownLoadManager.STATUS_PAUSED;
                            ZalreRexLogger.i("任务暂停");
                            break;
                        }else if(returnCode == 2){
                            i--;
                        }else if(returnCode == 1){
                            downloadInfo.finishNum++;
                        }else if(returnCode == 3){
                            //网络不稳定，重试20次仍然失败，置为网络不稳定状态
                            downloadInfo.state = DownLoadManager.STATUS_ERROR;
                            listener.onStateChanged(downloadInfo);
                            saveProgress(downloadInfo);
                            break;
                        }
                        //记录断点
                        saveProgress(downloadInfo);
                    }
                    // A pause or an error returns here without completing; finishDownload runs
                    // only when finishNum has reached totalNum, including when it already had on
                    // entry.
                    if (downloadInfo.finishNum < downloadInfo.totalNum) {
                        return;
                    }
                }
                finishDownload(downloadInfo);
                ZalreRexLogger.i("任务下载完成");
            }
        }
    }
}
