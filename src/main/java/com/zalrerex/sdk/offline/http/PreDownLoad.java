/*
 * Restores saved playback downloads from the local database and fronts the shared download manager
 * for starting, pausing, deleting and observing them. On first use, loadAll reads every stored id
 * and rebuilds each entry from its saved response JSON through parseJson. It turns interrupted
 * downloading or waiting states into paused and registers each entry with the manager, whose
 * id-to-info map is what most lookups consult. The static downloadList and the playbackIds list
 * are kept in step by startDownload and deleteDownload. Appending a task runs on a background
 * executor, with results routed back through callbackHandler.
 */
package com.zalrerex.sdk.offline.http;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.offline.DB.DBManager;
import com.zalrerex.sdk.offline.DB.FileInfo;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreDownLoad {
    /**
     * Receives the outcome of appendDownloadTask.
     */
    public interface OnappendDownloadListener{
        void success();

        void fail(int errorCode,String errorMsg);
    }

    Context context;

    /**
     * 需要下载的视频列表
     */
    public static List<DownloadInfoMode> downloadList;

    /**
     * 保存本地所有的回放id
     */
    private List<String> playbackIds;

    /**
     * Set when loadAll finishes, so the database is read at most once per instance; the getters
     * and startDownload call loadAll while it is still false.
     */
    private boolean loaded = false;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * this object; that thread must therefore have one.
     */
    Handler callbackHandler = new Handler(new AppendResultHandler(this));

    /**
     * While true, appendDownloadTask returns at once without scheduling work or calling the
     * listener.
     */
    boolean appendDisabled = false;

    public PreDownLoad(Context context) {
        this.context = context;
        // Replaces the static list, so a list obtained from an earlier instance is no longer the
        // one this class updates.
        downloadList = new ArrayList<>();
        loadAll();
    }

    /**
     * Returns null when the database has no row for the id, or when parseJson rejects the saved
     * JSON or token; a non-null result is also registered with the manager as a side effect.
     */
    private DownloadInfoMode loadDownloadInfo(String id) {
        FileInfo info = DBManager.getInstance(context).getDownInfos(id);
        if (info == null) {
            return null;
        } else {
            String responseList = info.ResponseList;
            String token = info.Token;
            DownloadInfoMode infoMode = parseJson(id, responseList, token);
            if (infoMode != null) {
                infoMode.token = token;
                infoMode.state = info.State;
                // Saved title and thumbnail override the parsed values only when they are
                // non-empty.
                if(!TextUtils.isEmpty(info.title))
                    infoMode.title = info.title;
                if(!TextUtils.isEmpty(info.ThumbnailImageUrl))
                    infoMode.thumbnailImageUrl = info.ThumbnailImageUrl;
                // Progress counters are stored as strings; an empty value counts as 0.
                infoMode.finishNum = !TextUtils.isEmpty(info.FinishNum) ? Integer.parseInt(info.FinishNum) : 0;
                infoMode.finishSize = !TextUtils.isEmpty(info.FinishSize) ? Long.parseLong(info.FinishSize) : 0;
                // A row saved mid-download comes back paused, so nothing resumes after a restart
                // until startDownload is called.
                if (infoMode.state == DownLoadManager.STATUS_DOWNLOADING
                        || infoMode.state == DownLoadManager.STATUS_WAIT) {
                    //未完成的下载任务改为暂停状态
                    infoMode.state = DownLoadManager.STATUS_PAUSED;
                }
                DownLoadManager.getInstance(context).addDownLoadInfo(infoMode);
                return infoMode;
            }
            return null;
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot fill the list twice. An id whose entry
     * fails to load stays in playbackIds but is left out of downloadList, so the two lists can
     * differ in length.
     */
    private synchronized void loadAll() {
        if(loaded)return;
        playbackIds = DBManager.getInstance(context).getAllId();
        downloadList.clear();
        for (int i = 0; i < playbackIds.size(); i++) {
            DownloadInfoMode infoMode = loadDownloadInfo(playbackIds.get(i));
            if (infoMode != null) {
                downloadList.add(infoMode);
            }
        }
        loaded = true;
    }

    /**
     * 获取回放 id 列表
     */
    public List<String> getPlaybackIdList() {
        if(!loaded)loadAll();
        // Returns the live field, so any change the caller makes affects later startDownload and
        // deleteDownload checks.
        return playbackIds;
    }

    /**
     * 获取可下载列表
     */
    public List<DownloadInfoMode> getDownloadList() {
        if(!loaded)loadAll();

        // Side effect: when the list is non-empty, the first entry's token initialises the logger
        // and the global user agent becomes the device agent plus a fixed SDK suffix. An empty
        // device agent leaves only the suffix, with its leading space.
        if (downloadList != null && downloadList.size() > 0) {
            DownloadInfoMode info = downloadList.get(0);
            if (info != null) {
                String device = NetworkChecker.getUserAgent(context);
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(device)) {
                    sb.append(device);
                }
                sb.append(" Zalrerex-android-sdk/3.0.9");
                MtConfig.userAgent = sb.toString();
                ZalreRexLogger.init(context, info.token);
            }
        }
        return downloadList;
    }

    /**
     * 获取下载信息
     */
    public DownloadInfoMode getDownLoadInfoMode(String id) {
        if(!loaded)loadAll();

        // Checks the manager's map first; on a miss it falls back to the database, which also
        // registers the loaded entry with the manager.
        DownloadInfoMode tmpInfo = DownLoadManager.mDownLoadInfoMaps.get(id);
        if (tmpInfo != null)
            return tmpInfo;
        else {
            return loadDownloadInfo(id);
        }
    }

    /**
     * 获取下载信息
     */
    public DownloadInfoMode getDownLoadInfo(String id) {
        if(!loaded)loadAll();
        // Unlike getDownLoadInfoMode, this never reads the database: an id the manager does not
        // already know returns null.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        DownloadInfoMode tmpInfo = DownLoadManager.mDownLoadInfoMaps.get(id);
        if (tmpInfo != null)
            return tmpInfo;
        return null;
    }

    /**
     * 下载前统一设置下根目录
     *
     * @param rootFolder 下载目录
     */
    public void setRootFolder(String rootFolder) {
        // Empty input is ignored. Otherwise the path must contain a slash, because lastIndexOf
        // returns -1 without one and substring then throws. Call this before downloading, since
        // deleteDownload builds folder paths from cacheRoot.
        if (!TextUtils.isEmpty(rootFolder)) {
            OfflineConfig.cacheRoot = rootFolder;
            // The slash is kept, so "/sdcard/zalrerex" gives rootPath "/zalrerex".
            OfflineConfig.rootPath = rootFolder.substring(rootFolder.lastIndexOf("/"), rootFolder.length());
        }
    }

    /**
     * 开始下载
     */
    public void startDownload(String playbackId) {
        if(!loaded)loadAll();

        // An id the manager already knows is simply resumed. An unknown id is loaded from the
        // database, and an id with no saved row is silently ignored.
        DownloadInfoMode downloadInfo = DownLoadManager.mDownLoadInfoMaps.get(playbackId);
        if (downloadInfo == null) {
            downloadInfo = getDownLoadInfoMode(playbackId);
        } else {
            DownLoadManager.getInstance(context).download(playbackId);
            return;
        }
        if (downloadInfo == null) {
            return;
        }
        // Both lists are guarded against duplicates, so starting the same new id twice adds it
        // only once.
        if (!playbackIds.contains(playbackId))
            playbackIds.add(playbackId);
        if (!downloadList.contains(downloadInfo))
            downloadList.add(downloadInfo);
        // The thumbnail is requested before the content download starts, and only for ids newly
        // loaded here.
        downloadThumbnailImage(downloadInfo);
        DownLoadManager.getInstance(context).download(playbackId);
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(String playbackId) {
        DownLoadManager.getInstance(context).pause(playbackId);
    }

    /**
     * 取消下载
     */
    public void cancelDownload(String playbackId) {
        DownLoadManager.getInstance(context).cancel(playbackId);
    }


    /**
     * 删除下载任务
     */
    public void deleteDownload(String playbackId) {
        // Removes the local list entries and the folder cacheRoot/playbackId before cancelling.
        // The map entry is dropped last, so the mode lookup above still works.
        DownloadInfoMode mode = DownLoadManager.mDownLoadInfoMaps.get(playbackId);
        if (playbackIds.contains(playbackId))
            playbackIds.remove(playbackId);
        if (downloadList.contains(mode))
            downloadList.remove(mode);
        // Uses the current cacheRoot, so files written under an earlier root are not removed after
        // setRootFolder changes it.
        OfflineFileUtils.deleteDirectory(OfflineConfig.cacheRoot + "/" + playbackId);
        DownLoadManager.getInstance(context).cancel(playbackId);
        DownLoadManager.mDownLoadInfoMaps.remove(playbackId);
    }

    /**
     * 添加下载观察者
     */
    public void addDownLoadObserver(String vid, DownLoadManager.DownLoadObserver observer) {
        DownLoadManager.getInstance(context).addObserver(vid, observer);
    }

    /**
     * 去除下载观察者
     */
    public void removeObserver(String vid) {
        DownLoadManager.getInstance(context).deleteObserver(vid);
    }

    /**
     * 去除所有下载观察者
     */
    public void removeAllObserver() {
        DownLoadManager.getInstance(context).removeAllObserver();
    }


    /**
     * 暂停所有下载任务
     */
    public void pauseAllDownload() {
        DownLoadManager.getInstance(context).pauseAllTask();
    }

    /**
     * 开启所有下载任务
     */
    public void startAllDownload() {
        DownLoadManager.getInstance(context).startAllTask();
    }

    /**
     * 设置连接超时时间
     *
     * @param connectTimeOut 单位秒
     */
    public void setConnectTimeOut(int connectTimeOut) {
        // Converts seconds to milliseconds, e.g. 30 becomes 30000; zero or negative values keep
        // the previous timeout.
        if (connectTimeOut > 0)
            OfflineConfig.timeoutMillis = connectTimeOut * 1000;
    }

    /**
     * 初始化下载线程数
     */
    public void initDownLoadThread(int threadNum) {
        DownLoadManager.getInstance(context).initDownLoadThread(threadNum);
    }

    /**
     * 解析json数据获取下载url
     *
     * @param json 直播间请求返回的json
     */
    public DownloadInfoMode parseJson(String vid, String json, String token) {
        // Returns null when the id, JSON or token is empty, even if the JSON itself is valid.
        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(json)) {
            return null;
        }
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        List<String> dataList = new ArrayList<>();
        List<String> videoList = new ArrayList<>();
        Map<String, String> playListMap = new HashMap<>();
        // Stays null until the info block has been read. After a JSONException, the method
        // therefore returns null or a partly filled object, depending on how far parsing got.
        DownloadInfoMode downloadInfoMode = null;
        String title;
        String infoId;
        String duration;
        //将获取到的json字符串转换成JSONObject对象
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            JSONObject info = jsonObject.optJSONObject("info");
            title = info.optString("title");
            infoId = info.optString("id");
            duration = info.optString("totalDuration");
            String filesize = info.optString("filesize");
            downloadInfoMode = new DownloadInfoMode();
            downloadInfoMode.title = title;
            downloadInfoMode.id = vid;
            downloadInfoMode.infoId = infoId;
            // Empty or non-digit durations fall back to 0, and an empty size too.
            downloadInfoMode.duration = !TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration) ? Integer.parseInt(duration) : 0;
            downloadInfoMode.totalSize = !TextUtils.isEmpty(filesize) ? Long.parseLong(filesize) : 0;
            JSONObject user = info.optJSONObject("user");
            downloadInfoMode.pid = user.optString("partner_id");
            downloadInfoMode.uid = user.optString("uid");
            downloadInfoMode.rid = user.optString("roomid");
            downloadInfoMode.xid = user.optString("xid");
            downloadInfoMode.cid = user.optString("asset_id");
            downloadInfoMode.ctype = user.optString("asset_type");

            // The data, ppt and static arrays are appended in that order to one list of plain file
            // URLs.
            JSONArray data = jsonObject.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    String url = data.getString(i);
                    dataList.add(url);
                }
            }

            JSONArray ppt = jsonObject.optJSONArray("ppt");
            if (ppt != null) {
                for (int i = 0; i < ppt.length(); i++) {
                    String pptUrl = ppt.getString(i);
                    dataList.add(pptUrl);
                }
            }

            JSONArray staticArray = jsonObject.optJSONArray("static");
            if (staticArray != null) {
                for (int i = 0; i < staticArray.length(); i++) {
                    String staticUrl = staticArray.getString(i);
                    dataList.add(staticUrl);
                }
            }

            // Maps each playlist entry's id to its access token.
            JSONArray playList = jsonObject.optJSONArray("playList");
            if (playList != null) {
                for (int i = 0; i < playList.length(); i++) {
                    JSONObject file = playList.optJSONObject(i);
                    String playlistToken = file.optString("access_token");
                    playListMap.put(file.optString("id"), playlistToken);
                }
            }

            downloadInfoMode.simpleFileUrlList = dataList;

            JSONArray video = jsonObject.optJSONArray("video");
            if (video != null) {
                for (int i = 0; i < video.length(); i++) {
                    JSONArray mp4 = video.optJSONArray(i);
                    // Only the first URL of each inner video array is kept, and empty inner arrays
                    // are skipped.
                    if (mp4.length() > 0) {
                        String mp4Url = mp4.getString(0);
                        videoList.add(mp4Url);
                    }
                }
            }
            downloadInfoMode.mp4Urllist = videoList;

            //缩略图地址
            downloadInfoMode.thumbnailImageUrl = jsonObject.optString("thumb");
            // Example: 3 data, 2 ppt and 1 static URL plus 2 videos give a totalNum of 8.
            downloadInfoMode.totalNum = dataList.size() + videoList.size();
        } catch (JSONException e) {
            e.printStackTrace();
            return downloadInfoMode;
        }
        return downloadInfoMode;
    }

    /**
     * 下载缩略图
     *
     * @param downloadInfo 下载信息
     */
    public void downloadThumbnailImage(DownloadInfoMode downloadInfo) {
        DownLoadManager.getInstance(context).downloadThumbnailImage(downloadInfo);
    }


    /**
     * 释放资源
     */
    public void destroy() {
        // Only the first call acts, because the context is cleared afterwards.
        if (context != null) {
            DownLoadManager.getInstance(context).destroy();
            context = null;
        }
    }

    /**
     * 移除所有任务
     */
    public void removeAllTask() {
        DownLoadManager.getInstance(context).removeAllTask();
        // Also releases the logger that getDownloadList initialises.
        ZalreRexLogger.release();
    }



    /**
     * 异步添加单个下载任务
     *
     * @param token      回放 access token
     * @param playbackId 回放 id
     * @param title      视频名称
     * @param thumbnail  缩略图地址
     */
    public void appendDownloadTask(String token, String playbackId, @Nullable String title, @Nullable String thumbnail, OnappendDownloadListener listener) {
        if (appendDisabled)return;
        // Returns immediately; PreDownloadTask does the work on the default executor and reports
        // through the listener.
        DownloadExecutors.getDefaultExecutor().execute(new PreDownloadTask(this, token, listener, playbackId, title, thumbnail));
    }

    public static final int Success_Code = 1;
    public static final int OutMemory_Code = 2;
    public static final int IOException_Code = 3;
}
