/*
 * Public entry point for offline playback downloads: a lazily created singleton that, after init,
 * holds the application context and a PreDownLoad and passes most calls on to it. While
 * preDownLoad is null, as before init or after destroy, each forwarding method returns without
 * effect, giving null for lookups. init must come first. It also initialises ApiService and sets
 * the default root folder under external storage. The thumbnail methods find a cached image for a
 * playback id and URL through OfflineFileUtils, and the nested classes hold int codes for
 * callbacks and download states.
 */
package com.zalrerex.sdk.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.sdk.offline.http.PreDownLoad;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import java.io.File;
import java.util.List;

/**
 * 操作下载的类
 */
public class PlaybackDownloader {
    private Context context;
    /**
     * Set by init and cleared by destroy; it blocks a second init and makes the thumbnail methods
     * return null until init has run.
     */
    private boolean initialized = false;
    private static PlaybackDownloader instance;

    /**
     * Created once by init and dropped by destroy; every forwarding method checks it for null.
     */
    private PreDownLoad preDownLoad;

    /**
     * 单例模式
     */
    public static PlaybackDownloader getInstance() {
        if (instance == null) {
            synchronized (PlaybackDownloader.class) {
                if (instance == null) {
                    instance = new PlaybackDownloader();
                }
            }
        }
        return instance;
    }

    public void addDownLoadObserver(String playbackId, DownLoadManager.DownLoadObserver observer) {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.addDownLoadObserver(playbackId, observer);
    }

    public void appendDownloadTask(String token, String playbackId, @Nullable String title, @Nullable String thumbnail, PreDownLoad.OnappendDownloadListener onappendDownloadListener) {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.appendDownloadTask(token, playbackId, title, thumbnail, onappendDownloadListener);
    }

    /**
     * False for an empty id, and false when not initialised because getPlaybackIdList then returns
     * null.
     */
    public boolean containsID(String playbackId) {
        if (TextUtils.isEmpty(playbackId)) {
            return false;
        }
        List<String> idList = getPlaybackIdList();
        if (idList == null) {
            return false;
        }
        return idList.contains(playbackId);
    }

    public void deleteDownload(String playbackId) {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.deleteDownload(playbackId);
    }

    /**
     * PreDownLoad is destroyed only when context is set, which happens only after init got a
     * non-null context. initialized is reset in every case, so init can run again.
     */
    public void destroy() {

        if (context != null) {
            if (preDownLoad != null) {
                preDownLoad.destroy();
                preDownLoad = null;
            }
            context = null;
        }

        initialized = false;
    }

    public DownloadInfoMode getDownLoadInfo(String playbackId) {
        if (preDownLoad == null) {
            return null;
        }
        return preDownLoad.getDownLoadInfo(playbackId);
    }

    public List<DownloadInfoMode> getDownloadList() {
        if (preDownLoad == null) {
            return null;
        }
        return preDownLoad.getDownloadList();
    }

    public List<String> getPlaybackIdList() {
        if (preDownLoad == null) {
            return null;
        }
        return preDownLoad.getPlaybackIdList();
    }

    /**
     * @param playbackId 回放id 就是文件存储的文件夹名称
     * @param thumbnailUrl 缩略图地址
     * @return null or 缩略图bitmap
     */
    public Bitmap getThumbnailImage(String playbackId, String thumbnailUrl) {
        if (!initialized) {
            return null;
        }

        Bitmap bitmap = null;

        File file = OfflineFileUtils.getLocalFileForType(context, thumbnailUrl, playbackId);
        if (file != null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        return bitmap;
    }

    /**
     * @param playbackId 回放id 就是文件存储的文件夹名称
     * @param thumbnailUrl 缩略图地址
     * @return null or 缩略图路径
     */
    public String getThumbnailPath(String playbackId, String thumbnailUrl) {
        if (!initialized) {
            return null;
        }

        String path = "";

        // The encoded file name is tried first and the raw one only when that file is missing.
        File file = OfflineFileUtils.buildEncodedCacheFile(thumbnailUrl, playbackId);
        if (file == null || !file.exists()) {
            file = OfflineFileUtils.buildRawCacheFile(thumbnailUrl, playbackId);
        }

        if (file != null && file.exists()) {
            path = file.getAbsolutePath();
        }

        return path;
    }

    /**
     * 初始化,建议在MainActivity oncreate中调用，或者在多个页面中使用，建议放在app application oncreate中初始化
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }

        if (initialized) {
            return;
        }

        this.context = context.getApplicationContext();
        ApiService.init(this.context);

        if (preDownLoad == null) {
            // PreDownLoad receives the context as passed, not the application context kept in
            // this.context.
            preDownLoad = new PreDownLoad(context);
        }
        initialized = true;
        // The default folder is the external storage path, a slash, then the package name; a later
        // setRootFolder call replaces it.
        setRootFolder(Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName());
    }

    public boolean isInited() {
        return initialized;
    }

    public void pauseAllDownload() {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.pauseAllDownload();
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(String playbackId) {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.pauseDownload(playbackId);
    }

    public void removeAllObserver() {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.removeAllObserver();
    }

    public void removeObserver(String playbackId) {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.removeObserver(playbackId);
    }

    /**
     * 设置网络连接超时时间
     */
    public void seConnectTimeOut(int time) {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.setConnectTimeOut(time);
    }


    /**
     * 当同时下载的文件多于threadNum时，要排成队列，同时下载threadNum个文件.
     */
    public void setDownLoadThreadSize(int threadNum) {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.initDownLoadThread(threadNum);
    }

    /**
     * 设置文件下载目录.
     */
    public void setRootFolder(String filePath) {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.setRootFolder(filePath);
    }

    /**
     * 使用的时候要注意，要先设置下载队列
     */
    public void startAllDownLoad() {
        if (preDownLoad == null) {
            return;
        }
        preDownLoad.startAllDownload();
    }

    public void startDownload(String playbackId){
        if(preDownLoad == null){
            return;
        }
        preDownLoad.startDownload(playbackId);
    }

    /**
     * Int codes for callback errors: 2 for out of memory and 3 for a stream read or write error.
     */
    public static class Callback_Code {

        public static final int OutMemory_Code = 2;//内存不足
        public static final int IOException_Code = 3;//读写流异常
    }

    /**
     * These six values are the same as the STATUS_ constants in DownLoadManager, 0 to 5 in the
     * same order.
     */
    public static class Status {

        public static final int STATE_UNDOWNLOAD = 0;//未下载
        public static final int STATE_DOWNLOADING = 1;//下载中
        public static final int STATE_PAUSEDOWNLOAD = 2;//暂停下载
        public static final int STATE_WAITINGDOWNLOAD = 3;//等待下载
        public static final int STATE_DOWNLOADFAILED = 4;//下载失败
        public static final int STATE_DOWNLOADED = 5;//已下载
    }
}
