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
     * Static, so a new PreDownLoad instance replaces the list seen by any earlier one.
     */
    public static List<DownloadInfoMode> downloadList;//获取下载的列表
    private boolean loaded = false;
    private List<String> playbackIds;//回放的全部id
    Handler callbackHandler;
    boolean appendDisabled = false;
    Context context;//实例context

    public static final int Success_Code = 1;
    public static final int OutMemory_Code = 2;
    public static final int IOException_Code = 3;

    public PreDownLoad(Context context) {
        // A Handler built without a looper binds to the calling thread's looper, so the
        // constructor must run on a looper thread.
        callbackHandler = new Handler(new DownloadResultCallback(this));
        this.context = context;

        downloadList = new ArrayList<>();//下载的列表
        // Loading runs synchronously in the constructor and reads every saved record from the
        // database.
        loadFromDatabase();//加载数据
    }


    public void destroy() {
        if (context != null) {
            DownLoadManager downLoadManager = DownLoadManager.getInstance(context);
            downLoadManager.destroy();
            context = null;
        }
    }

    /*添加下载监听器*/
    public void addDownLoadObserver(String playbackId, DownLoadManager.DownLoadObserver observer) {
        DownLoadManager.getInstance(context).addObserver(playbackId, observer);
    }

    //外部接口，调用该方法添加下载
    public void appendDownloadTask(String playbackId, String userToken, @Nullable String host, @Nullable String define, final OnappendDownloadListener listener) {
        if (appendDisabled) return;
        // Runs on the shared pool; the result reaches the listener through the task, not this
        // method.
        DownloadThreadPool.getInstance().execute(new PreDownloadTask(this, playbackId, listener, userToken, host, define));
    }

    //外部接口，调用该方法取消指定课程的下载
    public void cancelDownload(String playbackId) {
        DownLoadManager manager = DownLoadManager.getInstance(context);
        manager.cancel(playbackId);
    }

    //外部接口，调用该方法删除指定课程文件
    public void deleteDownload(String playbackId) {
        DownloadInfoMode downloadInfoMode = DownLoadManager.mDownLoadInfoMaps.get(playbackId);
        if (playbackIds.contains(playbackId)) {
            playbackIds.remove(playbackId);
        }
        if (downloadList.contains(downloadInfoMode)) {
            downloadList.remove(downloadInfoMode);
        }
        // The course folder lives at cacheRoot/playbackId, so changing the root after downloading
        // points elsewhere.
        String path = OfflineConfig.cacheRoot + "/" + playbackId;
        OfflineFileUtils.deleteDirectory(path);
        // cancel reads the entry from mDownLoadInfoMaps, so the map entry must be removed only
        // afterwards.
        DownLoadManager.getInstance(context).cancel(playbackId);
        DownLoadManager.mDownLoadInfoMaps.remove(playbackId);
    }

    //缩略图下载
    public void downloadThumbnailImage(DownloadInfoMode downloadInfo) {
        DownLoadManager.getInstance(context).downloadThumbnailImage(downloadInfo);
    }

    //获取指定课程的缓存文件信息
    public DownloadInfoMode getDownLoadInfo(String playbackId) {
        // Lazy load guard: loadFromDatabase sets loaded, so later calls do not reload.
        if (!loaded) loadFromDatabase();
        if (TextUtils.isEmpty(playbackId)) return null;
        DownloadInfoMode downloadInfo = DownLoadManager.mDownLoadInfoMaps.get(playbackId);
        if (downloadInfo != null)
            return downloadInfo;
        return null;
    }

    //加载
    public DownloadInfoMode getDownLoadInfoMode(String playbackId) {
        if (!loaded) loadFromDatabase();
        DownloadInfoMode downLoadInfoMode = DownLoadManager.mDownLoadInfoMaps.get(playbackId);
        if (downLoadInfoMode != null) return downLoadInfoMode;
        // Falls back to the stored record, which also registers the parsed entry with the manager.
        return loadDownloadInfo(playbackId);
    }

    //获取回放列表信息
    public List<DownloadInfoMode> getDownloadList() {
        if (!loaded) loadFromDatabase();
        if (downloadList != null && downloadList.size() > 0) {
            // The first entry's token initialises the logger; an empty list leaves the user agent
            // and logger untouched.
            DownloadInfoMode downloadInfoMode = downloadList.get(0);
            if (downloadInfoMode != null) {
                String NetType = NetworkChecker.getNetworkType(context);
                StringBuilder sb = new StringBuilder();
                sb.append(TextUtils.isEmpty(NetType) ? "" : NetType);
                sb.append(" Zalrerex-android-sdk/3.0.9");
                MtConfig.userAgent = sb.toString();//设置UserAgent
                ZalreRexLogger.init(context, downloadInfoMode.token);
            }
        }
        return downloadList;
    }

    //回放id的全部列表
    public List<String> getPlaybackIdList() {
        if (!loaded) loadFromDatabase();
        return playbackIds;
    }

    //设置下载线程数
    public void initDownLoadThread(int Default_CorePoolSize) {
        DownLoadManager.getInstance(context).initDownLoadThread(Default_CorePoolSize);
    }


    //解析服务器返回的回放资源信息
    public DownloadInfoMode parseJson(String id, String json, String token) {
        // Returns null for an empty id, response or token; parsing never starts in those cases.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(json)) return null;
        if (TextUtils.isEmpty(token)) return null;
        List<String> simpleFileUrlList = new ArrayList<>();
        List<String> mp4UrlList = new ArrayList<>();
        Map<String, String> playListMap = new HashMap<>();
        DownloadInfoMode downloadInfoMode = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            //取出info对象
            JSONObject infoObject = jsonObject.optJSONObject("info");
            //title,id,duration,filesize
            String title = infoObject.optString("title");
            String sessionId = infoObject.optString("id");
            String duration = infoObject.optString("totalDuration");
            String fileSize = infoObject.optString("filesize");
            downloadInfoMode = new DownloadInfoMode();
            downloadInfoMode.title = title;
            downloadInfoMode.id = id;
            downloadInfoMode.infoId = sessionId;
            // A non-numeric or empty duration becomes 0, e.g. "3600" gives 3600 and "36.5" gives
            // 0.
            downloadInfoMode.duration = TextUtils.isDigitsOnly(duration) ? Integer.parseInt(duration) : 0;
            // Unlike duration, fileSize has no fallback; a missing or non-numeric value throws
            // NumberFormatException, which the JSONException catch does not handle.
            downloadInfoMode.totalSize = Long.parseLong(fileSize);
            //取出用户数据
            JSONObject userObject = infoObject.optJSONObject("user");
            downloadInfoMode.pid = userObject.optString("partner_id");
            downloadInfoMode.uid = userObject.optString("uid");
            downloadInfoMode.rid = userObject.optString("roomid");
            downloadInfoMode.xid = userObject.optString("xid");
            downloadInfoMode.cid = userObject.optString("asset_id");
            downloadInfoMode.ctype = userObject.optString("asset_type");
            //json获取文档路径
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    // data, ppt and static urls all go into one list, in that order.
                    String url = dataArray.getString(i);
                    simpleFileUrlList.add(url);
                }
            }
            //json获取ppt路径
            JSONArray pptArray = jsonObject.optJSONArray("ppt");
            if (pptArray != null) {
                for (int i = 0; i < pptArray.length(); i++) {
                    String url = pptArray.getString(i);
                    simpleFileUrlList.add(url);
                }
            }

            //json获取静态资源路径
            JSONArray staticArray = jsonObject.optJSONArray("static");
            if (staticArray != null) {
                for (int i = 0; i < staticArray.length(); i++) {
                    String url = staticArray.getString(i);
                    simpleFileUrlList.add(url);
                }
            }


            //json获取播放列表
            JSONArray playListArray = jsonObject.optJSONArray("playList");
            if (playListArray != null) {
                for (int i = 0; i < playListArray.length(); i++) {
                    JSONObject playlist = playListArray.optJSONObject(i);
                    String playToken = playlist.optString("access_token");
                    String playId = playlist.optString("id");
                    playListMap.put(playId, playToken);
                }
            }

            downloadInfoMode.simpleFileUrlList = simpleFileUrlList;
            JSONArray videoArray = jsonObject.optJSONArray("video");
            if (videoArray != null) {
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONArray urlArray = videoArray.optJSONArray(i);
                    // Only the first url of each inner video array is kept; empty inner arrays are
                    // skipped.
                    if (urlArray.length() > 0) {
                        String url = urlArray.getString(0);
                        mp4UrlList.add(url);
                    }
                }
            }
            downloadInfoMode.mp4Urllist = mp4UrlList;
            downloadInfoMode.thumbnailImageUrl = jsonObject.optString("thumb");
            // The item count is every plain file plus one per video, e.g. 12 files and 2 videos
            // give 14.
            downloadInfoMode.totalNum = simpleFileUrlList.size() + mp4UrlList.size();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadInfoMode;
    }

    //外部接口，调用该方法暂停全部下载
    public void pauseAllDownload() {
        DownLoadManager downLoadManager = DownLoadManager.getInstance(context);
        downLoadManager.pauseAllTask();
    }

    //外部接口，调用该方法暂停指定的下载
    public void pauseDownload(String playbackId) {
        DownLoadManager downLoadManager = DownLoadManager.getInstance(context);
        downLoadManager.pause(playbackId);
    }

    //外部接口，移除全部的监听器
    public void removeAllObserver() {
        DownLoadManager downLoadManager = DownLoadManager.getInstance(context);
        downLoadManager.removeAllObserver();
    }

    //外部接口，移除全部的下载任务
    public void removeAllTask() {
        DownLoadManager downLoadManager = DownLoadManager.getInstance(context);
        downLoadManager.removeAllTask();
        ZalreRexLogger.release();
    }

    //外部接口，移除指定的监听器
    public void removeObserver(String playbackId) {
        DownLoadManager downLoadManager = DownLoadManager.getInstance(context);
        downLoadManager.deleteObserver(playbackId);
    }

    //外部接口，设置连接超时时间(秒)
    public void setConnectTimeOut(int timeout) {
        if (timeout > 0)
            OfflineConfig.timeoutMillis = timeout * 1000;
    }

    //外部接口，设置文件保存的根目录
    public void setRootFolder(String rootFolder) {
        if (!TextUtils.isEmpty(rootFolder)) {
            OfflineConfig.cacheRoot = rootFolder;
            // rootPath keeps the last path segment with its leading slash, e.g.
            // "/sdcard/app/cache" gives "/cache"; with no slash lastIndexOf is -1 and substring
            // throws.
            OfflineConfig.rootPath = rootFolder.substring(rootFolder.lastIndexOf("/"), rootFolder.length());
        }
    }

    //外部接口，调用该方法开始全部的下载
    public void startAllDownload() {
        DownLoadManager downLoadManager = DownLoadManager.getInstance(context);
        downLoadManager.startAllTask();
    }

    //外部接口，调用该方法开始指定课程的下载
    public void startDownload(String playbackId) {
        if (!loaded) loadFromDatabase();
        DownloadInfoMode downloadInfoMode = DownLoadManager.mDownLoadInfoMaps.get(playbackId);
        // An id unknown in memory is loaded from its stored record and added to both lists before
        // the download starts.
        if (downloadInfoMode == null) {
            downloadInfoMode = getDownLoadInfoMode(playbackId);
            if (downloadInfoMode == null) return;
            if (!playbackIds.contains(playbackId))
                playbackIds.add(playbackId);
            if (!downloadList.contains(downloadInfoMode))
                downloadList.add(downloadInfoMode);
            downloadThumbnailImage(downloadInfoMode);
        }
        DownLoadManager.getInstance(context).download(playbackId);
    }

    //从本地下载记录中返回DownloadInfoMode对象
    private DownloadInfoMode loadDownloadInfo(String id) {
        DBManager dbManager = DBManager.getInstance(context);
        FileInfo fileInfo = dbManager.getDownInfos(id);
        if (fileInfo == null) return null;
        String response = fileInfo.ResponseList;
        String token = fileInfo.Token;
        DownloadInfoMode downloadInfo = parseJson(id, response, token);
        if (downloadInfo == null) return null;
        downloadInfo.token = token;
        downloadInfo.state = fileInfo.State;
        if (!TextUtils.isEmpty(fileInfo.title)) {
            downloadInfo.title = fileInfo.title;
        }
        if (!TextUtils.isEmpty(fileInfo.ThumbnailImageUrl)) {
            downloadInfo.thumbnailImageUrl = fileInfo.ThumbnailImageUrl;
        }
        // Empty stored progress counts as zero; any other non-numeric text throws.
        downloadInfo.finishNum = !TextUtils.isEmpty(fileInfo.FinishNum) ? Integer.parseInt(fileInfo.FinishNum) : 0;
        downloadInfo.finishSize = !TextUtils.isEmpty(fileInfo.FinishSize) ? Long.parseLong(fileInfo.FinishSize) : 0;

        // A task saved as running or waiting cannot still be running after a reload, so it comes
        // back as paused.
        if (downloadInfo.state == DownLoadManager.STATUS_DOWNLOADING || downloadInfo.state == DownLoadManager.STATUS_WAIT) {
            downloadInfo.state = DownLoadManager.STATUS_PAUSED;
        }
        DownLoadManager downLoadManager = DownLoadManager.getInstance(context);
        downLoadManager.addDownLoadInfo(downloadInfo);
        return downloadInfo;
    }

    /**
     * synchronized with the loaded check inside, so concurrent callers load the records only once.
     */
    private synchronized void loadFromDatabase() {
        if (loaded) return;
        DBManager dbManager = DBManager.getInstance(context);
        playbackIds = dbManager.getAllId();//数据库获取到的所有id
        // The static list is cleared first, so reloading rebuilds it from the stored ids only.
        downloadList.clear();
        for (int i = 0; i < playbackIds.size(); i++) {
            String id = playbackIds.get(i);
            DownloadInfoMode downloadInfo = loadDownloadInfo(id);
            if (downloadInfo != null)
                downloadList.add(downloadInfo);
        }
        loaded = true;
    }

    public interface OnappendDownloadListener {
        void fail(int errorCode, String message);

        void success();
    }
}
