/*
 * Maps a resource URL to a file in the offline cache by trying three naming schemes in turn, then
 * the same three with http and https swapped, and for non-MP4 URLs reports a missing file and asks
 * DownLoadManager to fetch it again. Each scheme mirrors the URL's path under cacheRoot/prefix and
 * differs only in how the file name and an optional hashed subdirectory are formed. Response
 * headers are kept beside each cached file in a separate text file. The listener and
 * ignoreLocalLost are static: checkLocalFile writes the flag, and LocalDataLostNotifier reads both
 * later on the UI thread.
 */
package com.zalrerex.sdk.offline;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.ErrorEvent;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.utils.HandlerUtil;
import com.zalrerex.utils.LogUtil;
import com.zalrerex.utils.MD5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static cache lookup for offline playback; every lookup maps a URL to a file under
 * OfflineConfig.cacheRoot, and the listener and ignoreLocalLost flag are shared process-wide.
 */
public final class PlaybackResourceCache {
    /**
     * Set by setPlaybackListener and cleared by clearListener; LocalDataLostNotifier reads it when
     * it runs on the UI thread, so the value used is the one current then, not when the check was
     * made.
     */
    static PlaybackListener listener;
    //为true时本地文件缺失不提示
    static boolean ignoreLocalLost;
    //用来去掉url中自动添加的 _=时间戳
    private static Pattern timestampPattern = Pattern.compile("&*_=\\w+");

    /**
     * 获取当前存储卡上的可用空间，单位为字节
     *
     * @return
     */
    public static long getAvailableExternalBytes() {
        // Stays 0 when external storage isn't mounted, so 0 means either no storage or no free
        // space.
        long size = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 判断SD卡是否存在
            File sdcardDir = Environment.getExternalStorageDirectory();// 获取SD卡的目录
            StatFs statFs = new StatFs(sdcardDir.getPath());
            // Both values are widened to long before the multiply, so the product can't overflow
            // int on large volumes.
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            size = blockSize * availableBlocks;
        }
        return size;
    }

    /**
     * Uses OfflineConfig.offlinePlaybackId as the prefix; like getCachedFileWithPrefix, this can
     * create directories and, on a miss, trigger the missing-file report and a reload.
     */
    public static File getCachedFile(Context context, String url) {
        return getCacheFile(context, url, OfflineConfig.offlinePlaybackId);
    }

    public static File getCachedFileWithPrefix(Context context, String url, String prefix) {
        return getCacheFile(context, url, prefix);
    }

    /**
     * 获取缓存文件路径，获取的路径为已url hash后的文件路径
     *
     * @param url url路径地址
     * @return
     */
    public static File getUrlCacheFile(String url, String prefix) {
        File file = null;
        // Statistics and heartbeat URLs are never mapped to a cache file.
        if (TextUtils.isEmpty(url) || url.contains("q_stat.php") || url.contains("heartbeat.php") || url.contains("stats/play.html") || url.contains("stats.html")) {
            return null;
        }
        int paramStartIdx = url.lastIndexOf("?");
        int fileNameStartIdx = url.lastIndexOf("/") + 1;
        String fileName = paramStartIdx > fileNameStartIdx ? MD5Utils.getMd5String(url.substring(fileNameStartIdx, paramStartIdx)) : MD5Utils.getMd5String(url.substring(fileNameStartIdx, url.length()));
        int dirEndIdx = url.lastIndexOf("/");
        // The directory mirrors the URL path after the host.
        int dirStartIdx = OfflineFileUtils.pathStartIndex(url);
        String dir = OfflineConfig.cacheRoot + "/" + prefix + url.substring(dirStartIdx, dirEndIdx);
        String p = "";
        // For .php and playback.html pages the whole URL, cut at "&sdkVersion" (everything after
        // it is dropped) and stripped of "_=" timestamps, is hashed into an extra subdirectory, so
        // the same page with different real parameters gets different files.
        if (url.contains(".php") || url.contains("playback.html")) {
            p = url;
            if (url.contains("&sdkVersion")) {
                p = url.substring(0, url.indexOf("&sdkVersion"));
            }
            Matcher m = PlaybackResourceCache.timestampPattern.matcher(p);
            while (m.find()) {
                p = p.replace(m.group(), "");
            }
        }

        // Other URLs leave p empty and get no extra subdirectory, so their file sits directly in
        // the mirrored path.
        dir += (TextUtils.isEmpty(p) ? "" : "/" + MD5Utils.getMd5String(p));

        File fileDir = new File(dir);
        // The check uses canonical paths and runs before mkdirs, so a URL whose path resolves
        // outside cacheRoot creates no directory and yields null.
        if (!isInsideCacheRoot(new File(fileDir, fileName))) {
            return null;
        }
        if (!fileDir.exists()) {
            // Directories are created even when the file itself is absent, so a lookup that misses
            // still leaves the directory tree behind.
            fileDir.mkdirs();
        }
        file = new File(fileDir, fileName);

        return file;
    }

    /**
     * 从本地文件读取文件内容
     *
     * @return
     */
    public static String readFileContent(File file) {
        // Reads the header file kept beside the given file, not the file itself; lines are joined
        // with no separators.
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            File headerInfoFile = getHeaderInfoFile(file);
            if (!headerInfoFile.exists()) {
                ErrorEvent.sendError(10002, "解析文件失败，文件头信息可能不存在");
                // A missing header file returns an empty string and reports error 10002; I/O
                // errors return whatever was read before the failure.
                return "";
            }
            reader = new BufferedReader(new FileReader(headerInfoFile));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                content.append(tempString);
            }
            reader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content.toString();
    }

    /**
     * 获取mimetype
     *
     * @param url
     * @return
     */
    public static String getMimeType(String url) {
        String mimetype = null;
        // The checks run in this order and the first extension found anywhere in the URL, query
        // included, wins; null means no match, and url must not be null.
        if (url.contains(OfflineConfig.jsExtension)) {
            mimetype = OfflineConfig.jsMimeType;
        } else if (url.contains(OfflineConfig.htmlExtension)) {
            mimetype = OfflineConfig.htmlMimeType;
        } else if (url.contains(OfflineConfig.pngExtension)) {
            mimetype = OfflineConfig.pngMimeType;
        } else if (url.contains(OfflineConfig.phpExtension)) {
            mimetype = OfflineConfig.phpMimeType;
        } else if (url.contains(OfflineConfig.cssExtension)) {
            mimetype = OfflineConfig.cssMimeType;
        } else if (url.contains(OfflineConfig.jsonExtension)) {
            mimetype = OfflineConfig.jsonTextMimeType;
        } else if (url.contains(OfflineConfig.xmlExtension)) {
            mimetype = OfflineConfig.xmlMimeType;
        } else if (url.contains(OfflineConfig.mp4Extension)) {
            mimetype = OfflineConfig.mp4MimeType;
        } else if (url.contains(OfflineConfig.jpgExtension)) {
            mimetype = OfflineConfig.jpegMimeType;
        }
        return mimetype;
    }

    /**
     * 检测本地文件
     *
     * @param url
     */
    public static void checkLocalFile(Context context, String prefix, File file, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The flag is first set to ignore the loss and cleared below only for resource types whose
        // absence must be reported; it stays as last set until the next check.
        if (file == null || !file.exists()) {
            ignoreLocalLost = true;
            String noQueryUrl = url;
            if (url.contains("?")) {
                // Everything from the last '?' on is dropped, so the type tests below look only at
                // the path.
                noQueryUrl = url.substring(0, url.lastIndexOf("?"));
            }
            if (TextUtils.isEmpty(noQueryUrl) || noQueryUrl.contains("q_stat.php") || noQueryUrl.contains("heartbeat.php") || noQueryUrl.contains("stats/play.html") || noQueryUrl.contains("cnzz.com") || noQueryUrl.contains("stats.html")) {
                return;
            }
            LogUtil.e("check", url + " :------>> " + "null");
            // && binds tighter than ||, so the chat.php exclusion applies only to the .php test;
            // ".js" is a substring match and also catches ".json".
            if (noQueryUrl.contains("playback.html") || noQueryUrl.contains(".mp4") || noQueryUrl.contains(".js") || noQueryUrl.contains(".php") && !noQueryUrl.contains("chat.php")) {
                //playback.html、视频、.js 或除 chat.php 外的 .php 缺失时需要提示
                ignoreLocalLost = false;
            }
            //本地文件找不到通知开关
            if (!ignoreLocalLost && MtConfig.isCallbackLocalFileNotFound) {
                // Error 10001 and the listener callback need both a reportable type and
                // MtConfig.isCallbackLocalFileNotFound.
                ErrorEvent.sendError(10001, url + "映射本地文件失败，本地文件可能不存在");
                if (listener != null)
                    HandlerUtil.runOnUiThread(new LocalDataLostNotifier(url));
            }
            // A reload is requested for every missing non-statistics URL except chat.php, whether
            // or not the loss was reported.
            if (!noQueryUrl.contains("chat.php")) {
                DownLoadManager.getInstance(context).reloadPlaybackRes(url, prefix);
            }
        } else {
            // A found file is only logged; no reload is requested.
            LogUtil.e("check", url + " :------>>" + file.getAbsolutePath());
        }
    }


    public static void setPlaybackListener(PlaybackListener listener) {
        PlaybackResourceCache.listener = listener;
    }

    /**
     * 将http请求头信息写入文件
     *
     * @param file
     * @param httpHeaderInfo
     */
    public static void writeHeaderFile(File file, String httpHeaderInfo) {
        RandomAccessFile rf = null;
        try {
            // Deleting first makes the write below replace the old headers instead of appending to
            // them.
            File f = getHeaderInfoFile(file);
            if (f.exists()) {
                f.delete();
            }
            //以ranndomacessfile方式写文件，可以覆盖之间文件
            rf = new RandomAccessFile(f, "rw");
            // After a successful delete this is 0; if delete failed it is the old size, and the
            // text is appended after the old content.
            long fileLength = f.length();
            //将写文件指针移到文件尾
            rf.seek(fileLength);
            // 写入字符串
            rf.writeBytes(httpHeaderInfo);
            rf.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isWhitelistedUrl(int playStatus, String url) {
        // Matches substrings anywhere in the URL: listed host fragments, data: URIs and local
        // network addresses always match, and the two fixed addresses match only while playStatus
        // is 1.
        return (url.contains(".sdk-vendor.example")
                || url.contains(".liveroom.example")
                || url.contains(".cnzz.com")
                || url.startsWith("data:")
                || url.contains("192.168.")
                || url.contains("127.0.0.1")
                || (playStatus == 1 && (url.contains("203.0.113.1") || url.contains("203.0.113.2"))));
    }

    private static File getCacheFile(Context context, String url, String prefix) {
        // A null url fails here before any lookup.
        if (url.contains("q_stat.php") || url.contains("heartbeat.php") || url.contains("stats/play.html") || url.contains("stats.html")) {
            return null;
        }
        // Tries the hashed-name scheme, then the MD5-directory scheme, then the access-token
        // scheme, stopping at the first file that exists; each attempt may still create its
        // directory.
        File file = getUrlCacheFile(url, prefix);
        if (file == null || !file.exists()) {
            file = getMd5CacheFile(url, prefix);
        }

        if (file == null || !file.exists()) {
            file = getAccessTokenCacheFile(url, prefix);
        }

        if (file == null || !file.exists()) {
            String swappedUrl = url;
            if (url.contains("https://")) {
                swappedUrl = url.replace("https://", "http://");
            } else if (url.contains("http://")) {
                swappedUrl = url.replace("http://", "https://");
            }
            file = getUrlCacheFile(swappedUrl, prefix);
            if (file == null || !file.exists()) {
                file = getMd5CacheFile(swappedUrl, prefix);
            }

            if (file == null || !file.exists()) {
                file = getAccessTokenCacheFile(swappedUrl, prefix);
            }
        }
        // MP4 lookups never trigger the missing-file report or a reload.
        if (!url.contains(".mp4")) {
            checkLocalFile(context, prefix, file, url);
        }
        // The result may be null or a File that doesn't exist (the last candidate tried), so
        // callers must check exists().
        return file;
    }

    private static File getHeaderInfoFile(File file) {
        String filePath = file.getAbsolutePath();
        // The header file name is the cached name up to its first dot plus "_headerInfo.txt", e.g.
        // "app.min.js" gives "app_headerInfo.txt", so names that differ only after the first dot
        // share one header file.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.indexOf("."));
        }

        String path = filePath.substring(0, filePath.lastIndexOf("/"));
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return new File(fileDir, fileName + "_headerInfo.txt");
    }

    public static File getAccessTokenCacheFile(String url, String prefix) {
        File file = null;
        if (TextUtils.isEmpty(url) || url.contains("q_stat.php") || url.contains("heartbeat.php") || url.contains("stats/play.html") || url.contains("stats.html")) {
            return null;
        }
        int paramStartIdx = url.lastIndexOf("?");
        int fileNameStartIdx = url.lastIndexOf("/") + 1;
        // Unlike the other schemes, the file name keeps the raw last path segment and is not
        // hashed.
        String fileName = paramStartIdx > fileNameStartIdx ? url.substring(fileNameStartIdx, paramStartIdx) : url.substring(fileNameStartIdx, url.length());
        int dirEndIdx = url.lastIndexOf("/");
        int dirStartIdx = OfflineFileUtils.pathStartIndex(url);

        String dir = OfflineConfig.cacheRoot + "/" + prefix + url.substring(dirStartIdx, dirEndIdx);

        if (url.contains("access_token=")) {
            // The token runs to the last '&' in the whole URL: "?access_token=abc&x=1" hashes
            // "abc", "?a=1&access_token=abc" hashes "abc" because the last '&' comes before the
            // token, and "?access_token=abc&x=1&y=2" hashes "abc&x=1".
            int tokenEnd = url.lastIndexOf("&");
            // 13 is the length of "access_token=", so tokenStart points just past the '='.
            int tokenStart = url.indexOf("access_token=") + 13;
            dir += "/" + (tokenStart > tokenEnd ? MD5Utils.getMd5String(url.substring(tokenStart, url.length())) : MD5Utils.getMd5String(url.substring(tokenStart, tokenEnd)));
        }
        // URLs without an access token get no subdirectory and map straight into the mirrored
        // path.
        File fileDir = new File(dir);
        if (!isInsideCacheRoot(new File(fileDir, fileName))) {
            return null;
        }
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        file = new File(fileDir, fileName);
        return file;
    }

    public static void clearListener() {
        listener = null;
    }

    private static boolean isInsideCacheRoot(File file) {
        try {
            // The root is resolved the same way as the candidate, so symlinks and ".." segments
            // are compared after resolution; any I/O error counts as outside.
            String rootPath = new File(OfflineConfig.cacheRoot + "/").getCanonicalPath();
            // The trailing separator stops a sibling such as "/zalrerex2" from matching the
            // "/zalrerex" prefix.
            if (!rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(rootPath);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteRecursively(String path) {
        boolean deleted = false;
        if (path != null) {
            File current = new File(path);
            if (current.exists()) {
                // The path is first renamed with a timestamp suffix and the renamed copy is
                // emptied, so the original path is freed straight away; subdirectories are renamed
                // the same way when recursed into.
                File to = new File(path + System.currentTimeMillis());
                current.renameTo(to);
                if (to.isDirectory()) {
                    File[] files = to.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursively(files[i].getAbsolutePath());
                        } else {
                            files[i].delete();
                        }
                    }
                }
                to.delete();
                // true only means the path existed when called; results of the individual rename
                // and delete calls aren't checked.
                deleted = true;
            }
        }
        return deleted;
    }

    private static File getMd5CacheFile(String url, String prefix) {
        File file = null;
        if (TextUtils.isEmpty(url) || url.contains("q_stat.php") || url.contains("heartbeat.php") || url.contains("stats/play.html") || url.contains("stats.html")) {
            return null;
        }
        int paramStartIdx = url.lastIndexOf("?");
        int fileNameStartIdx = url.lastIndexOf("/") + 1;
        // The file name is formed exactly as in getUrlCacheFile; only the directory differs.
        String fileName = paramStartIdx > fileNameStartIdx ? MD5Utils.getMd5String(url.substring(fileNameStartIdx, paramStartIdx)) : MD5Utils.getMd5String(url.substring(fileNameStartIdx, url.length()));
        int dirEndIdx = url.lastIndexOf("/");
        int dirStartIdx = OfflineFileUtils.pathStartIndex(url);
        String dir = OfflineConfig.cacheRoot + "/" + prefix + url.substring(dirStartIdx, dirEndIdx);
        String p = url;
        if (url.contains(".php") || url.contains("playback.html")) {
            String cleanUrl = url;
            if (url.contains("&sdkVersion")) {
                cleanUrl = url.substring(0, url.indexOf("&sdkVersion"));
            }
            Matcher m = PlaybackResourceCache.timestampPattern.matcher(cleanUrl);
            while (m.find()) {
                cleanUrl = cleanUrl.replace(m.group(), "");
            }
            // For .php and playback.html the cleaned URL matches getUrlCacheFile, so both schemes
            // give the same path for those pages.
            p = cleanUrl;
        } else if (paramStartIdx > 0) {
            // Other URLs with a query hash the URL without it, which gives them a subdirectory
            // that getUrlCacheFile never adds.
            p = url.substring(0, paramStartIdx);
        }

        if (p.contains(".mp4")) {
            dir += "/" + MD5Utils.getMd5String(p.substring(p.indexOf(".com") + 4, p.length()));
        } else {
            dir += "/" + MD5Utils.getMd5String(p);
        }

        File fileDir = new File(dir);
        if (!isInsideCacheRoot(new File(fileDir, fileName))) {
            return null;
        }
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        file = new File(fileDir, fileName);

        return file;
    }
}
