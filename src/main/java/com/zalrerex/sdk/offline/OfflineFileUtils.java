/*
 * Maps request URLs to files under OfflineConfig.cacheRoot and reports or reloads the ones that
 * are missing. getCachedFile tries three naming schemes (hashed name, hashed name plus hashed URL
 * directory, raw name with an optional hashed access-token directory), then the same three with
 * http and https swapped, and hands the last candidate to PlaybackResourceCache.checkLocalFile
 * unless the URL is an mp4. checkLocalFileAndReload logs a missing file, may raise error 10001 and
 * asks DownLoadManager to fetch it again. Text "header info" side files are kept next to cached
 * files, and MIME types and extensions are mapped both ways by substring matching.
 */
package com.zalrerex.sdk.offline;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.ErrorEvent;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.utils.MD5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OfflineFileUtils {
    /**
     * 用于去掉url中的 _= 参数
     */
    private static Pattern cacheBustPattern = Pattern.compile("&*_=\\w+");
    /**
     * Shared static flag, written and read only inside checkLocalFileAndReload: set true for every
     * missing file, then cleared for the kinds whose loss must be reported.
     */
    private static boolean ignoreLocalLost;
    /**
     * Returns free external-storage bytes as available blocks times block size, both held as long
     * so the product does not wrap in int; e.g. 1000 blocks of 4096 give 4,096,000. Returns 0 when
     * storage is not mounted.
     */
    public static long getSdCardAvailableSize() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long blockSize = statfs.getBlockSize();
            long availableBlocks = statfs.getAvailableBlocks();
            return availableBlocks * blockSize;
        }

        return 0;
    }

    /**
     * 根据请求路径获取对应的本地路径
     *
     * @param path 原始请求路径
     * @return 经过映射后的本地文件地址，若资源不在本地时，将返回参数值
     */
    public static File getLocalFile(Context context, final String path) {
        return getCachedFile(context, path, OfflineConfig.offlinePlaybackId);
    }

    /**
     * 根据请求路径获取对应的本地路径
     *
     * @param path 原始请求路径
     * @return 经过映射后的本地文件地址，若资源不在本地时，将返回参数值
     */
    public static File getLocalFileForType(Context context, final String path, final String type) {
        return getCachedFile(context, path, type);
    }

    /**
     * 建立缓存路径
     *
     * @param url 原始请求url
     * @return 经过映射后的本地文件地址，若资源不在本地时，将返回参数值
     */
    public static File buildEncodedCacheFile(String url, String type) {
        // Empty URLs and statistics or heartbeat URLs never get a cache file.
        if (TextUtils.isEmpty(url)) return null;
        //过滤某些url路径
        if (url.contains("q_stat.php") || url.contains("heartbeat.php") || url.contains("stats/play.html")
                || url.contains("stats.html")) {
            return null;
        }

        String urlNoQueryStr = url;
        int lastIdx = url.lastIndexOf("?");
        int lastPathIndex = url.lastIndexOf('/') + 1;
        if (lastIdx > lastPathIndex) {
            urlNoQueryStr = url.substring(lastPathIndex, lastIdx);
        } else {
            urlNoQueryStr = url.substring(lastPathIndex, url.length());
        }
        urlNoQueryStr = MD5Utils.getMd5String(urlNoQueryStr);
        int lastSlashIdx = url.lastIndexOf("/");
        // The directory part starts at the URL's path, so the scheme and host stay out of it.
        int startSlashIdx = pathStartIndex(url);
        String path = url.substring(startSlashIdx, lastSlashIdx == -1 ? url.length() : lastSlashIdx);
        path = OfflineConfig.cacheRoot + "/" + type + path;
        // For .php and playback.html URLs a sub-directory is added from the MD5 of the URL cut at
        // "&sdkVersion" with each "_=value" parameter removed, so requests differing only in those
        // share one file; e.g. "p.php?id=1&_=123" becomes "p.php?id=1". Other URLs get no
        // sub-directory because url becomes empty.
        if (url.contains(".php") || url.contains("playback.html")) {
            if(url.contains("&sdkVersion")){
              url= url.substring(0, url.indexOf("&sdkVersion"));
            }
            Matcher match = cacheBustPattern.matcher(url);
            while (match.find()) {
                // The matcher runs over the string as it was before the loop; each matched text is
                // removed from the current string wherever it occurs.
                url = url.replace(match.group(), "");
            }
        } else {
            url="";
        }
        path += TextUtils.isEmpty(url) ? "" : "/" + MD5Utils.getMd5String(url);
        File cacheFile = new File(path);
        File resultFile = new File(cacheFile, urlNoQueryStr);
        // Candidates that resolve outside cacheRoot, e.g. through ".." segments, give null before
        // any directory is made.
        if (!isInsideCacheRoot(resultFile)) {
            return null;
        }
        // The directory is created even though only a path is being built, so every lookup leaves
        // its directories behind.
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return resultFile;
    }

    /**
     * Compares canonical paths, so symlinks and ".." are resolved first; an IOException counts as
     * outside.
     */
    private static boolean isInsideCacheRoot(File file) {
        try {
            String root = new File(OfflineConfig.cacheRoot).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is added before the prefix check so a sibling such as "/zalrerexX" does
            // not count as inside "/zalrerex".
            String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
            return target.equals(root) || target.startsWith(rootPrefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the header-info side file of the given file, not the file itself, joining lines with
     * no separators. A missing side file raises error 10002 and gives ""; on an exception the text
     * read so far is returned.
     */
    public static String readFileText(File file) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            File headerInfoFile = getHeaderInfoFile(file);
            if(!headerInfoFile.exists()){
                ErrorEvent.sendError(10002, "解析文件失败，文件头信息可能不存在");
                return "";
            }
            reader = new BufferedReader(new FileReader(headerInfoFile));
            String s;
            while ((s = reader.readLine()) != null) {
                result.append(s);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            // 写入Log日志
            ZalreRexLogger.e(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * 根据 url 中的扩展名获取对应的 mime type
     *
     * @return mime type
     */
    public static String getMimeTypeFromUrl(String url) {
        // Checks match substrings anywhere in the URL and the first one wins; e.g. "/a.php?f=b.js"
        // gets the JavaScript type because ".js" is tested before ".php". Returns null when
        // nothing matches.
        if (url.contains(OfflineConfig.jsExtension)) {
            return OfflineConfig.jsMimeType;
        } else if (url.contains(OfflineConfig.htmlExtension)) {
            return OfflineConfig.htmlMimeType;
        } else if (url.contains(OfflineConfig.pngExtension)) {
            return OfflineConfig.pngMimeType;
        } else if (url.contains(OfflineConfig.phpExtension)) {
            return OfflineConfig.phpMimeType;
        } else if (url.contains(OfflineConfig.cssExtension)) {
            return OfflineConfig.cssMimeType;
        } else if (url.contains(OfflineConfig.jsonExtension)) {
            return OfflineConfig.jsonTextMimeType;
        } else if (url.contains(OfflineConfig.xmlExtension)) {
            return OfflineConfig.xmlMimeType;
        } else if (url.contains(OfflineConfig.mp4Extension)) {
            return OfflineConfig.mp4MimeType;
        } else if (url.contains(OfflineConfig.jpgExtension)) {
            return OfflineConfig.jpegMimeType;
        }
        return null;
    }

    /**
     * 校验本地文件是否存在，并请求服务器下载文件
     *
     * @param context
     * @param type    缓存类型
     * @param file    映射的本地文件地址
     * @param url     请求的url
     */
    public static void checkLocalFileAndReload(Context context, String type, File file, String url) {
        // Does nothing when the file exists; a null file counts as missing.
        if (TextUtils.isEmpty(url)) return;
        if (file == null || !file.exists()) {
            ignoreLocalLost = true;
            String noQueryUrl = url;
            // The query is cut at the last '?', so the kind checks below see only the path part.
            if (url.contains("?")) {
                noQueryUrl = url.substring(0, url.lastIndexOf("?"));
            }
            if (TextUtils.isEmpty(noQueryUrl)) return;
            // Statistics, heartbeat and cnzz.com URLs return here with no log, error or reload.
            if (noQueryUrl.contains("q_stat.php") || noQueryUrl.contains("heartbeat.php") || noQueryUrl.contains("stats/play.html")
                    || noQueryUrl.contains("cnzz.com") || noQueryUrl.contains("stats.html")) return;
            // Only these kinds raise the 10001 error.
            if (noQueryUrl.contains("playback.html") || noQueryUrl.contains(".mp4") || noQueryUrl.contains(".js")
                    || (noQueryUrl.contains(".php") && !noQueryUrl.contains("chat.php"))) {
                ignoreLocalLost = false;//这些文件缺失时需要提示
            }
            ZalreRexLogger.i("本地找不到相应文件：" + url);
            // Error 10001 needs both a reportable kind and MtConfig.isCallbackLocalFileNotFound.
            if (!ignoreLocalLost && MtConfig.isCallbackLocalFileNotFound) {
                ErrorEvent.sendError(10001, url + "映射本地文件失败，本地文件可能不存在");
            }
            // chat.php is never reloaded; every other missing file is requested with the full URL,
            // query included, and the same type.
            if (!noQueryUrl.contains("chat.php")) {
                DownLoadManager.getInstance(context).reloadPlaybackRes(url, type);
            }
        }
    }

    /**
     * Index of the URL's path: the first '/' after the host, or 0 for a URL without a scheme.
     */
    static int pathStartIndex(String url) {
        int hostIdx = url.indexOf("://");
        return hostIdx >= 0 ? url.indexOf('/', hostIdx + 3) : 0;
    }

    public static void setPlaybackListener(PlaybackListener playbackListener) {
        PlaybackResourceCache.setPlaybackListener(playbackListener);
    }

    /**
     * Stores text in the side file that readFileText reads.
     */
    public static void writeHeaderInfo(File curFile, String headerInfo) {
        RandomAccessFile accessFile = null;
        try {
            File file = getHeaderInfoFile(curFile);
            if(file.exists()){
                file.delete();
            }
            // After the delete the length is 0, so the seek writes from the start and the old
            // content is replaced. writeBytes keeps only the low 8 bits of each char, so text
            // comes back unchanged only for chars up to U+00FF.
            accessFile = new RandomAccessFile(file, "rw");
            accessFile.seek(file.length());
            accessFile.writeBytes(headerInfo);
            accessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
            // 写入Log日志
            ZalreRexLogger.e(e.getMessage());
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // 写入Log日志
                    ZalreRexLogger.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the first candidate that exists, else the last one tried (which may not exist), or
     * null when the URL is empty or filtered. A URL with neither scheme retries the same three
     * builders.
     */
    private static File getCachedFile(Context context, String url, String type) {
        File cachedFile = null;
        if (!TextUtils.isEmpty(url) && !url.contains("q_stat.php") && !url.contains("heartbeat.php")
                && !url.contains("stats/play.html") && !url.contains("stats.html")) {
            cachedFile = buildEncodedCacheFile(url, type);
            if (cachedFile == null || !cachedFile.exists()) {
                cachedFile = buildCacheFileWithPath(url, type);
            }
            if (cachedFile == null || !cachedFile.exists()) {
                cachedFile = buildRawCacheFile(url, type);
            }
            if (cachedFile == null || !cachedFile.exists()) {
                //替换http为https, https 替换为http
                String tempUrl = url;
                if (url.contains("https://")) {
                    tempUrl = url.replace("https://", "http://");
                } else if (url.contains("http://")) {
                    tempUrl = url.replace("http://", "https://");
                }
                cachedFile = buildEncodedCacheFile(tempUrl, type);
                if (cachedFile == null || !cachedFile.exists()) {
                    cachedFile = buildCacheFileWithPath(tempUrl, type);
                }
                if (cachedFile == null || !cachedFile.exists()) {
                    cachedFile = buildRawCacheFile(tempUrl, type);
                }
            }
            // The candidate, existing or not and possibly null, goes to checkLocalFile for every
            // non-mp4 URL.
            if (!url.contains(".mp4")) {//mp4文件不需要下载
                PlaybackResourceCache.checkLocalFile(context, type, cachedFile, url);
            }
        }
        return cachedFile;
    }
    /**
     * The side file shares the directory and uses the name up to its first '.', plus
     * "_headerInfo.txt"; e.g. "/c/a/x.min.js" gives "/c/a/x_headerInfo.txt", so "x.js" and "x.css"
     * in one directory share a side file. The directory is created if absent.
     */
    private static File getHeaderInfoFile(File file){
        String filePath = file.getAbsolutePath();
        String headerInfoName =filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
        if(headerInfoName.contains(".")){//去掉文件扩展名
            headerInfoName = headerInfoName.substring(0,headerInfoName.indexOf("."));
        }
        String path = filePath.substring(0, filePath.lastIndexOf("/"));
        File cacheFile = new File(path);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return new File(cacheFile, headerInfoName+"_headerInfo.txt");
    }
    /**
     * 建立缓存路径
     *
     * @param url  原始请求url
     * @param type 缓存类型
     * @return 经过映射后的本地文件地址，若资源不在本地时，将返回参数值
     */
    public static File buildRawCacheFile(String url, String type) {
        // Keeps the last path segment unhashed as the file name.
        if (TextUtils.isEmpty(url)) return null;
        //过滤某些url路径
        if (url.contains("q_stat.php") || url.contains("heartbeat.php") || url.contains("stats/play.html")
                || url.contains("stats.html")) {
            return null;
        }

        int lastIdx = url.lastIndexOf("?");
        int lastPathIndex = url.lastIndexOf('/') + 1;
        String urlNoQueryStr;
        if (lastIdx > lastPathIndex) {
            urlNoQueryStr = url.substring(lastPathIndex, lastIdx);
        } else {
            urlNoQueryStr = url.substring(lastPathIndex, url.length());
        }
        int lastSlashIdx = url.lastIndexOf("/");
        int startSlashIdx = pathStartIndex(url);
        String path = url.substring(startSlashIdx, lastSlashIdx == -1 ? url.length() : lastSlashIdx);
        path = OfflineConfig.cacheRoot + "/" + type + path;
        if (url.contains("access_token=")) {
            // 13 is the length of "access_token=". The token runs to the last '&' in the whole
            // URL, or to the end when that '&' comes before it; e.g. "?a=1&access_token=T" and
            // "?access_token=T&b=2" both give "T", but "?access_token=T&b=2&c=3" gives "T&b=2".
            int start = url.indexOf("access_token=") + 13;
            int end = url.lastIndexOf("&");
            String token = url.substring(start, start > end ? url.length() : end);
            path = path + "/" + MD5Utils.getMd5String(token);
        }
        File cacheFile = new File(path);
        File resultFile = new File(cacheFile, urlNoQueryStr);
        if (!isInsideCacheRoot(resultFile)) {
            return null;
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return resultFile;
    }

    /**
     * First containing match wins, so a value with parameters such as "; charset=utf-8" still
     * maps. Both "application/x-javascript" and "application/json" map to ".js". Returns null when
     * nothing matches.
     */
    public static String getExtensionByMimeType(String mimeType) {
        if (mimeType.contains(OfflineConfig.jsMimeType)
                || mimeType.contains(OfflineConfig.jsonMimeType)) {
            return OfflineConfig.jsExtension;
        } else if (mimeType.contains(OfflineConfig.mp4MimeType)) {
            return OfflineConfig.mp4Extension;
        } else if (mimeType.contains(OfflineConfig.htmlMimeType)) {
            return OfflineConfig.htmlExtension;
        } else if (mimeType.contains(OfflineConfig.pngMimeType)) {
            return OfflineConfig.pngExtension;
        } else if (mimeType.contains(OfflineConfig.phpMimeType)) {
            return OfflineConfig.phpExtension;
        } else if (mimeType.contains(OfflineConfig.jpegMimeType)) {
            return OfflineConfig.jpgExtension;
        } else if (mimeType.contains(OfflineConfig.cssMimeType)) {
            return OfflineConfig.cssExtension;
        } else if (mimeType.contains(OfflineConfig.jsonTextMimeType)) {
            return OfflineConfig.jsonExtension;
        } else if (mimeType.contains(OfflineConfig.xmlMimeType)) {
            return OfflineConfig.xmlExtension;
        }
        return null;
    }

    public static void release() {
        PlaybackResourceCache.clearListener();
    }

    /**
     * 建立缓存路径
     *
     * @param url  原始请求url
     * @param type 缓存类型
     * @return 经过映射后的本地文件地址，若资源不在本地时，将返回参数值
     */
    private static File buildCacheFileWithPath(String url, String type) {
        // Like buildEncodedCacheFile, but a hashed sub-directory is always added, and it is built
        // from the URL with scheme and host, so http and https give different directories.
        if (TextUtils.isEmpty(url)) return null;
        //过滤某些url路径
        if (url.contains("q_stat.php") || url.contains("heartbeat.php") || url.contains("stats/play.html")
                || url.contains("stats.html")) {
            return null;
        }
        String fileName = url;
        int lastIdx = url.lastIndexOf("?");
        int lastPathIndex = url.lastIndexOf('/') + 1;
        if (lastIdx > lastPathIndex) {
            fileName = url.substring(lastPathIndex, lastIdx);
        } else {
            fileName = url.substring(lastPathIndex, url.length());
        }
        fileName = MD5Utils.getMd5String(fileName);
        int lastSlashIdx = url.lastIndexOf("/");
        int startSlashIdx = pathStartIndex(url);
        String path = url.substring(startSlashIdx, lastSlashIdx == -1 ? url.length() : lastSlashIdx);

        path = OfflineConfig.cacheRoot + "/" + type + path;
        String subPathStr = "";
        if (url.contains(".php") || url.contains("playback.html")) {
            if (url.contains("&sdkVersion")) {
                subPathStr = url.substring(0, url.indexOf("&sdkVersion"));
            }
            else {
                subPathStr = url;
            }
            Matcher match = cacheBustPattern.matcher(subPathStr);
            while (match.find()) {
                subPathStr = subPathStr.replace(match.group(), "");
            }
        } else {
            // Non-PHP URLs use everything before the last '?', or the whole URL when there is
            // none.
            subPathStr = lastIdx > 0 ? url.substring(0, lastIdx) : url;
        }
        if (subPathStr.contains(".mp4")) {
            //请求视频文件
            int start = url.indexOf(".com");
            subPathStr = subPathStr.substring(start >= 0 ? start + 4 : 0, subPathStr.length());
        }
        path += "/" + MD5Utils.getMd5String(subPathStr);
        File cacheFile = new File(path);
        File resultFile = new File(cacheFile, fileName);
        if (!isInsideCacheRoot(resultFile)) {
            return null;
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return resultFile;
    }

    /*************************
     * 先重命名文件夹，再删除其中的文件和文件夹本身
     * @param dirPath 文件夹路径
     */
    public static boolean deleteDirectory(String dirPath) {
        // Null or missing paths give false; otherwise true is returned whatever the deletes did.
        if (dirPath == null) {
            return false;
        }
        File file = new File(dirPath);
        if (!file.exists()) {
            return false;
        }
        // The directory is renamed to its path plus the current millis before its contents are
        // deleted; each sub-directory goes through the same rename-then-delete by recursion.
        File newFile = new File(dirPath + System.currentTimeMillis());
        file.renameTo(newFile);
        if (newFile.isDirectory()) {
            File[] files = newFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i].getAbsolutePath());
                } else {
                    files[i].delete();
                }
            }
        }
        newFile.delete();
        return true;
    }


}
